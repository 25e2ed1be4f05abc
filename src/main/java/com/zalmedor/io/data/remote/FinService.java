/*
 * Declares Retrofit POST endpoints. Each one sends the caller's RequestBody as the raw request
 * body and returns a Call that does nothing until execute or enqueue runs. Creator builds
 * implementations in two ways. One targets Fin.ENDPOINT_API with a shared static OkHttpClient; the
 * other targets a base URL passed in and uses a client from UnsafeOkHttpClient. Paths are
 * relative, so the same interface serves both hosts.
 */
package com.zalmedor.io.data.remote;

import com.zalmedor.io.data.model.AttendanceRecords;
import com.zalmedor.io.data.model.ElearningRecords;
import com.zalmedor.io.data.model.EmployeeDataHistoryRecords;
import com.zalmedor.io.data.model.EmployeeRecords;
import com.zalmedor.io.data.model.FeedbackRecords;
import com.zalmedor.io.data.model.LeaveRecords;
import com.zalmedor.io.data.model.OvertimeRecords;
import com.zalmedor.io.data.model.PayslipRecords;
import com.zalmedor.io.data.model.SmartDoorRecords;
import com.zalmedor.io.data.model.SocialRecords;
import com.zalmedor.io.data.model.SpotRecords;
import com.zalmedor.io.data.model.TimelineRecords;
import com.zalmedor.io.data.model.TodoRecords;
import com.zalmedor.io.util.Fin;
import com.zalmedor.io.util.MyGsonTypeAdapterFactory;
import com.zalmedor.io.util.UnsafeOkHttpClient;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface FinService {

    /* Desktop */
    @POST("scanlog/list")
    Call<ResponseBody> getDesktopScanlogList(@Body RequestBody getDesktopListBody);

    /**
     * This method and the scanlog one above return ResponseBody, so no Gson conversion runs. The
     * caller must read and close the body itself, since an unclosed body keeps its connection.
     */
    @POST("daily_report/list")
    Call<ResponseBody> getDesktopDailyReportList(@Body RequestBody getDesktopListBody);

    /**
     * Typed results are built by the Gson converter. A body that does not match the record class
     * fails the call with a parsing error. An HTTP error status leaves body() null and puts the
     * reply in errorBody().
     */
    @POST("employee/list")
    Call<EmployeeRecords> getEmployeeList(@Body RequestBody employeeListBody);

    @POST("employee/timeline")
    Call<TimelineRecords> getEmployeeTimelineList(@Body RequestBody employeeTimelineListBody);

    @POST("employee/data_history")
    Call<EmployeeDataHistoryRecords> getEmployeeDataHistoryList(@Body RequestBody employeeDataHistoryListBody);

    @POST("attendance/my_attendance_list")
    Call<AttendanceRecords> getMyAttendanceList(@Body RequestBody getMyAttendanceListBody);

    @POST("attendance/staff_attendance_list")
    Call<AttendanceRecords> getStaffAttendanceList(@Body RequestBody getStaffAttendanceListBody);

    @POST("leave/my_leave_list")
    Call<LeaveRecords> getMyLeaveList(@Body RequestBody getMyLeaveListBody);

    @POST("todo/list")
    Call<TodoRecords> getTodoList(@Body RequestBody getTodoListBody);

    @POST("todo/list_other")
    Call<TodoRecords> getTodoListOther(@Body RequestBody getTodoListOtherBody);

    @POST("overtime/list")
    Call<OvertimeRecords> getOvertimeList(@Body RequestBody getOvertimeListBody);

    @POST("payslip/list")
    Call<PayslipRecords> getPayslipList(@Body RequestBody getPayslipListBody);

    @POST("my_spot/list")
    Call<SpotRecords> getSpotList(@Body RequestBody getSpotListBody);

    @POST("elearning/list")
    Call<ElearningRecords> getElearningList(@Body RequestBody getElearningListBody);

    @POST("feedback/list")
    Call<FeedbackRecords> getFeedbackList(@Body RequestBody getFeedbackListBody);

    @POST("smart_door/list")
    Call<SmartDoorRecords> getSmartDoorList(@Body RequestBody getSmartDoorListBody);

    @POST("social/list")
    Call<SocialRecords> getSocialList(@Body RequestBody getSocialListBody);

    /**
     * Nested in the interface and static, so its factories are called as
     * FinService.Creator.newFinService() without any instance.
     */
    class Creator {
        /**
         * Built once when Creator loads and shared by every service from newFinService. They all
         * use one connection pool and these timeouts: 30 s to connect, 120 s per write and 600 s
         * per read.
         */
        public static OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .readTimeout(600, TimeUnit.SECONDS)
                .build();

        public static FinService newFinService(){
            Gson gson = new GsonBuilder().registerTypeAdapterFactory(
                    MyGsonTypeAdapterFactory.create()).setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Fin.ENDPOINT_API)
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();
            // A malformed annotation on a method is reported when that method is first called, not
            // here.
            return retrofit.create(FinService.class);
        }

        /**
         * The base URL must end in a slash or Retrofit's builder throws IllegalArgumentException;
         * a base ending in /api/ resolves scanlog/list to .../api/scanlog/list. This variant skips
         * the shared okHttpClient.
         */
        public static FinService newFinServiceDesktop(String ENDPOINT_DESKTOP) {
            Gson gson = new GsonBuilder().registerTypeAdapterFactory(
                    MyGsonTypeAdapterFactory.create()).setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(ENDPOINT_DESKTOP)
                    .client(UnsafeOkHttpClient.getUnsafeOkHttpClientCustom(15, 60, 60))
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();
            return retrofit.create(FinService.class);
        }
    }

}
