/*
 * Runs as a WorkManager job that decides whether to post an attendance scan reminder notification.
 * It reads a serialized schedule from the input data and finds today's entry by day of week. It
 * stops early when today is marked as a holiday, is a listed day off, or has a reminder-flagged
 * to-do due. Otherwise it builds scan and reminder windows from the schedule's in and out times
 * and tolerance minutes, then searches the stored scan history for the current employee's scan-in
 * and scan-out. It posts a notification on channel "W3" for whichever scan is missing, provided
 * the current minute lies inside that scan's reminder window.
 */
package com.zalmedor.io.ui.modules.worker;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.zalmedor.io.R;
import com.zalmedor.io.data.local.PreferencesHelper;
import com.zalmedor.io.data.model.DataUser;
import com.zalmedor.io.data.model.HomeAttendanceHistory;
import com.zalmedor.io.data.model.ScheduleFlexibleAndNonShift;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.Tools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A Worker whose single doWork call does all of the evaluation synchronously on WorkManager's
 * background thread; nothing is kept between runs except what the preferences hold.
 */
public class GPSScanReminderWorker extends Worker {

    private static final String TAG = "GPSScanReminderWorker";

    /**
     * Context handed in by WorkManager; used for string resources, the notification service and
     * the notification builder.
     */
    private Context mContext;
    /**
     * Preferences wrapper built from the application context; it supplies the stored scan history
     * JSON read later in doWork.
     */
    private PreferencesHelper mPreferencesHelper;
    /**
     * User record read in the constructor; its getDataEmp().getEmpId() value filters the scan
     * history, so records written for another employee never satisfy the scan checks.
     */
    private DataUser mDataUser;
    /**
     * Starts as an empty object, so a "DEFAULT" or empty input leaves it without a "schedule" key;
     * the later getString then throws JSONException and the run ends through the outer catch with
     * no notification.
     */
    private JSONObject mData = new JSONObject();
    /**
     * Read once per instance; only the value "in" switches the day names and the schedule name to
     * their Indonesian variants.
     */
    String language = Tools.getLanguage();
    /**
     * Replaced wholesale by the Gson result on each run, so the initial empty list is used only if
     * reading the history fails before that assignment.
     */
    private List<HomeAttendanceHistory> mHomeAttendanceHistoryDataSchedule = new ArrayList<>();

