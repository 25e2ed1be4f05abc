/*
 * Wraps one page of spot results: Gson turns each element of the JSON data array into a
 * SpotRecordsData and sets the page, total_page and total_data counters alongside the success and
 * logout values. The class stores these values only and performs no paging itself.
 */
package com.zalmedor.io.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SpotRecords{

    @SerializedName("logout")
    private int logout;

    /**
     * data is null, not an empty list, when the key is absent or JSON null. getData returns this
     * same list object, so changes a caller makes to it are seen by every other holder of this
     * wrapper.
     */
    @SerializedName("data")
    private List<SpotRecordsData> data;

    @SerializedName("success")
    private boolean success;

    @SerializedName("total_data")
    private int totalData;

    @SerializedName("total_page")
    private int totalPage;

    @SerializedName("page")
    private int page;

    public List<SpotRecordsData> getData(){
        return data;
    }

    public int getLogout(){
        return logout;
    }

    public int getPage(){
        return page;
    }

    public int getTotalData(){
        return totalData;
    }

    public int getTotalPage(){
        return totalPage;
    }

    public boolean isSuccess(){
        return success;
    }

    public void setData(List<SpotRecordsData> data){
        this.data = data;
    }

    public void setLogout(int logout){
        this.logout = logout;
    }

    public void setPage(int page){
        this.page = page;
    }

    public void setSuccess(boolean success){
        this.success = success;
    }

    public void setTotalData(int totalData){
        this.totalData = totalData;
    }

    public void setTotalPage(int totalPage){
        this.totalPage = totalPage;
    }

    @Override
    public String toString(){
        // The list is printed through its own toString, which calls SpotRecordsData.toString for
        // each element, so a full page yields one very long string.
        return
                "SpotRecords{" +
                        "logout = '" + logout + '\'' +
                        ",data = '" + data + '\'' +
                        ",success = '" + success + '\'' +
                        ",total_data = '" + totalData + '\'' +
                        ",total_page = '" + totalPage + '\'' +
                        ",page = '" + page + '\'' +
                        "}";
    }
}
