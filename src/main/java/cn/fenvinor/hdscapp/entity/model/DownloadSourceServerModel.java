/*
 * Public-field record of one downloadable resource: name, type, path, size, duration, pixel, md5,
 * description and preview.
 */
package cn.fenvinor.hdscapp.entity.model;

public class DownloadSourceServerModel {

    public String duration;
    public String pixel;
    public String path;
    public int size;
    public String type;
    public String md5;
    public String desc;
    public String name;
    public String preview;


}
