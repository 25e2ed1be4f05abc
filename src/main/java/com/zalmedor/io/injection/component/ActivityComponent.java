/*
 * Declares the per-screen Dagger graph that fills the @Inject fields of each listed activity.
 * Instances come from ConfigPersistentComponent.activityComponent, which receives an
 * ActivityModule. The graph can draw on that module, on bindings of its config-persistent parent,
 * and, through that parent's dependency on ApplicationComponent, only on what ApplicationComponent
 * exposes through its provision methods. Each inject overload is a members-injection method that
 * Dagger generates at compile time. An activity's fields stay unset until it calls the overload
 * for its own class, so any new screen that relies on injection needs its own overload here.
 */
package com.zalmedor.io.injection.component;

import com.zalmedor.io.injection.PerActivity;
import com.zalmedor.io.injection.module.ActivityModule;
import com.zalmedor.io.ui.account.AboutAppActivity;
import com.zalmedor.io.ui.account.EditAccountActivity;
import com.zalmedor.io.ui.account.EditNotificationsAndSounds;
import com.zalmedor.io.ui.desktop.DesktopMainActivity;
import com.zalmedor.io.ui.desktop.auth.DesktopVerificationPinPasswordActivity;
import com.zalmedor.io.ui.desktop.modules.account.DesktopAboutAppActivity;
import com.zalmedor.io.ui.desktop.modules.account.DesktopViewProfileActivity;
import com.zalmedor.io.ui.desktop.modules.report.DesktopDailyReportActivity;
import com.zalmedor.io.ui.desktop.modules.report.DesktopDailyReportDetailActivity;
import com.zalmedor.io.ui.desktop.modules.report.DesktopDailyReportOfflineModeActivity;
import com.zalmedor.io.ui.desktop.modules.report.DesktopSummaryReportActivity;
import com.zalmedor.io.ui.desktop.modules.report.DesktopSummaryReportOfflineModeActivity;
import com.zalmedor.io.ui.desktop.modules.scanlog.DesktopFilterActivity;
import com.zalmedor.io.ui.desktop.modules.scanlog.DesktopScanlogActivity;
import com.zalmedor.io.ui.desktop.modules.scanlog.DesktopScanlogOfflineModeActivity;
import com.zalmedor.io.ui.help.HelpActivity;
import com.zalmedor.io.ui.login.LoginActivity;
import com.zalmedor.io.ui.loginnew.LoginNewActivity;
import com.zalmedor.io.ui.loginnew.VerificationDataActivity;
import com.zalmedor.io.ui.loginnew.VerificationPinPasswordActivity;
import com.zalmedor.io.ui.main.MainActivity;
import com.zalmedor.io.ui.main.MainActivityNew;
import com.zalmedor.io.ui.modules.account.aboutapp.AboutAppActivityNew;
import com.zalmedor.io.ui.modules.account.feedback.FeedbackActivity;
import com.zalmedor.io.ui.modules.account.feedback.FeedbackAddActivity;
import com.zalmedor.io.ui.modules.account.feedback.FeedbackDetailActivity;
import com.zalmedor.io.ui.modules.account.notificationsandsounds.NotificationsAndSoundsActivityNew;
import com.zalmedor.io.ui.modules.account.viewprofile.ViewProfileActivity;
import com.zalmedor.io.ui.modules.add.announcement.AnnouncementAddActivity;
import com.zalmedor.io.ui.modules.add.elearning.ElearningAddActivity;
import com.zalmedor.io.ui.modules.add.leave.LeaveAddActivity;
import com.zalmedor.io.ui.modules.add.overtime.OvertimeAddActivity;
import com.zalmedor.io.ui.modules.add.submissionform.SubmissionFormAddActivity;
import com.zalmedor.io.ui.modules.additional.WebViewActivity;
import com.zalmedor.io.ui.modules.attendance.AttendanceActivity;
import com.zalmedor.io.ui.modules.attendance.AttendanceLocationActivity;
import com.zalmedor.io.ui.modules.attendance.AttendanceOtherEmployeeActivity;
import com.zalmedor.io.ui.modules.attendance.AttendanceSpotActivity;
import com.zalmedor.io.ui.modules.camerakit.CamerakitActivity;
import com.zalmedor.io.ui.modules.camerakit.CamerakitPreviewActivity;
import com.zalmedor.io.ui.modules.elearning.ElearningActivity;
import com.zalmedor.io.ui.modules.elearning.ElearningDetailActivity;
import com.zalmedor.io.ui.modules.elearning.ElearningFilterActivity;
import com.zalmedor.io.ui.modules.employeelist.EmployeeDataHistoryActivity;
import com.zalmedor.io.ui.modules.employeelist.EmployeeDetailActivity;
import com.zalmedor.io.ui.modules.employeelist.EmployeeDetailChangePhotoActivity;
import com.zalmedor.io.ui.modules.employeelist.EmployeeDetailNewActivity;
import com.zalmedor.io.ui.modules.employeelist.EmployeeFilterActivity;
import com.zalmedor.io.ui.modules.employeelist.EmployeeGPSTrackingActivity;
import com.zalmedor.io.ui.modules.employeelist.EmployeeGeofencesActivity;
import com.zalmedor.io.ui.modules.employeelist.EmployeeListActivity;
import com.zalmedor.io.ui.modules.employeelist.EmployeeTimelineActivity;
import com.zalmedor.io.ui.modules.employeelist.EmployeeTimelineMapViewActivity;
import com.zalmedor.io.ui.modules.ewa.EwaWebView;
import com.zalmedor.io.ui.modules.facerecognition.FaceRecognitionActivity;
import com.zalmedor.io.ui.modules.facerecognition.FaceRegistrationActivity;
import com.zalmedor.io.ui.modules.facerecognition.FaceVerificationActivity;
import com.zalmedor.io.ui.modules.facerecognition.SampleFaceRecognitionActivity;
import com.zalmedor.io.ui.modules.geofences.GeofencesActivity;
import com.zalmedor.io.ui.modules.home.AllServicesActivity;
import com.zalmedor.io.ui.modules.home.HomeDailyReportDetailActivity;
import com.zalmedor.io.ui.modules.mealcoupon.MealCouponActivity;
import com.zalmedor.io.ui.modules.myattendance.AttendanceDetailAppActivity;
import com.zalmedor.io.ui.modules.myattendance.AttendanceDetailDeviceActivity;
import com.zalmedor.io.ui.modules.myattendance.AttendanceFilterActivity;
import com.zalmedor.io.ui.modules.myattendance.MyAttendanceActivity;
import com.zalmedor.io.ui.modules.myattendance.MyAttendanceOfflineModeV2Activity;
import com.zalmedor.io.ui.modules.myleave.LeaveDetailActivity;
import com.zalmedor.io.ui.modules.myleave.LeaveFilterActivity;
import com.zalmedor.io.ui.modules.myleave.MyLeaveActivity;
import com.zalmedor.io.ui.modules.myspot.MySpotActivity;
import com.zalmedor.io.ui.modules.myspot.MySpotFilterActivity;
import com.zalmedor.io.ui.modules.myspot.MySpotHistoryActivity;
import com.zalmedor.io.ui.modules.myspot.MySpotTransferActivity;
import com.zalmedor.io.ui.modules.offlinemode.MainOfflineModeActivity;
import com.zalmedor.io.ui.modules.offlinemode.attendance.AttendanceOfflineModeActivity;
import com.zalmedor.io.ui.modules.offlinemode.myattendance.MyAttendanceOfflineModeActivity;
import com.zalmedor.io.ui.modules.overtime.OvertimeActivity;
import com.zalmedor.io.ui.modules.overtime.OvertimeDetailActivity;
import com.zalmedor.io.ui.modules.overtime.OvertimeFilterActivity;
import com.zalmedor.io.ui.modules.payslip.PayslipActivity;
import com.zalmedor.io.ui.modules.payslip.PayslipDetailActivity;
import com.zalmedor.io.ui.modules.phoneverification.PhoneVerificationCheckActivity;
import com.zalmedor.io.ui.modules.phoneverification.PhoneVerificationLandingActivity;
import com.zalmedor.io.ui.modules.report.ReportAttendanceDetailActivity;
import com.zalmedor.io.ui.modules.report.ReportAttendanceDetailFilterActivity;
import com.zalmedor.io.ui.modules.report.ReportAttendanceSummaryActivity;
import com.zalmedor.io.ui.modules.report.ReportLeaveAllowanceActivity;
import com.zalmedor.io.ui.modules.scanid.ScanIdActivity;
import com.zalmedor.io.ui.modules.scanme.ScanMeActivity;
import com.zalmedor.io.ui.modules.scanme.ScanMeLoginActivity;
import com.zalmedor.io.ui.modules.smartdoor.SmartDoorActivity;
import com.zalmedor.io.ui.modules.smartdoor.SmartDoorDetailActivity;
import com.zalmedor.io.ui.modules.social.detail.SocialDetailActivity;
import com.zalmedor.io.ui.modules.sos.SosActivity;
import com.zalmedor.io.ui.modules.staffattendance.StaffAttendanceActivity;
import com.zalmedor.io.ui.modules.todo.TodoOtherActivity;
import com.zalmedor.io.ui.modules.todo.TodoOtherFilterActivity;
import com.zalmedor.io.ui.modules.todo.action.TodoAttendanceActionActivity;
import com.zalmedor.io.ui.modules.todo.action.TodoElearningActionActivity;
import com.zalmedor.io.ui.modules.todo.action.TodoLeaveActionActivity;
import com.zalmedor.io.ui.modules.todo.action.TodoOvertimeActionActivity;
import com.zalmedor.io.ui.modules.todo.action.TodoSubmissionFormActionActivity;
import com.zalmedor.io.ui.modules.todo.detail.TodoAttendanceDetailActivity;
import com.zalmedor.io.ui.modules.todo.detail.TodoElearningDetailActivity;
import com.zalmedor.io.ui.modules.todo.detail.TodoLeaveDetailActivity;
import com.zalmedor.io.ui.modules.todo.detail.TodoOvertimeDetailActivity;
import com.zalmedor.io.ui.modules.todo.detail.TodoSubmissionFormDetailActivity;
import com.zalmedor.io.ui.modules.worker.NotificationGlobalWorkerDetailActivity;
import com.zalmedor.io.ui.register.RegisterActivity;
import com.zalmedor.io.ui.registernew.RegisterNewActivity;
import com.zalmedor.io.ui.registernew.RegisterNewLandingActivity;
import com.zalmedor.io.ui.registernew.RegisterNewSuccessActivity;
import com.zalmedor.io.ui.registernew.RegisterNewWRActivity;
import com.zalmedor.io.ui.registernew.RegisterNewWRSuccessActivity;
import com.zalmedor.io.ui.wr.WRMainActivity;
import com.zalmedor.io.ui.wr.auth.WRVerificationPinPasswordActivity;
import com.zalmedor.io.ui.wr.modules.account.WRAboutAppActivity;
import com.zalmedor.io.ui.wr.modules.account.WRViewProfileActivity;
import com.zalmedor.io.ui.wr.modules.home.WRQRActivity;
import com.zalmedor.io.ui.wr.modules.log.WRLogOfflineModeActivity;
import com.zalmedor.io.ui.wr.modules.log.WRLogOfflineModeEmpActivity;
import com.zalmedor.io.ui.wr.modules.report.WRReportActivity;
import com.zalmedor.io.ui.wr.modules.user.WRUserOfflineModeActivity;
import com.zalmedor.io.ui.wr.modules.user.WRUserOfflineModeDetailActivity;

