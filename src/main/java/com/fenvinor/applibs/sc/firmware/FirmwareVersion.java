/*
 * Release notes for one firmware version, stored as a row of SCFirmwareVersion keyed by version
 * id. FirmwareHelper.loadVersions fills it from XML, putting the "ch" log in updateLog and the
 * "en" log in updateLogEn. The database manager can fetch it by the same version id string that a
 * FirmwareInfo carries.
 */
package com.fenvinor.applibs.sc.firmware;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "SCFirmwareVersion")
public class FirmwareVersion {

    /**
     * Primary key: saving another version with this id replaces the stored row.
     */
    @Column(name = "versionId", isId = true)
    private String versionId;
    @Column(name = "versionName")
    private String versionName;
    /**
     * True only when the XML attribute was exactly "true".
     */
    @Column(name = "common")
    private boolean common;
    /**
     * Holds the text of the "ch" UpdateLog element; stays null when the XML has none.
     */
    @Column(name = "updateLog")
    private String updateLog;
    @Column(name = "updateLogEn")
    private String updateLogEn;

    public String getVersionId() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public boolean isCommon() {
        return common;
    }

    public void setCommon(boolean common) {
        this.common = common;
    }

    public String getUpdateLog() {
        return updateLog;
    }

    public void setUpdateLog(String updateLog) {
        this.updateLog = updateLog;
    }

    public String getUpdateLogEn() {
        return updateLogEn;
    }

    public void setUpdateLogEn(String updateLogEn) {
        this.updateLogEn = updateLogEn;
    }

    @Override
    public String toString() {
        // Includes both full update logs, so the output can be long.
        StringBuilder sb = new StringBuilder("{");
        sb.append("versionId: ").append(versionId);
        sb.append(", versionName: ").append(versionName);
        sb.append(", common: ").append(common);
        sb.append(", updateLog: ").append(updateLog);
        sb.append(", updateLogEn: ").append(updateLogEn);
        sb.append("}");
        return sb.toString();
    }
}
