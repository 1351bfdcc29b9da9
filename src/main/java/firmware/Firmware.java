/*
 * Row type for table SCFirmware that describes one firmware file for a device model: model id and
 * name, version id and name, file name, MD5, local path and an int download state.
 * FirmwareXmlParser builds these from Item and version elements and leaves the path, download
 * state and id at their defaults. FirmwareDbManager stores them and reuses the stored id when
 * modelId and versionId already match a row, so each model and version pair keeps a single row.
 */
package firmware;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "SCFirmware")
public class Firmware {

    /**
     * Integer primary key; upsertFirmware copies the stored row's id here so saveOrUpdate
     * overwrites the existing row.
     */
    @Column(name = "id", isId = true)
    private int id;

    @Column(name = "modelId")
    private int modelId;

    @Column(name = "modelName")
    private String modelName;

    @Column(name = "versionId")
    private String versionId;

    @Column(name = "versionName")
    private String versionName;

    @Column(name = "fileName")
    private String fileName;

    @Column(name = "fileMd5")
    private String fileMd5;

    @Column(name = "filePath")
    private String filePath;

    @Column(name = "downloadState")
    private int downloadState;

    public int getDownloadState() {
        return downloadState;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getId() {
        return id;
    }

    /**
     * Two records are equal only when their model ids match and both version ids are non-null and
     * equal. File name, MD5, path and download state play no part.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Firmware)) {
            return false;
        }
        Firmware other = (Firmware) obj;
        if (other.modelId == modelId && other.versionId != null && other.versionId.equals(versionId)) {
            return true;
        }
        return false;
    }

    public int getModelId() {
        return modelId;
    }

    public String getVersionId() {
        return versionId;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setModelId(int modelId) {
        this.modelId = modelId;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    @Override
    public String toString() {
        // The text leaves out the MD5 and the download state.
        return "{id: " + id + ", fileName: " + fileName + ", modelId: " + modelId + ", modelName: " + modelName +
                ", versionName: " + versionName + ", versionId: " + versionId + ", filePath: " + filePath;
    }
}