import dagger.Subcomponent;

@PerActivity
@Subcomponent(modules = ActivityModule.class)
public interface ActivityComponent {

    /**
     * camerakit
     **/
    void inject(CamerakitActivity activity);

    void inject(CamerakitPreviewActivity activity);


    /**
     * login
     **/
    void inject(LoginActivity activity);

    /**
     * new login
     **/
    void inject(LoginNewActivity activity);

    /**
     * new login
     **/
    void inject(VerificationDataActivity activity);

    /**
     * new login
     **/
    void inject(VerificationPinPasswordActivity activity);

    /**
     * register
     **/
    void inject(RegisterActivity activity);

    /**
     * new register
     **/
    void inject(RegisterNewActivity activity);

    /**
     * new register
     **/
    void inject(RegisterNewLandingActivity activity);

    /**
     * new register
     **/
    void inject(RegisterNewSuccessActivity activity);

    /**
     * register wr
     **/
    void inject(RegisterNewWRActivity activity);

    /**
     * new register wr (success)
     **/
    void inject(RegisterNewWRSuccessActivity activity);

    /**
     * payslip
     **/
    void inject(PayslipActivity activity);

    void inject(PayslipDetailActivity activity);

    /**
     * help
     **/
    void inject(HelpActivity activity);

    /**
     * worker
     **/
    void inject(NotificationGlobalWorkerDetailActivity activity);

