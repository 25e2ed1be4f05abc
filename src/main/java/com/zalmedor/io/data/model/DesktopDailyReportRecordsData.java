/*
 * Models one row of the daily report carried in DesktopDailyReportRecords.data, with Gson matching
 * each JSON key named in SerializedName to a field. Every field is a String, including keys that
 * look like times or durations, so no parsing or validation happens here and callers convert
 * values themselves. Only getters are offered, so once Gson has filled a row, other code has no
 * setter to change it. It implements Serializable so a single row can go through Java
 * serialization on its own.
 */
package com.zalmedor.io.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape; adding, removing
 * or retyping a field changes it, and rows serialized under the old shape will no longer read
 * back.
 */
public class DesktopDailyReportRecordsData implements Serializable{

    /**
     * Java field names are camel-case forms of the snake_case keys, and only the annotation value
     * decides binding: renaming a field is harmless, changing the annotation breaks the match, and
     * a key missing from the JSON leaves the field null.
     */
    @SerializedName("istirahat_lebih")
    private String istirahatLebih;

    @SerializedName("libur")
    private String libur;

    @SerializedName("keterangan")
    private String keterangan;

    @SerializedName("jabatan")
    private String jabatan;

    @SerializedName("nama_shift")
    private String namaShift;

    /**
     * scan_masuk, scan_pulang, jam_masuk and jam_pulang all arrive as raw text; comparing or
     * subtracting them needs parsing by the caller, in whatever format the server sends.
     */
    @SerializedName("scan_masuk")
    private String scanMasuk;

    @SerializedName("departemen")
    private String departemen;

    @SerializedName("libur_rutin")
    private String liburRutin;

    @SerializedName("nik")
    private String nik;

    @SerializedName("hadir")
    private String hadir;

    /**
     * pin and nik are both kept as text, so leading zeros in a JSON string survive; if the JSON
     * holds a bare number here, Gson stores its text form.
     */
    @SerializedName("pin")
    private String pin;

    @SerializedName("jenis_izin")
    private String jenisIzin;

    @SerializedName("jam_pulang")
    private String jamPulang;

    @SerializedName("lembur_shift")
    private String lemburShift;

    @SerializedName("kantor")
    private String kantor;

    @SerializedName("libur_umum")
    private String liburUmum;

    @SerializedName("istirahat")
    private String istirahat;

    @SerializedName("tidak_hadir")
    private String tidakHadir;

    @SerializedName("lembur_diluar_shift")
    private String lemburDiluarShift;

    @SerializedName("izin")
    private String izin;

    @SerializedName("terlambat")
    private String terlambat;

    @SerializedName("durasi_kerja")
    private String durasiKerja;

    @SerializedName("jam_masuk")
    private String jamMasuk;

    @SerializedName("pulang_cepat")
    private String pulangCepat;

    @SerializedName("scan_pulang")
    private String scanPulang;

    @SerializedName("tanggal_shift")
    private String tanggalShift;

    @SerializedName("istirahat_lembur")
    private String istirahatLembur;

    @SerializedName("nama")
    private String nama;

    /**
     * Each getter returns the stored reference directly and yields null for any key the response
     * left out.
     */
    public String getDepartemen() {
        return departemen;
    }

    public String getDurasiKerja() {
        return durasiKerja;
    }

    public String getHadir() {
        return hadir;
    }

    public String getIstirahat() {
        return istirahat;
    }

    public String getIstirahatLebih() {
        return istirahatLebih;
    }

    public String getIstirahatLembur() {
        return istirahatLembur;
    }

    public String getIzin() {
        return izin;
    }

    public String getJabatan() {
        return jabatan;
    }

    public String getJamMasuk() {
        return jamMasuk;
    }

    public String getJamPulang() {
        return jamPulang;
    }

    public String getJenisIzin() {
        return jenisIzin;
    }

    public String getKantor() {
        return kantor;
    }

    public String getKeterangan() {
        return keterangan;
    }

    public String getLemburDiluarShift() {
        return lemburDiluarShift;
    }

    public String getLemburShift() {
        return lemburShift;
    }

    public String getLibur() {
        return libur;
    }

    public String getLiburRutin() {
        return liburRutin;
    }

    public String getLiburUmum() {
        return liburUmum;
    }

    public String getNama() {
        return nama;
    }

    public String getNamaShift() {
        return namaShift;
    }

    public String getNik() {
        return nik;
    }

    public String getPin() {
        return pin;
    }

    public String getPulangCepat() {
        return pulangCepat;
    }

    public String getScanMasuk() {
        return scanMasuk;
    }

    public String getScanPulang() {
        return scanPulang;
    }

    public String getTanggalShift() {
        return tanggalShift;
    }

    public String getTerlambat() {
        return terlambat;
    }

    public String getTidakHadir() {
        return tidakHadir;
    }

    /**
     * Fields are listed in a different order from their declarations, and each value is quoted, so
     * a null field shows as 'null' and cannot be told apart from the text null. For a row with
     * nama "A" and every other key absent, the output begins
     * DesktopDailyReportRecordsData{istirahat_lebih = 'null',libur = 'null' and ends ,pulang_cepat
     * = 'null'}.
     */
    @Override
    public String toString() {
        return
                "DesktopDailyReportRecordsData{" +
                        "istirahat_lebih = '" + istirahatLebih + '\'' +
                        ",libur = '" + libur + '\'' +
                        ",keterangan = '" + keterangan + '\'' +
                        ",jabatan = '" + jabatan + '\'' +
                        ",scan_masuk = '" + scanMasuk + '\'' +
                        ",departemen = '" + departemen + '\'' +
                        ",libur_rutin = '" + liburRutin + '\'' +
                        ",nik = '" + nik + '\'' +
                        ",hadir = '" + hadir + '\'' +
                        ",pin = '" + pin + '\'' +
                        ",jam_pulang = '" + jamPulang + '\'' +
                        ",jenis_izin = '" + jenisIzin + '\'' +
                        ",lembur_shift = '" + lemburShift + '\'' +
                        ",kantor = '" + kantor + '\'' +
                        ",libur_umum = '" + liburUmum + '\'' +
                        ",istirahat = '" + istirahat + '\'' +
                        ",tidak_hadir = '" + tidakHadir + '\'' +
                        ",lembur_diluar_shift = '" + lemburDiluarShift + '\'' +
                        ",izin = '" + izin + '\'' +
                        ",terlambat = '" + terlambat + '\'' +
                        ",nama_shift = '" + namaShift + '\'' +
                        ",scan_pulang = '" + scanPulang + '\'' +
                        ",tanggal_shift = '" + tanggalShift + '\'' +
                        ",istirahat_lembur = '" + istirahatLembur + '\'' +
                        ",nama = '" + nama + '\'' +
                        ",durasi_kerja = '" + durasiKerja + '\'' +
                        ",jam_masuk = '" + jamMasuk + '\'' +
                        ",pulang_cepat = '" + pulangCepat + '\'' +
                        "}";
    }
}
