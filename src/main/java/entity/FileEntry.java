package entity;

/**
 * One module file listed in the assets' ss_files/contents.json: its file name and shown name.
 */
public class FileEntry {
    private String file;
    private String name;

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