    /**
     * geofences
     **/
    void inject(GeofencesActivity activity);

    /**
     * todo
     **/
    void inject(TodoOtherFilterActivity activity);

    /**
     * todo
     **/
    void inject(TodoOtherActivity activity);

    /**
     * todo
     **/
    void inject(TodoAttendanceDetailActivity activity);

    /**
     * todo
     **/
    void inject(TodoAttendanceActionActivity activity);

    /**
     * todo
     **/
    void inject(TodoElearningActionActivity activity);

    /**
     * todo
     **/
    void inject(TodoLeaveActionActivity activity);

    /**
     * todo
     **/
    void inject(TodoSubmissionFormActionActivity activity);

    /**
     * todo
     **/
    void inject(TodoOvertimeActionActivity activity);


    /**
     * todo
     **/
    void inject(TodoSubmissionFormDetailActivity activity);

    /**
     * todo
     **/
    void inject(TodoOvertimeDetailActivity activity);

    /**
     * todo
     **/
    void inject(TodoLeaveDetailActivity activity);

    /**
     * todo
     **/
    void inject(TodoElearningDetailActivity activity);

    /**
     * add
     **/
    void inject(LeaveAddActivity activity);

    /**
     * add
     **/
    void inject(SubmissionFormAddActivity activity);

