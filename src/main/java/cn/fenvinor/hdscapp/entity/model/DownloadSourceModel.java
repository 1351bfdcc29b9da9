/*
 * Wraps one entry of the source server's list for display. The constructor copies the server's
 * descriptive fields once, and after that only the two status flags can change, through their
 * setters, as the list finds a file on the phone or starts fetching it.
 */
package cn.fenvinor.hdscapp.entity.model;

/**
 * One picture or video of the source server's list, with whether its file is on the phone
 * (localFile) and whether it is downloading now.
 */
public class DownloadSourceModel {

    private String name;
    private String path;
    private String preview;
    private String md5;
    private int size;
    private String type;
    private String duration;
    private String pixel;
    private String desc;
    /**
     * False until setLocalFile(true) is called; nothing in this class looks at the phone's storage
     * itself.
     */
    private boolean localFile;
    private boolean downloading;

    /**
     * Copies each descriptive field from the server model. localFile and downloading are not taken
     * from it and start false.
     */
    public DownloadSourceModel(DownloadSourceServerModel server) {
        this.name = server.name;
        this.path = server.path;
        this.preview = server.preview;
        this.md5 = server.md5;
        this.size = server.size;
        this.type = server.type;
        this.duration = server.duration;
        this.pixel = server.pixel;
        this.desc = server.desc;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getPreview() {
        return preview;
    }

    public String getMd5() {
        return md5;
    }

    public int getSize() {
        return size;
    }

    public String getType() {
        return type;
    }

    public String getDuration() {
        return duration;
    }

    public String getPixel() {
        return pixel;
    }

    public String getDesc() {
        return desc;
    }

    public boolean isLocalFile() {
        return localFile;
    }

    public void setLocalFile(boolean localFile) {
        this.localFile = localFile;
    }

    public boolean isDownloading() {
        return downloading;
    }

    /**
     * Independent of localFile: nothing here stops both flags from being true at once.
     */
    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }
}
