/*
 * Models one row of a summary report: Gson fills each String field from the JSON key named in its
 * SerializedName. Identity keys such as pin, nik, nama, jabatan, departemen and kantor, the
 * durasi_ keys and a numbered izin1 to izin19 series are all kept as raw text. There is no
 * parsing, totalling or cross-checking, so a value such as total_kehadiran is taken exactly as
 * sent rather than computed. Only getters are exposed, and the class is Serializable so single
 * rows can pass through Java serialization.
 */
package com.zalmedor.io.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * With no declared serialVersionUID, the serialized form is tied to the exact field list, so
 * editing fields makes earlier serialized rows unreadable.
 */
public class DesktopSummaryReportRecordsData implements Serializable{

    /**
     * Declaration order does not follow the izin numbering, and the numbered keys are scattered;
     * Gson matches by key name, so this order has no effect on parsing.
     */
    @SerializedName("izin13_tidak_scan_pulang")
    private String izin13TidakScanPulang;

    @SerializedName("istirahat_lebih")
    private String istirahatLebih;

    @SerializedName("libur")
    private String libur;

    @SerializedName("izin15_tidak_scan_selesai_istirahat")
    private String izin15TidakScanSelesaiIstirahat;

    /**
     * pulang_awal here and durasi_pulang_awal further down are distinct keys with distinct fields,
     * and neither is computed from the other.
     */
    @SerializedName("pulang_awal")
    private String pulangAwal;

    /**
     * tidak_scan_masuk and izin12_tidak_scan_masuk are different keys mapped to different fields;
     * if two fields were given the same annotation value, Gson would reject the class with an
     * error about multiple JSON fields of that name.
     */
    @SerializedName("tidak_scan_masuk")
    private String tidakScanMasuk;

    @SerializedName("jabatan")
    private String jabatan;

    @SerializedName("izin10_cuti_normatif")
    private String izin10CutiNormatif;

    @SerializedName("izin3_datang_terlambat_pribadi")
    private String izin3DatangTerlambatPribadi;

    /**
     * hadir_kerja and durasi_hadir_kerja likewise come in as independent strings; if the server
     * sends a number, Gson stores its text form, so a value of 3 arrives as "3".
     */
    @SerializedName("hadir_kerja")
    private String hadirKerja;

    @SerializedName("durasi_terlambat")
    private String durasiTerlambat;

    @SerializedName("departemen")
    private String departemen;

    @SerializedName("durasi_hadir_kerja")
    private String durasiHadirKerja;

    @SerializedName("izin11_cuti_pribadi")
    private String izin11CutiPribadi;

    @SerializedName("nik")
    private String nik;

    @SerializedName("izin1_tidak_masuk_pribadi")
    private String izin1TidakMasukPribadi;

    @SerializedName("izin16_tidak_scan_mulai_lembur")
    private String izin16TidakScanMulaiLembur;

    /**
     * Kept as text like nik, so leading zeros survive.
     */
    @SerializedName("pin")
    private String pin;

    @SerializedName("izin9_pulang_awal_kantor")
    private String izin9PulangAwalKantor;

    @SerializedName("durasi_lembur")
    private String durasiLembur;

    @SerializedName("izin6_meninggalkan_tempat_kerja")
    private String izin6MeninggalkanTempatKerja;

    /**
     * The key contains a hyphen, which a Java identifier cannot hold, so this field depends
     * entirely on the annotation to bind; without the SerializedName, Gson would look for
     * izin18LainLain and leave the field null.
     */
    @SerializedName("izin18_lain-lain")
    private String izin18LainLain;

    @SerializedName("izin2_pulang_awal_pribadi")
    private String izin2PulangAwalPribadi;

    @SerializedName("izin5_sakit_tanpa_surat_dokter")
    private String izin5SakitTanpaSuratDokter;

    @SerializedName("izin19_libur")
    private String izin19Libur;

    @SerializedName("kantor")
    private String kantor;

    /**
     * durasi_istirahat_lebih pairs with istirahat_lebih only by name; each is filled and read
     * separately.
     */
    @SerializedName("durasi_istirahat_lebih")
    private String durasiIstirahatLebih;

    @SerializedName("tidak_hadir")
    private String tidakHadir;