    /**
     * add
     **/
    void inject(OvertimeAddActivity activity);

    /**
     * add
     **/
    void inject(ElearningAddActivity activity);

    /**
     * add
     **/
    void inject(AnnouncementAddActivity activity);


    /**
     * social
     **/
    void inject(SocialDetailActivity activity);

    /**
     * home
     **/
    void inject(AllServicesActivity activity);

    /**
     * home
     **/
    void inject(HomeDailyReportDetailActivity activity);

    /**
     * sos
     **/
    void inject(SosActivity activity);

    /**
     * main
     **/
    void inject(MainActivity activity);

    /**
     * mainnew
     **/
    void inject(MainActivityNew activity);

    /**
     * account
     **/
    void inject(AboutAppActivity activity);

    /**
     * account
     **/
    void inject(EditAccountActivity activity);

    /**
     * account
     **/
    void inject(EditNotificationsAndSounds activity);

    /**
     * elearning
     **/
    void inject(ElearningActivity activity);

    /**
     * elearning
     **/
    void inject(ElearningFilterActivity activity);

    /**
     * elearning
     **/
    void inject(ElearningDetailActivity activity);

    /**
     * staff attendance
     **/
    void inject(StaffAttendanceActivity activity);

    /**
     * ewa
     **/
    void inject(EwaWebView activity);

    /**
     * employee list
     **/
    void inject(EmployeeListActivity activity);

    /**
     * employee list
     **/
    void inject(EmployeeFilterActivity activity);

    /**
     * employee list
     **/
    void inject(EmployeeDetailActivity activity);

    /**
     * employee list (track)
     **/
    void inject(EmployeeGPSTrackingActivity activity);

    /**
     * employee list (geofences)
     **/
    void inject(EmployeeGeofencesActivity activity);

    /**
     * employee list (timeline)
     **/
    void inject(EmployeeTimelineActivity activity);

    /**
     * employee list (timeline/map view)
     **/
    void inject(EmployeeTimelineMapViewActivity activity);

    /**
     * employee list (detail)
     **/
    void inject(EmployeeDetailNewActivity activity);

    /**
     * employee list (history)
     **/
    void inject(EmployeeDataHistoryActivity activity);

    /**
     * employee list (change photo)
     **/
    void inject(EmployeeDetailChangePhotoActivity activity);

    /**
     * report
     **/
    void inject(ReportAttendanceDetailActivity activity);

    /**
     * report
     **/
    void inject(ReportAttendanceDetailFilterActivity activity);

    /**
     * report
     **/
    void inject(ReportAttendanceSummaryActivity activity);

    /**
     * report
     **/
    void inject(ReportLeaveAllowanceActivity activity);


    /**
     * myspot
     **/
    void inject(MySpotTransferActivity activity);

    /**
     * myspot
     **/
    void inject(MySpotActivity activity);

    /**
     * myspot
     **/
    void inject(MySpotFilterActivity activity);

    /**
     * myspot
     **/
    void inject(MySpotHistoryActivity activity);

    /**
     * webview
     **/
    void inject(WebViewActivity activity);

    /**
     * feedback
     **/
    void inject(FeedbackActivity activity);

    /**
     * feedback
     **/
    void inject(FeedbackAddActivity activity);

    /**
     * feedback
     **/
    void inject(FeedbackDetailActivity activity);

    /**
     * leave
     **/
    void inject(MyLeaveActivity activity);

    /**
     * leave
     **/
    void inject(LeaveDetailActivity activity);

    /**
     * leave
     **/
    void inject(LeaveFilterActivity activity);

    /**
     * mainnew (profile)
     **/
    void inject(ViewProfileActivity activity);

    /**
     * mainnew (about app)
     **/
    void inject(AboutAppActivityNew activity);

    /**
     * mainnew (notifications and sounds)
     **/
    void inject(NotificationsAndSoundsActivityNew activity);

    /**
     * attendance
     **/
    void inject(AttendanceActivity activity);

