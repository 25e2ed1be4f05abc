/*
 * Carries one SOS type entry decoded by Gson, which maps each snake_case JSON key to a private
 * field through @SerializedName. Values pass straight through the getters and setters with no
 * validation, and absent keys leave ints at 0 and strings at null. Unlike SocialRecordsData,
 * SpotCategoryData and SpotRecordsData it does not implement Serializable, so writing an instance
 * with Java serialization, directly or as a field of a serialized object, throws
 * NotSerializableException.
 */
package com.zalmedor.io.data.model;

import com.google.gson.annotations.SerializedName;

public class SosTypeData{

    /**
     * send_to_social is an int while send_to_social_additional is a String; the two are stored
     * independently and nothing here requires the second to be present when the first is set.
     */
    @SerializedName("send_to_social")
    private int sendToSocial;

    @SerializedName("send_to_social_additional")
    private String sendToSocialAdditional;

    @SerializedName("company_id")
    private int companyId;

    /**
     * index_nr is only stored; this class does not sort by it, so ordering a list of these entries
     * by this number has to be done by whoever holds the list.
     */
    @SerializedName("index_nr")
    private int indexNr;

    /**
     * The two name strings come from separate keys, sos_type_name_id and sos_type_name_en; each is
     * kept as received, and either is null if its key is missing.
     */
    @SerializedName("sos_type_name_id")
    private String sosTypeNameId;

    @SerializedName("active")
    private int active;

    @SerializedName("created_at")
    private String createdAt;

    /**
     * created_by and updated_by are ints here, so Gson needs a numeric JSON value for each;
     * SpotRecordsData instead keeps its spot_created_by and spot_updated_by keys as Strings.
     */
    @SerializedName("created_by")
    private int createdBy;

    @SerializedName("send_to_fmd")
    private int sendToFmd;

    @SerializedName("sos_type_id")
    private int sosTypeId;

    @SerializedName("updated_at")
    private String updatedAt;

    @SerializedName("sos_type_name_en")
    private String sosTypeNameEn;

    @SerializedName("updated_by")
    private int updatedBy;

    public int getActive(){
        return active;
    }

    public int getCompanyId(){
        return companyId;
    }

    public String getCreatedAt(){
        return createdAt;
    }

    public int getCreatedBy(){
        return createdBy;
    }

    public int getIndexNr(){
        return indexNr;
    }

    public int getSendToFmd(){
        return sendToFmd;
    }

    public int getSendToSocial(){
        return sendToSocial;
    }

    public String getSendToSocialAdditional(){
        return sendToSocialAdditional;
    }

    public int getSosTypeId(){
        return sosTypeId;
    }

    public String getSosTypeNameEn(){
        return sosTypeNameEn;
    }

    public String getSosTypeNameId(){
        return sosTypeNameId;
    }

    public String getUpdatedAt(){
        return updatedAt;
    }

    public int getUpdatedBy(){
        return updatedBy;
    }

    public void setActive(int active){
        this.active = active;
    }

    public void setCompanyId(int companyId){
        this.companyId = companyId;
    }

    public void setCreatedAt(String createdAt){
        this.createdAt = createdAt;
    }

    public void setCreatedBy(int createdBy){
        this.createdBy = createdBy;
    }

    public void setIndexNr(int indexNr){
        this.indexNr = indexNr;
    }

    public void setSendToFmd(int sendToFmd){
        this.sendToFmd = sendToFmd;
    }

    public void setSendToSocial(int sendToSocial){
        this.sendToSocial = sendToSocial;
    }

    public void setSendToSocialAdditional(String sendToSocialAdditional){
        this.sendToSocialAdditional = sendToSocialAdditional;
    }

    public void setSosTypeId(int sosTypeId){
        this.sosTypeId = sosTypeId;
    }

    public void setSosTypeNameEn(String sosTypeNameEn){
        this.sosTypeNameEn = sosTypeNameEn;
    }

    public void setSosTypeNameId(String sosTypeNameId){
        this.sosTypeNameId = sosTypeNameId;
    }

    public void setUpdatedAt(String updatedAt){
        this.updatedAt = updatedAt;
    }

    public void setUpdatedBy(int updatedBy){
        this.updatedBy = updatedBy;
    }

    @Override
    public String toString(){
        // Prints every field under its JSON key with its value in quotes; for example sendToSocial
        // 1 and a null additional value give SosTypeData{send_to_social =
        // '1',send_to_social_additional = 'null', followed by the remaining keys.
        return
                "SosTypeData{" +
                        "send_to_social = '" + sendToSocial + '\'' +
                        ",send_to_social_additional = '" + sendToSocialAdditional + '\'' +
                        ",company_id = '" + companyId + '\'' +
                        ",index_nr = '" + indexNr + '\'' +
                        ",sos_type_name_id = '" + sosTypeNameId + '\'' +
                        ",active = '" + active + '\'' +
                        ",created_at = '" + createdAt + '\'' +
                        ",created_by = '" + createdBy + '\'' +
                        ",send_to_fmd = '" + sendToFmd + '\'' +
                        ",sos_type_id = '" + sosTypeId + '\'' +
                        ",updated_at = '" + updatedAt + '\'' +
                        ",sos_type_name_en = '" + sosTypeNameEn + '\'' +
                        ",updated_by = '" + updatedBy + '\'' +
                        "}";
    }
}