    @SerializedName("izin17_tidak_scan_selesai_lembur")
    private String izin17TidakScanSelesaiLembur;

    @SerializedName("izin")
    private String izin;

    @SerializedName("terlambat")
    private String terlambat;

    @SerializedName("durasi_pulang_awal")
    private String durasiPulangAwal;

    @SerializedName("tidak_scan_pulang")
    private String tidakScanPulang;

    @SerializedName("izin14_tidak_scan_mulai_istirahat")
    private String izin14TidakScanMulaiIstirahat;

    @SerializedName("izin4_sakit_dengan_surat_dokter")
    private String izin4SakitDenganSuratDokter;

    @SerializedName("izin7_dinas_kantor")
    private String izin7DinasKantor;

    @SerializedName("izin8_datang_terlambat_kantor")
    private String izin8DatangTerlambatKantor;

    @SerializedName("nama")
    private String nama;

    @SerializedName("izin12_tidak_scan_masuk")
    private String izin12TidakScanMasuk;

    /**
     * total_kehadiran is stored as delivered; no method here adds up the other fields, so a
     * mismatch with them passes through unnoticed.
     */
    @SerializedName("total_kehadiran")
    private String totalKehadiran;

    /**
     * Getters run in alphabetical rather than declaration order, and each returns its field
     * unchanged, null when the key was missing.
     */
    public String getDepartemen() {
        return departemen;
    }

    public String getDurasiHadirKerja() {
        return durasiHadirKerja;
    }

    public String getDurasiIstirahatLebih() {
        return durasiIstirahatLebih;
    }

    public String getDurasiLembur() {
        return durasiLembur;
    }

    public String getDurasiPulangAwal() {
        return durasiPulangAwal;
    }

    public String getDurasiTerlambat() {
        return durasiTerlambat;
    }

    public String getHadirKerja() {
        return hadirKerja;
    }

    public String getIstirahatLebih() {
        return istirahatLebih;
    }

    public String getIzin() {
        return izin;
    }

    /**
     * In this text sort the getters for izin10 to izin19 come before izin1, so the numbered series
     * does not read in numeric order.
     */
    public String getIzin10CutiNormatif() {
        return izin10CutiNormatif;
    }

    public String getIzin11CutiPribadi() {
        return izin11CutiPribadi;
    }

    public String getIzin12TidakScanMasuk() {
        return izin12TidakScanMasuk;
    }

    public String getIzin13TidakScanPulang() {
        return izin13TidakScanPulang;
    }

    public String getIzin14TidakScanMulaiIstirahat() {
        return izin14TidakScanMulaiIstirahat;
    }

    public String getIzin15TidakScanSelesaiIstirahat() {
        return izin15TidakScanSelesaiIstirahat;
    }

    public String getIzin16TidakScanMulaiLembur() {
        return izin16TidakScanMulaiLembur;
    }

    public String getIzin17TidakScanSelesaiLembur() {
        return izin17TidakScanSelesaiLembur;
    }

    public String getIzin18LainLain() {
        return izin18LainLain;
    }

    public String getIzin19Libur() {
        return izin19Libur;
    }

    public String getIzin1TidakMasukPribadi() {
        return izin1TidakMasukPribadi;
    }

    public String getIzin2PulangAwalPribadi() {
        return izin2PulangAwalPribadi;
    }

    public String getIzin3DatangTerlambatPribadi() {
        return izin3DatangTerlambatPribadi;
    }

    public String getIzin4SakitDenganSuratDokter() {
        return izin4SakitDenganSuratDokter;
    }

    public String getIzin5SakitTanpaSuratDokter() {
        return izin5SakitTanpaSuratDokter;
    }

    public String getIzin6MeninggalkanTempatKerja() {
        return izin6MeninggalkanTempatKerja;
    }

    public String getIzin7DinasKantor() {
        return izin7DinasKantor;
    }

    public String getIzin8DatangTerlambatKantor() {
        return izin8DatangTerlambatKantor;
    }

    public String getIzin9PulangAwalKantor() {
        return izin9PulangAwalKantor;
    }

    public String getJabatan() {
        return jabatan;
    }

    public String getKantor() {
        return kantor;
    }

