/*
 * Holds one spot record decoded by Gson: each private field is filled from the JSON key named in
 * its @SerializedName annotation, and missing keys leave ints at 0, doubles at 0.0 and strings at
 * null. The getters return stored values unchanged and the setters overwrite them without checks,
 * so the object reflects whatever the server sent plus any later edits. A list of these arrives
 * inside SpotRecords, and toString dumps fields under their JSON key names for logging.
 */
package com.zalmedor.io.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Serializable works here because every field is a primitive or a String; adding a field of a
 * non-serializable type would make Java serialization of this record, and of anything holding it,
 * throw NotSerializableException. No equals or hashCode is defined, so two records decoded from
 * identical JSON compare unequal and cannot be deduplicated by content through collections.
 */
public class SpotRecordsData implements Serializable{

    /**
     * spot_created_by is a String while created_by further down is an int; they come from
     * different keys and are stored independently, so changing one never updates the other.
     */
    @SerializedName("spot_created_by")
    private String spotCreatedBy;

    /**
     * A plain int status; a JSON true or false under this key makes Gson fail to parse the record
     * rather than map it to 1 or 0.
     */
    @SerializedName("spot_used_status")
    private int spotUsedStatus;

    /**
     * latitude pairs with longitude below; a record with neither key decodes to 0.0, 0.0, which
     * cannot be told apart from a real point at those coordinates.
     */
    @SerializedName("latitude")
    private double latitude;

    @SerializedName("created_at")
    private String createdAt;

    @SerializedName("description")
    private String description;

    @SerializedName("type")
    private int type;

    /**
     * The lock device values, the key, key2 and the date, are kept as raw strings with no parsing
     * or checking here; each is null when its key is missing.
     */
    @SerializedName("lock_device_increment_key")
    private String lockDeviceIncrementKey;

    /**
     * location_id and target_location_id are separate ints stored as received; nothing in this
     * class links one to the other.
     */
    @SerializedName("location_id")
    private int locationId;

    @SerializedName("location_category_name")
    private String locationCategoryName;

    @SerializedName("spot_used_by_name")
    private String spotUsedByName;

    @SerializedName("zone_id")
    private int zoneId;

    @SerializedName("spot_updated_by")
    private String spotUpdatedBy;

    @SerializedName("updated_at")
    private String updatedAt;

    @SerializedName("adm_1")
    private int adm1;

    @SerializedName("spot_routine")
    private int spotRoutine;

    /**
     * radius is an int, so the JSON value must be a whole number; a fractional value such as 50.5
     * makes Gson fail to parse the record.
     */
    @SerializedName("radius")
    private int radius;

    @SerializedName("target_location_id")
    private int targetLocationId;

    @SerializedName("longitude")
    private double longitude;

    @SerializedName("spv_1")
    private int spv1;

    @SerializedName("allocation")
    private int allocation;

    @SerializedName("address")
    private String address;

    @SerializedName("location_category_id")
    private int locationCategoryId;

    @SerializedName("company_id")
    private int companyId;

    /**
     * Kept as a String, so leading zeros or letters in the value survive decoding.
     */
    @SerializedName("kode_wilayah")
    private String kodeWilayah;

    @SerializedName("log_type_id_default")
    private int logTypeIdDefault;

    @SerializedName("spot_used_by")
    private String spotUsedBy;

    @SerializedName("active")
    private int active;

    @SerializedName("created_by")
    private int createdBy;

    @SerializedName("location_type_id")
    private int locationTypeId;

    @SerializedName("location_name")
    private String locationName;

    /**
     * The visit, creation and update timestamps all stay as the raw strings received; nothing here
     * parses or orders them.
     */
    @SerializedName("spot_last_visit_at")
    private String spotLastVisitAt;

    @SerializedName("lock_device_increment_date")
    private String lockDeviceIncrementDate;

    @SerializedName("updated_by")
    private int updatedBy;

    @SerializedName("spot_updated_at")
    private String spotUpdatedAt;

    @SerializedName("lock_device_increment_key2")
    private String lockDeviceIncrementKey2;

    /**
     * wifi_ssid and wifi_mac_address are stored exactly as sent, with no trimming or case change,
     * so equal-looking values may still differ in letter case or separators.
     */
    @SerializedName("wifi_ssid")
    private String wifiSsid;

    @SerializedName("wifi_mac_address")
    private String wifiMacAddress;

