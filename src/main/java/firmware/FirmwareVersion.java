/*
 * Row type for table SCFirmwareVersion, one row per version id, holding a display version name, a
 * common flag and update notes in two languages. FirmwareXmlParser.parseFirmwareVersions fills it
 * from a version document and takes the id from each element's tag name. FirmwareDbManager saves
 * and lists these rows.
 */
package firmware;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "SCFirmwareVersion")
public class FirmwareVersion {

    /**
     * Primary key; saving another object with the same versionId replaces the stored row.
     */
    @Column(name = "versionId", isId = true)
    private String versionId;

    @Column(name = "versionName")
    private String versionName;

    @Column(name = "common")
    private boolean common;

    /**
     * Filled from the UpdateLog element whose lang is "ch"; updateLogEn takes the one whose lang
     * is "en".
     */
    @Column(name = "updateLog")
    private String updateLog;

    @Column(name = "updateLogEn")
    private String updateLogEn;


    public String getUpdateLog() {
        return updateLog;
    }

    public String getUpdateLogEn() {
        return updateLogEn;
    }

    public String getVersionName() {
        return versionName;
    }

    public boolean isCommon() {
        return common;
    }

    public void setCommon(boolean common) {
        this.common = common;
    }

    public void setUpdateLog(String updateLog) {
        this.updateLog = updateLog;
    }

    public void setUpdateLogEn(String updateLogEn) {
        this.updateLogEn = updateLogEn;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    @Override
    public String toString() {
        return "{versionId: " + versionId + ", versionName: " + versionName + ", common: " + common + ", updateLog: " + updateLog + ", updateLogEn: " + updateLogEn + "}";
    }
}