    /**
     * WorkManager builds a fresh instance for each run, so the preferences and user data are read
     * again every time the job fires.
     */
    public GPSScanReminderWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.mContext = context;
        mPreferencesHelper = new PreferencesHelper(getApplicationContext());
        mDataUser = Fin.getDataUser(mPreferencesHelper);
    }

    /**
     * Always returns Result.success, including after caught exceptions, so a malformed schedule or
     * history never triggers a WorkManager retry; the only side effect of a run is at most one
     * notification.
     */
    @NonNull
    @Override
    public Result doWork() {

        Log.d(TAG, "doWork: Done");
        Log.d(TAG, "onStartJob: STARTING JOB..");
        // The schedule arrives as a JSON string under the "data" key; getString returns null when
        // that key is absent, and calling equals on null then throws, which the outer catch
        // absorbs.
        String data = getInputData().getString("data");
        Log.d(TAG, "data => " + data);

        try {

            if (!data.equals("DEFAULT") && !data.equals("")) {
                mData = new JSONObject(data);
                Log.d(TAG, "mData => " + mData);
            }

            // The current time is captured once here and reused for the day of week, the "now"
            // comparison and the window placeholders, so all checks refer to the same instant.
            SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm", Locale.getDefault());
            Calendar calendar = Calendar.getInstance();
            Date date = calendar.getTime();
            String strTime = sdfTime.format(date);
            long currentDateTimeMillis = date.getTime();
            // The English locale keeps the day name independent of the device language; it appears
            // only in the log line for an active day.
            SimpleDateFormat sdfDay = new SimpleDateFormat("EEEE", Locale.ENGLISH);
            String day = sdfDay.format(currentDateTimeMillis);

            // Needs a "schedule" string holding a serialized schedule object; a missing key or
            // unparseable JSON throws here and ends the run in the outer catch with no
            // notification.
            ScheduleFlexibleAndNonShift scheduleFlexibleAndNonShift = new Gson().fromJson(mData.getString("schedule"), ScheduleFlexibleAndNonShift.class);
            Log.d(TAG, "scheduleFlexibleAndNonShift => " + scheduleFlexibleAndNonShift);
            // An empty detail list means no working days are defined, so nothing further is
            // checked and no reminder is posted.
            if (scheduleFlexibleAndNonShift.getDetail().size() > 0) {

                // Becomes true when any day-off entry's date string equals today's date as
                // yyyy-MM-dd; the loop stops at the first match, and dates stored in any other
                // layout never match.
                boolean checkDayOff = false;
                if (scheduleFlexibleAndNonShift.getDayOff().size() > 0) {
                    for (int i = 0; i < scheduleFlexibleAndNonShift.getDayOff().size(); i++) {
                        String strToday = Tools.getLocalDateTime().toString("yyyy-MM-dd");
                        String cDate = scheduleFlexibleAndNonShift.getDayOff().get(i).getCdate();
                        String title = scheduleFlexibleAndNonShift.getDayOff().get(i).getTitle();
                        int paidHolidays = scheduleFlexibleAndNonShift.getDayOff().get(i).getPaidHolidays();

                        Log.d(TAG, "strToday => " + strToday);
                        Log.d(TAG, "cDate => " + cDate);
                        Log.d(TAG, "title => " + title);
                        Log.d(TAG, "paidHolidays => " + paidHolidays);

                        if (strToday.equals(cDate)) {
                            checkDayOff = true;
                            break;
                        }
                    }
                }
                Log.d(TAG, "checkDayOff => " + checkDayOff);

                // Becomes true only when a to-do is due today and its checkReminder value is
                // exactly 1; the other fields are logged but do not affect the result. A matching
                // to-do suppresses both reminders.
                boolean checkTodo = false;
                if (scheduleFlexibleAndNonShift.getTodo().size() > 0) {
                    for (int i = 0; i < scheduleFlexibleAndNonShift.getTodo().size(); i++) {
                        String strToday = Tools.getLocalDateTime().toString("yyyy-MM-dd");
                        String dueDate = scheduleFlexibleAndNonShift.getTodo().get(i).getDueDate();
                        int approveStatus = scheduleFlexibleAndNonShift.getTodo().get(i).getApproveStatus();
                        String leaveName = scheduleFlexibleAndNonShift.getTodo().get(i).getLeaveName();
                        String leaveReportSection = scheduleFlexibleAndNonShift.getTodo().get(i).getLeaveReportSection();
                        int leaveType = scheduleFlexibleAndNonShift.getTodo().get(i).getLeaveType();
                        int checkReminder = scheduleFlexibleAndNonShift.getTodo().get(i).getCheckReminder();

                        Log.d(TAG, "strToday => " + strToday);
                        Log.d(TAG, "dueDate => " + dueDate);
                        Log.d(TAG, "approveStatus => " + approveStatus);
                        Log.d(TAG, "leaveName => " + leaveName);
                        Log.d(TAG, "leaveReportSection => " + leaveReportSection);
                        Log.d(TAG, "leaveType => " + leaveType);
                        Log.d(TAG, "checkReminder => " + checkReminder);

                        if (strToday.equals(dueDate) && checkReminder == 1) {
                            checkTodo = true;
                            break;
                        }
                    }
                }
                Log.d(TAG, "checkTodo => " + checkTodo);

                int typeSchedule = scheduleFlexibleAndNonShift.getTypeSchedule();
                String nameSchedule = scheduleFlexibleAndNonShift.getNameScheduleEn();

                // The scan-1 tolerance minutes apply to type 1; type 2 swaps in the scan-2 values
                // below, and any other type zeroes them.
                int beginScanPlus = scheduleFlexibleAndNonShift.getBeginScan1Plus();
                int beginScanMinus = scheduleFlexibleAndNonShift.getBeginScan1Minus();
                int endScanPlus = scheduleFlexibleAndNonShift.getEndScan1Plus();
                int endScanMinus = scheduleFlexibleAndNonShift.getEndScan1Minus();

                int beginScan2Plus = scheduleFlexibleAndNonShift.getBeginScan2Plus();
                int beginScan2Minus = scheduleFlexibleAndNonShift.getBeginScan2Minus();
                int endScan2Plus = scheduleFlexibleAndNonShift.getEndScan2Plus();
                int endScan2Minus = scheduleFlexibleAndNonShift.getEndScan2Minus();

                String strToday = Tools.getLocalDateTime().toString("dd MMMM yyyy");
                // Defaults to 1 so that a day with no matching detail entry counts as a holiday;
                // together with checkSchedule staying 0 this blocks the reminder.
                int checkHoliday = 1;
                String holiday = mContext.getString(R.string.no);
                int checkSchedule = 0;
                String dayOff = mContext.getString(R.string.no);

                String strTimeStart = mContext.getString(R.string.not_available_initial);
                String strTimeEnd = mContext.getString(R.string.not_available_initial);

                String strTimeStart2 = mContext.getString(R.string.not_available_initial);
                String strTimeEnd2 = mContext.getString(R.string.not_available_initial);

                String strTimeStartPlus = mContext.getString(R.string.not_available_initial);
                String strTimeStartMinus = mContext.getString(R.string.not_available_initial);
                String strTimeEndPlus = mContext.getString(R.string.not_available_initial);
                String strTimeEndMinus = mContext.getString(R.string.not_available_initial);

                // All eight bounds start at the captured instant only as placeholders; each is
                // reassigned in the type 1 or type 2 branch below, and the gate admits only those
                // two types, so the placeholders are never compared.
                Date checkScanInStart = calendar.getTime();
                Date checkScanInEnd = calendar.getTime();
                Date checkScanOutStart = calendar.getTime();
                Date checkScanOutEnd = calendar.getTime();

                Date checkScanInStartReminder = calendar.getTime();
                Date checkScanInEndReminder = calendar.getTime();
                Date checkScanOutStartReminder = calendar.getTime();
                Date checkScanOutEndReminder = calendar.getTime();

                // Calendar numbers Sunday as 1 through Saturday as 7, so dayNr in the schedule
                // detail must use the same numbering; a Monday run gives nowDay 2 and matches only
                // a detail with dayNr 2.
                int nowDay = calendar.get(Calendar.DAY_OF_WEEK);
                // Type 1 takes the day's times from getStartTime and getEndTime, type 2 from getIn
                // and getOut; in both branches the first detail entry for today wins because of
                // the break.
                if (typeSchedule == 1) {

                    Log.d(TAG, "Flexible");
                    for (int i = 0; i < scheduleFlexibleAndNonShift.getDetail().size(); i++) {

                        int dayNr = scheduleFlexibleAndNonShift.getDetail().get(i).getDayNr();

                        if (dayNr == nowDay) {

                            Log.d(TAG, "dayNr => " + dayNr);
                            Log.d(TAG, "checkDay => " + nowDay);

                            checkSchedule = 1;
                            checkHoliday = scheduleFlexibleAndNonShift.getDetail().get(i).getHoliday();
                            strTimeStart = scheduleFlexibleAndNonShift.getDetail().get(i).getStartTime();
                            strTimeEnd = scheduleFlexibleAndNonShift.getDetail().get(i).getEndTime();
                            break;
                        }
                    }
                } else if (typeSchedule == 2) {

                    Log.d(TAG, "Non-Shift");

                    for (int i = 0; i < scheduleFlexibleAndNonShift.getDetail().size(); i++) {

                        int dayNr = scheduleFlexibleAndNonShift.getDetail().get(i).getDayNr();

                        if (dayNr == nowDay) {

                            Log.d(TAG, "dayNr => " + dayNr);
                            Log.d(TAG, "checkDay => " + nowDay);

                            checkSchedule = 1;
                            checkHoliday = scheduleFlexibleAndNonShift.getDetail().get(i).getHoliday();
                            strTimeStart = scheduleFlexibleAndNonShift.getDetail().get(i).getIn();
                            strTimeEnd = scheduleFlexibleAndNonShift.getDetail().get(i).getOut();
                            break;
                        }
                    }

                    // Type 2 builds its windows from the second set of tolerances, replacing the
                    // scan-1 values read above.
                    beginScanPlus = beginScan2Plus;
                    beginScanMinus = beginScan2Minus;
                    endScanPlus = endScan2Plus;
                    endScanMinus = endScan2Minus;
                } else {
                    beginScanPlus = 0;
                    beginScanMinus = 0;
                    endScanPlus = 0;
                    endScanMinus = 0;
                }

                Log.d(TAG, "beginScanPlus => " + beginScanPlus);
                Log.d(TAG, "beginScanMinus => " + beginScanMinus);
                Log.d(TAG, "endScanPlus => " + endScanPlus);
                Log.d(TAG, "endScanMinus => " + endScanMinus);

                Log.d(TAG, "checkSchedule => " + checkSchedule);
                Log.d(TAG, "checkHoliday => " + checkHoliday);

                if (checkHoliday == 1) {
                    holiday = mContext.getString(R.string.yes);
                }

                if (checkDayOff) {
                    dayOff = mContext.getString(R.string.yes);
                }

                String[] daysEn = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
                String strSchedule = daysEn[nowDay - 1] + " " + strToday;

                if (language.equals("in")) {

                    daysEn = new String[]{"Minggu", "Senin", "Selasa", "Rabu", "Kamis", "Jumat", "Sabtu"};
                    strToday = Tools.getLocalDateTime().toString("dd MMMM yyyy");
                    strSchedule = daysEn[nowDay - 1] + " " + strToday;
                    nameSchedule = scheduleFlexibleAndNonShift.getNameScheduleId();
                }

                // Reminder logic runs only when today has a schedule entry whose holiday value is
                // exactly 0, today is not a listed day off, and no reminder-flagged to-do is due
                // today.
                if (checkSchedule == 1 && checkHoliday == 0 && !checkDayOff && !checkTodo) {

                    Log.d(TAG, day + " is active for schedule.");

                    // Today's date is joined with the schedule's HH:mm times to form full
                    // date-times; a time that does not parse with yyyy-MM-dd HH:mm makes
                    // dateFormat.parse throw ParseException, which the outer catch handles.
                    String strGetToday = Tools.getFormattedDate(date, "yyyy-MM-dd");
                    String strDateTimeToday = Tools.getFormattedDate(date, "yyyy-MM-dd HH:mm");

                    String strDateTimeTodayIn = strGetToday + " " + strTimeStart;
                    String strDateTimeTodayOut = strGetToday + " " + strTimeEnd;

                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                    Date dateTodayIn = dateFormat.parse(strDateTimeTodayIn);
                    Date dateTodayOut = dateFormat.parse(strDateTimeTodayOut);
                    // Reparsing the formatted current time drops the seconds, so "now" is compared
                    // at minute precision: at 09:00:45 dateNow is 09:00, which still equals an end
                    // bound of 09:00 and counts as inside an inclusive window.
                    Date dateNow = dateFormat.parse(strDateTimeToday);
                    Log.d(TAG, "dateTodayIn => " + dateTodayIn);
                    Log.d(TAG, "dateTodayOut => " + dateTodayOut);
                    Log.d(TAG, "dateNow => " + dateNow);

                    LocalDateTime localDateTimeTodayIn = Tools.convertDateTimeToLocalDateTime(strDateTimeTodayIn, "yyyy-MM-dd HH:mm");
                    LocalDateTime localDateTimeTodayOut = Tools.convertDateTimeToLocalDateTime(strDateTimeTodayOut, "yyyy-MM-dd HH:mm");
                    LocalDateTime localDateTimeNow = Tools.convertDateTimeToLocalDateTime(strDateTimeToday, "yyyy-MM-dd HH:mm");
                    Log.d(TAG, "localDateTimeTodayIn => " + localDateTimeTodayIn);
                    Log.d(TAG, "localDateTimeTodayOut => " + localDateTimeTodayOut);
                    Log.d(TAG, "localDateTimeNow => " + localDateTimeNow);

                    // The tolerance arithmetic uses Joda LocalDateTime, so crossing midnight rolls
                    // the date: an in time of 00:10 with beginScanMinus 30 gives a window start of
                    // 23:40 on the previous day.
                    LocalDateTime localDateTimeTodayInBegin = localDateTimeTodayIn.minusMinutes(beginScanMinus);
                    LocalDateTime localDateTimeTodayInEnd = localDateTimeTodayIn.plusMinutes(beginScanPlus);
                    LocalDateTime localDateTimeTodayOutBegin = localDateTimeTodayOut.minusMinutes(endScanMinus);
                    LocalDateTime localDateTimeTodayOutEnd = localDateTimeTodayOut.plusMinutes(endScanPlus);

                    Log.d(TAG, "localDateTimeTodayInBegin => " + localDateTimeTodayInBegin);
                    Log.d(TAG, "localDateTimeTodayInEnd => " + localDateTimeTodayInEnd);
                    Log.d(TAG, "localDateTimeTodayOutBegin => " + localDateTimeTodayOutBegin);
                    Log.d(TAG, "localDateTimeTodayOutEnd => " + localDateTimeTodayOutEnd);

                    // Each bound goes back to a java.util.Date by formatting it as yyyy-MM-dd
                    // HH:mm and reparsing with the same dateFormat used for the history records,
                    // so every Date comparison below shares one layout and zone handling.
                    DateTime dateTimeTodayInBegin = DateTime.parse(localDateTimeTodayInBegin.toString());
                    DateTime dateTimeTodayInEnd = DateTime.parse(localDateTimeTodayInEnd.toString());
                    DateTime dateTimeTodayOutBegin = DateTime.parse(localDateTimeTodayOutBegin.toString());
                    DateTime dateTimeTodayOutEnd = DateTime.parse(localDateTimeTodayOutEnd.toString());

                    Date dateTodayInBegin = dateFormat.parse(dateTimeTodayInBegin.toString("yyyy-MM-dd HH:mm"));
                    Date dateTodayInEnd = dateFormat.parse(dateTimeTodayInEnd.toString("yyyy-MM-dd HH:mm"));
                    Date dateTodayOutBegin = dateFormat.parse(dateTimeTodayOutBegin.toString("yyyy-MM-dd HH:mm"));
                    Date dateTodayOutEnd = dateFormat.parse(dateTimeTodayOutEnd.toString("yyyy-MM-dd HH:mm"));

                    Log.d(TAG, "dateTodayInBegin => " + dateTodayInBegin);
                    Log.d(TAG, "dateTodayInEnd => " + dateTodayInEnd);
                    Log.d(TAG, "dateTodayOutBegin => " + dateTodayOutBegin);
                    Log.d(TAG, "dateTodayOutEnd => " + dateTodayOutEnd);

                    // Type 1: scans are searched anywhere between the in and out times. With in
                    // 08:00, out 17:00, beginScanMinus 30, beginScanPlus 60 and endScanMinus 15,
                    // the scan-in reminder runs 07:30 to 09:00 and the scan-out reminder 16:45 to
                    // 17:00, ending at the out time itself.
                    if (typeSchedule == 1) {

                        strTimeStart = localDateTimeTodayIn.toString("HH:mm");
                        strTimeEnd = localDateTimeTodayOut.toString("HH:mm");

                        strTimeStart2 = localDateTimeTodayIn.toString("HH:mm");
                        strTimeEnd2 = localDateTimeTodayOut.toString("HH:mm");

                        checkScanInStart = dateTodayIn;
                        checkScanInEnd = dateTodayOut;
                        checkScanOutStart = dateTodayIn;
                        checkScanOutEnd = dateTodayOut;
                        checkScanInStartReminder = dateTodayInBegin;
                        checkScanInEndReminder = dateTodayInEnd;
                        checkScanOutStartReminder = dateTodayOutBegin;
                        checkScanOutEndReminder = dateTodayOut;
                    } else if (typeSchedule == 2) {

                        // Type 2 example: in 08:00, out 17:00, tolerances 30, 60, 15 and 120 give
                        // a scan-in search window of 07:30 to 17:00, a scan-out search window of
                        // 16:45 to 19:00, a scan-in reminder of 07:30 to 09:00 and a scan-out
                        // reminder of 17:00 to 19:00.
                        strTimeStart = localDateTimeTodayInBegin.toString("HH:mm");
                        strTimeEnd = localDateTimeTodayOut.toString("HH:mm");

                        strTimeStart2 = localDateTimeTodayOutBegin.toString("HH:mm");
                        strTimeEnd2 = localDateTimeTodayOutEnd.toString("HH:mm");

                        checkScanInStart = dateTodayInBegin;
                        checkScanInEnd = dateTodayOut;
                        checkScanOutStart = dateTodayOutBegin;
                        checkScanOutEnd = dateTodayOutEnd;
                        checkScanInStartReminder = dateTodayInBegin;
                        checkScanInEndReminder = dateTodayInEnd;
                        checkScanOutStartReminder = dateTodayOut;
                        checkScanOutEndReminder = dateTodayOutEnd;
                    }

                    Log.d(TAG, "checkScanInStart => " + checkScanInStart);
                    Log.d(TAG, "checkScanInEnd => " + checkScanInEnd);
                    Log.d(TAG, "checkScanOutStart => " + checkScanOutStart);
                    Log.d(TAG, "checkScanOutEnd => " + checkScanOutEnd);
                    Log.d(TAG, "checkScanInStartReminder => " + checkScanInStartReminder);
                    Log.d(TAG, "checkScanInEndReminder => " + checkScanInEndReminder);
                    Log.d(TAG, "checkScanOutStartReminder => " + checkScanOutStartReminder);
                    Log.d(TAG, "checkScanOutEndReminder => " + checkScanOutEndReminder);

                    // Stays empty when the stored history is the "DEFAULT" marker, which yields an
                    // empty list and so a scan-in reminder whenever now is inside its window.
                    JSONArray arrScanHistory = new JSONArray();

                    String dataScanHistory = mPreferencesHelper.getScanHistory();
                    Log.d(TAG, "scanHistory => " + dataScanHistory);
                    // Failures while reading or matching the history, such as bad JSON or an
                    // unparseable record time, are caught here, so that run posts no notification
                    // but still returns success.
                    try {

                        if (!dataScanHistory.equals("DEFAULT")) {
                            arrScanHistory = new JSONArray(dataScanHistory);
                        }
                        Log.d(TAG, "arrScanHistory => " + arrScanHistory);

                        Gson gson = new Gson();
                        // The anonymous TypeToken subclass keeps the generic
                        // List<HomeAttendanceHistory> type at runtime, which Gson needs in order
                        // to build typed elements.
                        Type typeHomeAttendanceHistory = new TypeToken<List<HomeAttendanceHistory>>() {
                        }.getType();
                        mHomeAttendanceHistoryDataSchedule = gson.fromJson(arrScanHistory.toString(), typeHomeAttendanceHistory);

                        Log.d(TAG, "mHomeAttendanceHistoryDataSchedule => " + mHomeAttendanceHistoryDataSchedule);
                        // Searches from the start and stops at the first scan-in (log type 0) of
                        // the current employee whose time lies inside the inclusive scan-in search
                        // window; its index is kept for the scan-out check.
                        boolean checkScanIn = false;
                        int checkScanInIndex = 0;
                        for (int i = 0; i < mHomeAttendanceHistoryDataSchedule.size(); i++) {
                            int empId = mHomeAttendanceHistoryDataSchedule.get(i).getEmpId();
                            int logType = mHomeAttendanceHistoryDataSchedule.get(i).getLogType();
                            String dateTime = mHomeAttendanceHistoryDataSchedule.get(i).getDateTime();
                            // DateFormat.parse reads only the leading yyyy-MM-dd HH:mm, so
                            // trailing seconds in a stored time are ignored and records are
                            // compared at minute precision.
                            Date dateXDateTime = dateFormat.parse(dateTime);

                            if (empId == mDataUser.getDataEmp().getEmpId()
                                    && logType == 0
                                    && (dateXDateTime.after(checkScanInStart) || dateXDateTime.equals(checkScanInStart))
                                    && (dateXDateTime.before(checkScanInEnd) || dateXDateTime.equals(checkScanInEnd))
                            ) {
                                Log.d(TAG, "dateXDateTime => " + dateXDateTime);

                                checkScanIn = true;
                                checkScanInIndex = i;
                                break;
                            }
                        }
                        Log.d(TAG, "checkScanIn => " + checkScanIn);
                        Log.d(TAG, "checkScanInIndex => " + checkScanInIndex);

                        // Once a scan-in is found, only a missing scan-out can trigger a reminder;
                        // without a scan-in, only the scan-in reminder is considered.
                        if (checkScanIn) {

                            String dateTimeScanIn = mHomeAttendanceHistoryDataSchedule.get(checkScanInIndex).getDateTime();
                            // Record times are read here with seconds, in the yyyy-MM-dd HH:mm:ss
                            // layout; the resulting HH:mm value goes only to the log.
                            LocalDateTime localDateTimeScanIn = Tools.convertDateTimeToLocalDateTime(dateTimeScanIn, "yyyy-MM-dd HH:mm:ss");
                            DateTime dateTimeSelectedScanIn = DateTime.parse(localDateTimeScanIn.toString());
                            String strSelectedScanIn = dateTimeSelectedScanIn.toString("HH:mm");

                            Log.d(TAG, "localDateTimeScanIn => " + localDateTimeScanIn);
                            Log.d(TAG, "dateTimeSelectedScanIn => " + dateTimeSelectedScanIn);
                            Log.d(TAG, "strSelectedScanIn => " + strSelectedScanIn);

                            // Walks backward, so the last qualifying scan-out in list order is
                            // chosen; a log type 1 record counts only if it lies inside the
                            // scan-out search window and at or after the chosen scan-in, so a
                            // checkout before the check-in does not complete the day.
                            boolean checkScanOut = false;
                            int checkScanOutIndex = 0;
                            for (int i = mHomeAttendanceHistoryDataSchedule.size() - 1; i >= 0; i--) {
                                int empId = mHomeAttendanceHistoryDataSchedule.get(i).getEmpId();
                                int logType = mHomeAttendanceHistoryDataSchedule.get(i).getLogType();
                                String dateTime = mHomeAttendanceHistoryDataSchedule.get(i).getDateTime();
                                Date dateXDateTime = dateFormat.parse(dateTime);

                                if (empId == mDataUser.getDataEmp().getEmpId()
                                        && logType == 1
                                        && (dateXDateTime.after(checkScanOutStart) || dateXDateTime.equals(checkScanOutStart))
                                        && (dateXDateTime.before(checkScanOutEnd) || dateXDateTime.equals(checkScanOutEnd))
                                ) {

                                    Log.d(TAG, "dateXDateTime => " + dateXDateTime);

                                    String dateTimeScanInIndex = mHomeAttendanceHistoryDataSchedule.get(checkScanInIndex).getDateTime();
                                    Date dateYDateTimeScanIn = dateFormat.parse(dateTimeScanInIndex);
                                    if (dateXDateTime.after(dateYDateTimeScanIn) || dateXDateTime.equals(dateYDateTimeScanIn)) {

                                        Log.d(TAG, "dateYDateTimeScanIn => " + dateYDateTimeScanIn);

                                        checkScanOut = true;
                                        checkScanOutIndex = i;
                                        break;
                                    }
                                }
                            }
                            Log.d(TAG, "checkScanOut => " + checkScanOut);
                            Log.d(TAG, "checkScanOutIndex => " + checkScanOutIndex);

                            // When both scans exist the day is complete; this branch only logs the
                            // scan-out time and posts nothing.
                            if (checkScanOut) {

                                String dateTimeScanOut = mHomeAttendanceHistoryDataSchedule.get(checkScanOutIndex).getDateTime();
                                LocalDateTime localDateTimeScanOut = Tools.convertDateTimeToLocalDateTime(dateTimeScanOut, "yyyy-MM-dd HH:mm:ss");
                                DateTime dateTimeSelectedScanOut = DateTime.parse(localDateTimeScanOut.toString());
                                String strSelectedScanOut = localDateTimeScanOut.toString("HH:mm");

                                Log.d(TAG, "localDateTimeScanOut => " + localDateTimeScanOut);
                                Log.d(TAG, "dateTimeSelectedScanOut => " + dateTimeSelectedScanOut);
                                Log.d(TAG, "strSelectedScanOut => " + strSelectedScanOut);
                            } else {

                                // Both ends are inclusive; in the type 2 example, a run at 18:00
                                // with no scan-out posts the reminder, while a run at 19:01 does
                                // not.
                                boolean checkReminderScanOut = (dateNow.after(checkScanOutStartReminder) || dateNow.equals(checkScanOutStartReminder)) && (dateNow.before(checkScanOutEndReminder) || dateNow.equals(checkScanOutEndReminder));
                                Log.d(TAG, "checkReminderScanOut => " + checkReminderScanOut);

                                if (checkReminderScanOut) {

                                    // The text is the W3 template filled with the log type 1
                                    // label; the scan-in branch below builds the same notification
                                    // with the log type 0 label.
                                    String channelName = mContext.getString(R.string.app_name);
                                    String notifTitle = mContext.getString(R.string.notification_W3_title);
                                    String notifText = mContext.getString(R.string.notification_W3_text, mContext.getString(R.string.log_type_1));
                                    String tickerMessage = mContext.getResources().getString(R.string.set_ticker_message);

                                    // when NOTIFICATION Target API >= 26
                                    if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                        // Channels exist only from API 26; creating "W3" on every
                                        // run is allowed because re-creating an existing channel
                                        // id does not change the importance it already has.
                                        String channelId = "W3";
                                        NotificationChannel channel = new NotificationChannel(
                                                channelId, "GPS Scan Reminder", NotificationManager.IMPORTANCE_HIGH
                                        );
                                        channel.setDescription(channelName);
                                        NotificationManager notificationManager = mContext.getSystemService(NotificationManager.class);
                                        notificationManager.createNotificationChannel(channel);
                                    }

                                    // The builder's channel id must match the "W3" channel created
                                    // above; setPriority matters only below API 26, where channels
                                    // do not exist, while newer devices use the channel's high
                                    // importance.
                                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext, "W3")
                                            .setSmallIcon(R.drawable.ic_notification_logo)
                                            .setColor(mContext.getResources().getColor(R.color.colorPrimary))
                                            .setContentTitle(notifTitle)
                                            .setContentText(notifText)
                                            .setTicker(tickerMessage)
                                            .setWhen(System.currentTimeMillis())
                                            .setAutoCancel(true)
                                            .setChannelId("W3")
                                            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                                            .setStyle(new NotificationCompat.BigTextStyle().bigText(notifText));

                                    NotificationManagerCompat notification = NotificationManagerCompat.from(mContext);
                                    // The id is the uptime in milliseconds modulo 99999999, which
                                    // always fits in an int; an uptime of 123456789012 ms gives
                                    // 56790246. Successive runs usually get different ids, so
                                    // reminders stack rather than replace each other.
                                    int NOTIFICATION_ID = (int) (SystemClock.uptimeMillis() % 99999999);
                                    notification.notify(NOTIFICATION_ID, notificationBuilder.build());
                                }
                            }
                        } else {

                            // Reached when no scan-in from the current employee lies in the
                            // scan-in search window; the reminder fires only if now is inside the
                            // inclusive scan-in reminder window, 07:30 to 09:00 in the examples
                            // above.
                            boolean checkReminderScanIn = (dateNow.after(checkScanInStartReminder) || dateNow.equals(checkScanInStartReminder)) && (dateNow.before(checkScanInEndReminder) || dateNow.equals(checkScanInEndReminder));
                            Log.d(TAG, "checkReminderScanIn => " + checkReminderScanIn);

                            if (checkReminderScanIn) {

                                String channelName = mContext.getString(R.string.app_name);
                                String notifTitle = mContext.getString(R.string.notification_W3_title);
                                // The same notification as the scan-out reminder, except that the
                                // text is filled with the log type 0 label.
                                String notifText = mContext.getString(R.string.notification_W3_text, mContext.getString(R.string.log_type_0));
                                String tickerMessage = mContext.getResources().getString(R.string.set_ticker_message);

                                // when NOTIFICATION Target API >= 26
                                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                    String channelId = "W3";
                                    NotificationChannel channel = new NotificationChannel(
                                            channelId, "GPS Scan Reminder", NotificationManager.IMPORTANCE_HIGH
                                    );
                                    channel.setDescription(channelName);
                                    NotificationManager notificationManager = mContext.getSystemService(NotificationManager.class);
                                    notificationManager.createNotificationChannel(channel);
                                }

                                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext, "W3")
                                        .setSmallIcon(R.drawable.ic_notification_logo)
                                        .setColor(mContext.getResources().getColor(R.color.colorPrimary))
                                        .setContentTitle(notifTitle)
                                        .setContentText(notifText)
                                        .setTicker(tickerMessage)
                                        .setWhen(System.currentTimeMillis())
                                        .setAutoCancel(true)
                                        .setChannelId("W3")
                                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                                        .setStyle(new NotificationCompat.BigTextStyle().bigText(notifText));

                                NotificationManagerCompat notification = NotificationManagerCompat.from(mContext);
                                int NOTIFICATION_ID = (int) (SystemClock.uptimeMillis() % 99999999);
                                notification.notify(NOTIFICATION_ID, notificationBuilder.build());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            // Any exception outside the history block, such as missing input, bad schedule JSON or
            // unparseable schedule times, is printed and swallowed here, so the run still falls
            // through to success.
            e.printStackTrace();
        }

        // Every path ends here, so WorkManager records each run as finished and never applies
        // backoff or retry to this worker.
        return Result.success();
    }
}
