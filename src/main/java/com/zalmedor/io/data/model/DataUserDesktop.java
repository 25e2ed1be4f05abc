package com.zalmedor.io.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * User record of the desktop (LAN attendance server) login: the "data" object of its login reply, stored in the preferences and read by Fin.getDataUserDesktop.
 */
public class DataUserDesktop {
    @SerializedName("pin")
    private String pin;

    @SerializedName("nik")
    private String nik;

    @SerializedName("nama")
    private String nama;

    @SerializedName("jabatan")
    private String jabatan;

    @SerializedName("departemen")
    private String departemen;

    @SerializedName("kantor")
    private String kantor;

    @SerializedName("jadwal_kerja")
    private String jadwalKerja;

    @SerializedName("status_pegawai")
    private String statusPegawai;

    @SerializedName("tanggal_mulai_kerja")
    private String tanggalMulaiKerja;

    @SerializedName("privilege")
    private String privilege;

    @SerializedName("tempat_lahir")
    private String tempatLahir;

    @SerializedName("tgl_lahir")
    private String tglLahir;

    @SerializedName("no_telp")
    private String noTelp;

    @SerializedName("pendidikan_terakhir")
    private String pendidikanTerakhir;

    @SerializedName("jenis_kelamin")
    private String jenisKelamin;

    @SerializedName("golongan_darah")
    private String golonganDarah;

    @SerializedName("status_pernikahan")
    private String statusPernikahan;

    @SerializedName("nama_bank")
    private String namaBank;

    @SerializedName("nama_rekening")
    private String namaRekening;

    @SerializedName("no_rekening")
    private String noRekening;

    public String getPin() {
        return pin;
    }

    public String getNik() {
        return nik;
    }

    public String getNama() {
        return nama;
    }

    public String getJabatan() {
        return jabatan;
    }

    public String getDepartemen() {
        return departemen;
    }

    public String getKantor() {
        return kantor;
    }

    public String getJadwalKerja() {
        return jadwalKerja;
    }

    public String getStatusPegawai() {
        return statusPegawai;
    }

    public String getTanggalMulaiKerja() {
        return tanggalMulaiKerja;
    }

    public String getPrivilege() {
        return privilege;
    }

    public String getTempatLahir() {
        return tempatLahir;
    }

    public String getTglLahir() {
        return tglLahir;
    }

    public String getNoTelp() {
        return noTelp;
    }

    public String getPendidikanTerakhir() {
        return pendidikanTerakhir;
    }

    public String getJenisKelamin() {
        return jenisKelamin;
    }

    public String getGolonganDarah() {
        return golonganDarah;
    }

    public String getStatusPernikahan() {
        return statusPernikahan;
    }

    public String getNamaBank() {
        return namaBank;
    }

    public String getNamaRekening() {
        return namaRekening;
    }

    public String getNoRekening() {
        return noRekening;
    }
}