    /**
     * attendance (scan)
     **/
    void inject(ScanIdActivity activity);

    /**
     * attendance (scan me)
     **/
    void inject(ScanMeActivity activity);

    /**
     * attendance
     **/
    void inject(AttendanceSpotActivity activity);

    /**
     * attendance
     **/
    void inject(AttendanceLocationActivity activity);

    /**
     * attendance (qr etc)
     **/
    void inject(AttendanceOtherEmployeeActivity activity);

    /**
     * face rec
     **/
    void inject(FaceRecognitionActivity activity);

    /**
     * face rec
     **/
    void inject(SampleFaceRecognitionActivity activity);

    /**
     * face rec
     **/
    void inject(FaceRegistrationActivity activity);

    /**
     * face rec
     **/
    void inject(FaceVerificationActivity activity);

    /**
     * scan me (login)
     **/
    void inject(ScanMeLoginActivity activity);

    /**
     * my attendance (offline mode)
     **/
    void inject(MyAttendanceOfflineModeActivity activity);

    /**
     * offline mode
     **/
    void inject(MainOfflineModeActivity activity);

    /**
     * my attendance (offline mode v2)
     **/
    void inject(MyAttendanceOfflineModeV2Activity activity);

    /**
     * smartdoor (detail)
     **/
    void inject(SmartDoorDetailActivity activity);

    /**
     * smartdoor
     **/
    void inject(SmartDoorActivity activity);

    /**
     * attendance (offline mode)
     **/
    void inject(AttendanceOfflineModeActivity activity);

    /**
     * my attendance
     **/
    void inject(MyAttendanceActivity activity);

    /**
     * my attendance (detail app)
     **/
    void inject(AttendanceDetailAppActivity activity);

    /**
     * my attendance (detail device)
     **/
    void inject(AttendanceDetailDeviceActivity activity);

    /**
     * my attendance (filter)
     **/
    void inject(AttendanceFilterActivity activity);

    /**
     * overtime
     **/
    void inject(OvertimeActivity activity);

    /**
     * overtime
     **/
    void inject(OvertimeFilterActivity activity);

    /**
     * overtime
     **/
    void inject(OvertimeDetailActivity activity);

    /**
     * phone verification
     **/
    void inject(PhoneVerificationLandingActivity activity);

    /**
     * phone verification
     **/
    void inject(PhoneVerificationCheckActivity activity);

    /**
     * desktop auth
     **/
    void inject(DesktopVerificationPinPasswordActivity activity);

    /**
     * desktop main
     **/
    void inject(DesktopMainActivity activity);

    /**
     * desktop account
     **/
    void inject(DesktopViewProfileActivity activity);

    /**
     * desktop account
     **/
    void inject(DesktopAboutAppActivity activity);

    /**
     * desktop report
     **/
    void inject(DesktopDailyReportActivity activity);

    /**
     * desktop report
     **/
    void inject(DesktopDailyReportDetailActivity activity);

    /**
     * desktop report
     **/
    void inject(DesktopSummaryReportActivity activity);

    /**
     * desktop report
     **/
    void inject(DesktopDailyReportOfflineModeActivity activity);

    /**
     * desktop report
     **/
    void inject(DesktopSummaryReportOfflineModeActivity activity);

    /**
     * desktop scanlog filter
     **/
    void inject(DesktopFilterActivity activity);

    /**
     * desktop scanlog
     **/
    void inject(DesktopScanlogActivity activity);

    /**
     * desktop scanlog (offline mode)
     **/
    void inject(DesktopScanlogOfflineModeActivity activity);

    /**
     * meal coupon
     **/
    void inject(MealCouponActivity activity);

    /**
     * WR Main
     **/
    void inject(WRMainActivity activity);

    /**
     * WR Verification
     **/
    void inject(WRVerificationPinPasswordActivity activity);

    /**
     * WR Account
     **/
    void inject(WRAboutAppActivity activity);

    /**
     * WR Account
     **/
    void inject(WRViewProfileActivity activity);

    /**
     * WR Log (offline mode)
     **/
    void inject(WRLogOfflineModeEmpActivity activity);

    /**
     * WR Log (offline mode)
     **/
    void inject(WRLogOfflineModeActivity activity);

    /**
     * WR User (offline mode)
     **/
    void inject(WRUserOfflineModeDetailActivity activity);

    /**
     * WR User (offline mode)
     **/
    void inject(WRUserOfflineModeActivity activity);

    /**
     * WR Report
     **/
    void inject(WRReportActivity activity);

    /**
     * WR QR
     **/
    void inject(WRQRActivity activity);

}
