/*
 * One firmware file for a device model, stored as a row of table SCFirmware with the file name as
 * primary key. Equality and hashing use the model id and version id instead of that key. As a
 * result, two objects with different file names can compare equal while the database keeps them as
 * separate rows.
 */
package com.fenvinor.applibs.sc.firmware;

import java.io.File;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "SCFirmware")
public class FirmwareInfo {

    /**
     * Primary key, so saveOrUpdate overwrites any row with the same file name.
     */
    @Column(name = "fileName", isId = true)
    private String fileName;
    @Column(name = "modelId")
    private int modelId;
    @Column(name = "modelName")
    private String modelName;
    @Column(name = "versionName")
    private String versionName;
    @Column(name = "versionId")
    private String versionId;
    @Column(name = "filePath")
    private String filePath;
    @Column(name = "fileMd5")
    private String fileMd5;
    @Column(name = "downloadState")
    private int downloadState;

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public int getModelId() {
        return modelId;
    }

    public void setModelId(int modelId) {
        this.modelId = modelId;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getVersionId() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    /**
     * True only when the file exists and is non-empty; an unset filePath makes the File
     * constructor throw NullPointerException.
     */
    public boolean isExist() {
        File file = new File(filePath);
        return file.exists() && file.length() > 0;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    @Override
    public boolean equals(Object o) {
        // Returns false whenever the other object's versionId is null, even when both ids are
        // null.
        if (o != null && o instanceof FirmwareInfo) {
            FirmwareInfo other = (FirmwareInfo) o;
            return other.modelId == modelId
                    && other.versionId != null
                    && other.versionId.equals(versionId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal objects share a hash; a null
        // versionId contributes 0.
        return 31 * modelId + (versionId != null ? versionId.hashCode() : 0);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        sb.append("fileName: ").append(fileName);
        sb.append(", modelId: ").append(modelId);
        sb.append(", modelName: ").append(modelName);
        sb.append(", versionName: ").append(versionName);
        sb.append(", versionId: ").append(versionId);
        sb.append(", filePath: ").append(filePath);
        sb.append("}");
        return sb.toString();
    }
}
