/*
 * Describes one stored face image of an employee, filled by Gson from an element of the data_face
 * array: file name, full path, a template path, an index number and a creation time as a string.
 * It has only getters and is Serializable so it can travel inside EmployeeRecordsData.
 */
package com.zalmedor.io.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EmployeeRecordsDataFace implements Serializable {
    @SerializedName("file_name")
    private String fileName;
    @SerializedName("created_at")
    private String createdAt;
    @SerializedName("full_path")
    private String fullPath;
    @SerializedName("index_nr")
    private int indexNr;
    @SerializedName("full_path_template")
    private String fullPathTemplate;

    public String getCreatedAt() {
        return createdAt;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFullPath() {
        return fullPath;
    }

    public String getFullPathTemplate() {
        return fullPathTemplate;
    }

    public int getIndexNr() {
        return indexNr;
    }
}