    /**
     * Every getter returns the field as stored, which is either what Gson decoded or the value
     * from the last setter call.
     */
    public int getActive(){
        return active;
    }

    public String getAddress(){
        return address;
    }

    public int getAdm1(){
        return adm1;
    }

    public int getAllocation(){
        return allocation;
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

    public String getDescription(){
        return description;
    }

    public String getKodeWilayah(){
        return kodeWilayah;
    }

    public double getLatitude(){
        return latitude;
    }

    public int getLocationCategoryId(){
        return locationCategoryId;
    }

    public String getLocationCategoryName(){
        return locationCategoryName;
    }

    public int getLocationId(){
        return locationId;
    }

    public String getLocationName(){
        return locationName;
    }

    public int getLocationTypeId(){
        return locationTypeId;
    }

    public String getLockDeviceIncrementDate(){
        return lockDeviceIncrementDate;
    }

    public String getLockDeviceIncrementKey(){
        return lockDeviceIncrementKey;
    }

    public String getLockDeviceIncrementKey2(){
        return lockDeviceIncrementKey2;
    }

    public int getLogTypeIdDefault(){
        return logTypeIdDefault;
    }

    public double getLongitude(){
        return longitude;
    }

    public int getRadius(){
        return radius;
    }

    /**
     * Written on one line but behaves like the other getters, returning the stored value
     * unchanged.
     */
    public String getSpotCreatedBy(){ return spotCreatedBy; }

    public String getSpotLastVisitAt(){
        return spotLastVisitAt;
    }

    public int getSpotRoutine(){
        return spotRoutine;
    }

    public String getSpotUpdatedAt(){
        return spotUpdatedAt;
    }

    public String getSpotUpdatedBy(){
        return spotUpdatedBy;
    }

    public String getSpotUsedBy(){
        return spotUsedBy;
    }

    public String getSpotUsedByName(){
        return spotUsedByName;
    }

    public int getSpotUsedStatus(){
        return spotUsedStatus;
    }

    public int getSpv1(){
        return spv1;
    }

    public int getTargetLocationId(){
        return targetLocationId;
    }

    public int getType(){
        return type;
    }

    public String getUpdatedAt(){
        return updatedAt;
    }

    public int getUpdatedBy(){
        return updatedBy;
    }

    public String getWifiMacAddress() {
        return wifiMacAddress;
    }

    public String getWifiSsid() {
        return wifiSsid;
    }

    public int getZoneId(){
        return zoneId;
    }

    /**
     * Setters assign directly with no range or null checks; for example setRadius accepts a
     * negative value and setLatitude accepts values outside -90 to 90.
     */
    public void setActive(int active){
        this.active = active;
    }

    public void setAddress(String address){
        this.address = address;
    }

    public void setAdm1(int adm1){
        this.adm1 = adm1;
    }

    public void setAllocation(int allocation){
        this.allocation = allocation;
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

    public void setDescription(String description){
        this.description = description;
    }

    public void setKodeWilayah(String kodeWilayah){
        this.kodeWilayah = kodeWilayah;
    }

    public void setLatitude(double latitude){
        this.latitude = latitude;
    }

    public void setLocationCategoryId(int locationCategoryId){
        this.locationCategoryId = locationCategoryId;
    }

    public void setLocationCategoryName(String locationCategoryName){
        this.locationCategoryName = locationCategoryName;
    }

    public void setLocationId(int locationId){
        this.locationId = locationId;
    }

    public void setLocationName(String locationName){
        this.locationName = locationName;
    }

    public void setLocationTypeId(int locationTypeId){
        this.locationTypeId = locationTypeId;
    }

    public void setLockDeviceIncrementDate(String lockDeviceIncrementDate){
        this.lockDeviceIncrementDate = lockDeviceIncrementDate;
    }

    public void setLockDeviceIncrementKey(String lockDeviceIncrementKey){
        this.lockDeviceIncrementKey = lockDeviceIncrementKey;
    }

    public void setLockDeviceIncrementKey2(String lockDeviceIncrementKey2){
        this.lockDeviceIncrementKey2 = lockDeviceIncrementKey2;
    }

    public void setLogTypeIdDefault(int logTypeIdDefault){
        this.logTypeIdDefault = logTypeIdDefault;
    }

    public void setLongitude(double longitude){
        this.longitude = longitude;
    }
    
    public void setRadius(int radius){
        this.radius = radius;
    }

    public void setSpotCreatedBy(String spotCreatedBy) {
        this.spotCreatedBy = spotCreatedBy;
    }

    public void setSpotLastVisitAt(String spotLastVisitAt){
        this.spotLastVisitAt = spotLastVisitAt;
    }

    public void setSpotRoutine(int spotRoutine){
        this.spotRoutine = spotRoutine;
    }

    public void setSpotUpdatedAt(String spotUpdatedAt){
        this.spotUpdatedAt = spotUpdatedAt;
    }

    public void setSpotUpdatedBy(String spotUpdatedBy){
        this.spotUpdatedBy = spotUpdatedBy;
    }

    public void setSpotUsedBy(String spotUsedBy){
        this.spotUsedBy = spotUsedBy;
    }

    public void setSpotUsedByName(String spotUsedByName){
        this.spotUsedByName = spotUsedByName;
    }

    public void setSpotUsedStatus(int spotUsedStatus){
        this.spotUsedStatus = spotUsedStatus;
    }

    public void setSpv1(int spv1){
        this.spv1 = spv1;
    }

    public void setTargetLocationId(int targetLocationId){
        this.targetLocationId = targetLocationId;
    }

    public void setType(int type){
        this.type = type;
    }

    public void setUpdatedAt(String updatedAt){
        this.updatedAt = updatedAt;
    }

    public void setUpdatedBy(int updatedBy){
        this.updatedBy = updatedBy;
    }

    public void setWifiMacAddress(String wifiMacAddress) {
        this.wifiMacAddress = wifiMacAddress;
    }

    public void setWifiSsid(String wifiSsid) {
        this.wifiSsid = wifiSsid;
    }

    public void setZoneId(int zoneId){
        this.zoneId = zoneId;
    }

    @Override
    public String toString(){
        // Each value is wrapped in single quotes and null strings print as the text null; for
        // example spotCreatedBy null, spotUsedStatus 1 and no latitude key start the output as
        // SpotRecordsData{spot_created_by = 'null',spot_used_status = '1',latitude = '0.0', with
        // no space after each comma.
        return
                "SpotRecordsData{" +
                        "spot_created_by = '" + spotCreatedBy + '\'' +
                        ",spot_used_status = '" + spotUsedStatus + '\'' +
                        ",latitude = '" + latitude + '\'' +
                        ",created_at = '" + createdAt + '\'' +
                        ",description = '" + description + '\'' +
                        ",type = '" + type + '\'' +
                        ",lock_device_increment_key = '" + lockDeviceIncrementKey + '\'' +
                        ",location_id = '" + locationId + '\'' +
                        ",location_category_name = '" + locationCategoryName + '\'' +
                        ",spot_used_by_name = '" + spotUsedByName + '\'' +
                        ",zone_id = '" + zoneId + '\'' +
                        ",spot_updated_by = '" + spotUpdatedBy + '\'' +
                        ",updated_at = '" + updatedAt + '\'' +
                        ",adm_1 = '" + adm1 + '\'' +
                        ",spot_routine = '" + spotRoutine + '\'' +
                        ",radius = '" + radius + '\'' +
                        ",target_location_id = '" + targetLocationId + '\'' +
                        ",longitude = '" + longitude + '\'' +
                        ",spv_1 = '" + spv1 + '\'' +
                        ",allocation = '" + allocation + '\'' +
                        ",address = '" + address + '\'' +
                        ",location_category_id = '" + locationCategoryId + '\'' +
                        ",company_id = '" + companyId + '\'' +
                        ",kode_wilayah = '" + kodeWilayah + '\'' +
                        ",log_type_id_default = '" + logTypeIdDefault + '\'' +
                        ",spot_used_by = '" + spotUsedBy + '\'' +
                        ",active = '" + active + '\'' +
                        ",created_by = '" + createdBy + '\'' +
                        ",location_type_id = '" + locationTypeId + '\'' +
                        ",location_name = '" + locationName + '\'' +
                        ",spot_last_visit_at = '" + spotLastVisitAt + '\'' +
                        ",lock_device_increment_date = '" + lockDeviceIncrementDate + '\'' +
                        ",updated_by = '" + updatedBy + '\'' +
                        ",spot_updated_at = '" + spotUpdatedAt + '\'' +
                        ",lock_device_increment_key2 = '" + lockDeviceIncrementKey2 + '\'' +
                        "}";
    }
}
