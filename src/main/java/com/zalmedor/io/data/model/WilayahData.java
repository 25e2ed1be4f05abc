package com.zalmedor.io.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Province or city ("wilayah") of master_data/province and master_data/city, picked in
 * FragmentDialogWilayah. A new instance has a null kode, which the register screens read as "not
 * chosen".
 */
public class WilayahData implements Serializable {
    @SerializedName("kode")
    private String kode;

    @SerializedName("nama")
    private String nama;

    public String getKode() {
        return kode;
    }

    public String getNama() {
        return nama;
    }
}