    public String getLibur() {
        return libur;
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

    public String getPulangAwal() {
        return pulangAwal;
    }

    public String getTerlambat() {
        return terlambat;
    }

    public String getTidakHadir() {
        return tidakHadir;
    }

    public String getTidakScanMasuk() {
        return tidakScanMasuk;
    }

    public String getTidakScanPulang() {
        return tidakScanPulang;
    }

    public String getTotalKehadiran() {
        return totalKehadiran;
    }

    /**
     * Output follows declaration order, not getter order, and labels each value with its JSON key,
     * so the text can be matched against the raw response; izin18_lain-lain appears with its
     * hyphen. Every value is quoted, so an absent key shows as 'null'. For a row where only nik is
     * "7", the output starts DesktopSummaryReportRecordsData{izin13_tidak_scan_pulang = 'null' and
     * later contains ,nik = '7'.
     */
    @Override
    public String toString() {
        return
                "DesktopSummaryReportRecordsData{" +
                        "izin13_tidak_scan_pulang = '" + izin13TidakScanPulang + '\'' +
                        ",istirahat_lebih = '" + istirahatLebih + '\'' +
                        ",libur = '" + libur + '\'' +
                        ",izin15_tidak_scan_selesai_istirahat = '" + izin15TidakScanSelesaiIstirahat + '\'' +
                        ",pulang_awal = '" + pulangAwal + '\'' +
                        ",tidak_scan_masuk = '" + tidakScanMasuk + '\'' +
                        ",jabatan = '" + jabatan + '\'' +
                        ",izin10_cuti_normatif = '" + izin10CutiNormatif + '\'' +
                        ",izin3_datang_terlambat_pribadi = '" + izin3DatangTerlambatPribadi + '\'' +
                        ",hadir_kerja = '" + hadirKerja + '\'' +
                        ",durasi_terlambat = '" + durasiTerlambat + '\'' +
                        ",departemen = '" + departemen + '\'' +
                        ",durasi_hadir_kerja = '" + durasiHadirKerja + '\'' +
                        ",izin11_cuti_pribadi = '" + izin11CutiPribadi + '\'' +
                        ",nik = '" + nik + '\'' +
                        ",izin1_tidak_masuk_pribadi = '" + izin1TidakMasukPribadi + '\'' +
                        ",izin16_tidak_scan_mulai_lembur = '" + izin16TidakScanMulaiLembur + '\'' +
                        ",pin = '" + pin + '\'' +
                        ",izin9_pulang_awal_kantor = '" + izin9PulangAwalKantor + '\'' +
                        ",durasi_lembur = '" + durasiLembur + '\'' +
                        ",izin6_meninggalkan_tempat_kerja = '" + izin6MeninggalkanTempatKerja + '\'' +
                        ",izin18_lain-lain = '" + izin18LainLain + '\'' +
                        ",izin2_pulang_awal_pribadi = '" + izin2PulangAwalPribadi + '\'' +
                        ",izin5_sakit_tanpa_surat_dokter = '" + izin5SakitTanpaSuratDokter + '\'' +
                        ",izin19_libur = '" + izin19Libur + '\'' +
                        ",kantor = '" + kantor + '\'' +
                        ",durasi_istirahat_lebih = '" + durasiIstirahatLebih + '\'' +
                        ",tidak_hadir = '" + tidakHadir + '\'' +
                        ",izin17_tidak_scan_selesai_lembur = '" + izin17TidakScanSelesaiLembur + '\'' +
                        ",izin = '" + izin + '\'' +
                        ",terlambat = '" + terlambat + '\'' +
                        ",durasi_pulang_awal = '" + durasiPulangAwal + '\'' +
                        ",tidak_scan_pulang = '" + tidakScanPulang + '\'' +
                        ",izin14_tidak_scan_mulai_istirahat = '" + izin14TidakScanMulaiIstirahat + '\'' +
                        ",izin4_sakit_dengan_surat_dokter = '" + izin4SakitDenganSuratDokter + '\'' +
                        ",izin7_dinas_kantor = '" + izin7DinasKantor + '\'' +
                        ",izin8_datang_terlambat_kantor = '" + izin8DatangTerlambatKantor + '\'' +
                        ",nama = '" + nama + '\'' +
                        ",izin12_tidak_scan_masuk = '" + izin12TidakScanMasuk + '\'' +
                        ",total_kehadiran = '" + totalKehadiran + '\'' +
                        "}";
    }
}
