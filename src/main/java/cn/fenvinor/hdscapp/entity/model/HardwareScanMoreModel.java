/*
 * Bean for one hardware file entry in a list: file index, id and name, extra info, two paths, a
 * selected flag, a Type, and the entry's index and group size. Fields are set through plain
 * setters, and toString renders most of them, leaving out file index and file id.
 */
package cn.fenvinor.hdscapp.entity.model;

public class HardwareScanMoreModel extends RecyclerViewDataModel {

    /**
     * Three kinds an entry can be tagged with; mType is null until setType runs.
     */
    public enum Type {
        COMMON, USER, LOCAL
    }

    private int mGroupSize;
    private int mIndexOfGroup;
    private String mFileIndex;
    private String mFileId;
    private String mFileName;
    /**
     * Extra info and the FPGA path start as empty strings, so their getters return empty rather
     * than null until set; the no-FPGA path, id, index and name start null.
     */
    private String mExtraInfo = "";
    private String mFileFPGAPath = "";
    private String mFileNoFPGAPath;
    private boolean mSelectedState;
    private Type mType;

    /**
     * Assigns the FPGA path the same empty string the field initializer already gave it, so the
     * result is unchanged.
     */
    public HardwareScanMoreModel() {
        this.mFileFPGAPath = "";
    }

    public String getExtraInfo() {
        return mExtraInfo;
    }

    public String getFileFPGAPath() {
        return mFileFPGAPath;
    }

    public String getFileId() {
        return mFileId;
    }

    public String getFileIndex() {
        return mFileIndex;
    }

    public String getFileName() {
        return mFileName;
    }

    public String getFileNoFPGAPath() {
        return mFileNoFPGAPath;
    }

    public int getGroupSize() {
        return mGroupSize;
    }

    public int getIndexOfGroup() {
        return mIndexOfGroup;
    }

    public Type getType() {
        return mType;
    }

    public boolean isSelectedState() {
        return mSelectedState;
    }

    public void setExtraInfo(String extraInfo) {
        mExtraInfo = extraInfo;
    }

    public void setFileFPGAPath(String fileFPGAPath) {
        mFileFPGAPath = fileFPGAPath;
    }

    public void setFileId(String fileId) {
        mFileId = fileId;
    }

    public void setFileIndex(String fileIndex) {
        mFileIndex = fileIndex;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    public void setFileNoFPGAPath(String fileNoFPGAPath) {
        mFileNoFPGAPath = fileNoFPGAPath;
    }

    public void setGroupSize(int groupSize) {
        mGroupSize = groupSize;
    }

    public void setIndexOfGroup(int indexOfGroup) {
        mIndexOfGroup = indexOfGroup;
    }

    public void setSelectedState(boolean selectedState) {
        mSelectedState = selectedState;
    }

    public void setType(Type type) {
        mType = type;
    }

    /**
     * Lists group size, index, name, extra info, both paths, selection and type; file index and
     * file id are not included.
     */
    @Override
    public String toString() {
        return "HardwareScanMoreModel{" +
                "mGroupSize=" + mGroupSize +
                ", mIndexOfGroup=" + mIndexOfGroup +
                ", mFileName='" + mFileName + '\'' +
                ", mExtraInfo='" + mExtraInfo + '\'' +
                ", mFileFPGAPath='" + mFileFPGAPath + '\'' +
                ", mFileNoFPGAPath='" + mFileNoFPGAPath + '\'' +
                ", mSelectedState=" + mSelectedState +
                ", mType=" + mType +
                '}';
    }
}
