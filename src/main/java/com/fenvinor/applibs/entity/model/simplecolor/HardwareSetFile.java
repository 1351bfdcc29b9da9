package com.fenvinor.applibs.entity.model.simplecolor;

/**
 * One scan (hardware setting) file of a single-colour card: its label (tag), the FPGA and no-FPGA
 * variants of the .hds file, the module type it is meant for (extra), its file id and index as the
 * card knows them, the settings read from the file, and where it comes from: built into the app
 * (LOCAL), downloaded for every user (COMMON) or made by the user in smart setting (USER).
 */
public class HardwareSetFile {

    public enum Type {
        LOCAL,
        COMMON,
        USER
    }

    private String tag;
    private String fileFPGAPath;
    private String fileNoFPGAPath;
    private String img;
    private String extra;
    private String fileId;
    private String fileIndex;
    private int[] fileInfo;
    private Type fromType;
    private String groupName = "";
    private String enGroupName = "";
    private boolean defaultValue;

    public HardwareSetFile(String tag, String fileFPGAPath, String fileNoFPGAPath, String img, String extra,
                           String fileId, String fileIndex, int[] fileInfo, Type fromType) {
        this.tag = tag;
        this.fileFPGAPath = fileFPGAPath;
        this.fileNoFPGAPath = fileNoFPGAPath;
        this.img = img;
        this.extra = extra;
        this.fileId = fileId;
        this.fileIndex = fileIndex;
        this.fileInfo = fileInfo;
        this.fromType = fromType;
    }

    public String getTag() {
        return tag;
    }

    public String getFileFPGAPath() {
        return fileFPGAPath;
    }

    public String getFileNoFPGAPath() {
        return fileNoFPGAPath;
    }

    public String getExtra() {
        return extra;
    }

    public String getFileId() {
        return fileId;
    }

    public String getFileIndex() {
        return fileIndex;
    }

    public Type getFromType() {
        return fromType;
    }

    public void setFromType(Type fromType) {
        this.fromType = fromType;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getEnGroupName() {
        return enGroupName;
    }

    public void setEnGroupName(String enGroupName) {
        this.enGroupName = enGroupName;
    }

    public boolean isDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(boolean defaultValue) {
        this.defaultValue = defaultValue;
    }
}
