/*
 * Models one scan-log entry inside DesktopScanlogRecords.data, binding each listed JSON key to a
 * String field through Gson. No value is parsed, so scan_date, sn and the mode fields reach
 * callers exactly as the server wrote them, and any missing key leaves null.
 */
package com.zalmedor.io.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DesktopScanlogRecordsData implements Serializable{

    @SerializedName("jabatan")
    private String jabatan;

    @SerializedName("departemen")
    private String departemen;

    /**
     * verify_mode and verify_mode_initial are separate keys stored independently; nothing here
     * derives one from the other, and the same holds for io_mode and io_mode_initial.
     */
    @SerializedName("verify_mode_initial")
    private String verifyModeInitial;

    @SerializedName("nik")
    private String nik;

    @SerializedName("device_name")
    private String deviceName;

    @SerializedName("pin")
    private String pin;

    @SerializedName("nama")
    private String nama;

    @SerializedName("verify_mode")
    private String verifyMode;

    @SerializedName("io_mode_initial")
    private String ioModeInitial;

    @SerializedName("io_mode")
    private String ioMode;

    @SerializedName("sn")
    private String sn;

    /**
     * scan_date is not turned into a date type, so sorting records by this getter orders them as
     * text, not by time, unless the server's format happens to sort the same way.
     */
    @SerializedName("scan_date")
    private String scanDate;

    @SerializedName("kantor")
    private String kantor;

    public String getDepartemen() {
        return departemen;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getIoMode() {
        return ioMode;
    }

    public String getIoModeInitial() {
        return ioModeInitial;
    }

    public String getJabatan() {
        return jabatan;
    }

    public String getKantor() {
        return kantor;
    }

    public String getNama() {
        return nama;
    }

    public String getNik() {
        return nik;
    }

    public String getPin() {
        return pin;
    }

    public String getScanDate() {
        return scanDate;
    }

    public String getSn() {
        return sn;
    }

    public String getVerifyMode() {
        return verifyMode;
    }

    public String getVerifyModeInitial() {
        return verifyModeInitial;
    }

    /**
     * Prints every field quoted, in a fixed order; this is the text that appears for each element
     * when DesktopScanlogRecords.toString prints its list.
     */
    @Override
    public String toString() {
        return
                "DesktopScanlogRecordsData{" +
                        "jabatan = '" + jabatan + '\'' +
                        ",departemen = '" + departemen + '\'' +
                        ",verify_mode_initial = '" + verifyModeInitial + '\'' +
                        ",nik = '" + nik + '\'' +
                        ",device_name = '" + deviceName + '\'' +
                        ",pin = '" + pin + '\'' +
                        ",nama = '" + nama + '\'' +
                        ",verify_mode = '" + verifyMode + '\'' +
                        ",io_mode_initial = '" + ioModeInitial + '\'' +
                        ",io_mode = '" + ioMode + '\'' +
                        ",sn = '" + sn + '\'' +
                        ",scan_date = '" + scanDate + '\'' +
                        ",kantor = '" + kantor + '\'' +
                        "}";
    }
}
