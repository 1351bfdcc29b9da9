/*
 * Holds a video element's source path, aspect-ratio flag, duration, preview and cache paths,
 * resolution and a resource id, and reads and writes them as XML attributes after the Node base
 * does its own. Loading gives every absent attribute a default. Saving leaves out null strings and
 * zero resolution values, which then reload as those same defaults, so a save and reload gives
 * back the same values.
 */
package com.galtedex.fullcolorprogram.model;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class Video extends Node {

    public final static String TAG = "Video";

    private String filePath;// 文件路径

    private boolean keepAspectRadio = false;// 是否保持比例显示
    /**
     * Defaults to 0 when the attribute is absent on load, and is always written on save.
     */
    private int duration;

    private String imagePreview;// 图片预览
    private String videoPreview;// 视频预览

    private String localCache; // 本地缓存路径

    /**
     * A value of 0 is not written by onSave and is what onElementStart yields when the attribute
     * is absent, so 0 is the "no resolution" value in both directions.
     */
    private int resolutionWidth;
    private int resolutionHeight;
    private int webResId; // web视频资源Id

    public Video() {
        super("Video");
    }

    public int getDuration() {
        return duration;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getImagePreview() {
        return imagePreview;
    }

    public String getLocalCache() {
        return localCache;
    }

    public int getResolutionHeight() {
        return resolutionHeight;
    }

    public int getResolutionWidth() {
        return resolutionWidth;
    }

    public String getVideoPreview() {
        return videoPreview;
    }

    public int getWebResId() {
        return webResId;
    }

    public boolean isKeepAspectRadio() {
        return keepAspectRadio;
    }

    @Override
    protected void onElementStart(XmlPullParser parser) {
        super.onElementStart(parser);
        filePath = parser.getAttributeValue(null, "filePath");
        keepAspectRadio = Boolean.parseBoolean(parser.getAttributeValue(null, "keepAspectRadio"));

        String durationStr = parser.getAttributeValue(null, "duration");
        // For example, duration="12" sets 12, and no duration attribute sets 0.
        this.duration = durationStr == null ? 0 : Integer.parseInt(durationStr);

        imagePreview = parser.getAttributeValue(null, "imagePreview");
        videoPreview = parser.getAttributeValue(null, "videoPreview");
        localCache = parser.getAttributeValue(null, "localCache");

        String resolutionWidthStr = parser.getAttributeValue(null, "resolutionWidth");
        this.resolutionWidth = resolutionWidthStr != null ? Integer.parseInt(resolutionWidthStr) : 0;

        String resolutionHeightStr = parser.getAttributeValue(null, "resolutionHeight");
        this.resolutionHeight = resolutionHeightStr != null ? Integer.parseInt(resolutionHeightStr) : 0;

        String webResIdStr = parser.getAttributeValue(null, "webResId");
        this.webResId = webResIdStr != null ? Integer.parseInt(webResIdStr) : 0;

        parser.getAttributeValue(null, "playTimes");// 读取但不使用
    }

    @Override
    protected void onSave(XmlSerializer serializer) throws IOException {
        super.onSave(serializer);
        // Left out when null, like the preview and cache paths.
        if (filePath != null) {
            serializer.attribute(null, "filePath", filePath);
        }

        serializer.attribute(null, "keepAspectRadio", Boolean.toString(keepAspectRadio));

        serializer.attribute(null, "duration", Integer.toString(duration));
        if (imagePreview != null) {
            serializer.attribute(null, "imagePreview", imagePreview);
        }

        if (videoPreview != null) {
            serializer.attribute(null, "videoPreview", videoPreview);
        }

        if (localCache != null) {
            serializer.attribute(null, "localCache", localCache);
        }

        // A width of 0 is skipped; on reload the missing attribute parses back to 0, so the value
        // comes back unchanged.
        if (resolutionWidth != 0) {
            serializer.attribute(null, "resolutionWidth", String.valueOf(resolutionWidth));
        }

        if (resolutionHeight != 0) {
            serializer.attribute(null, "resolutionHeight", String.valueOf(resolutionHeight));
        }

        // Written even when 0, unlike the resolution, and read back with the same 0 default.
        serializer.attribute(null, "webResId", String.valueOf(webResId));
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setImagePreview(String imagePreview) {
        this.imagePreview = imagePreview;
    }

    public void setKeepAspectRadio(boolean keepAspectRadio) {
        this.keepAspectRadio = keepAspectRadio;
    }

    public void setLocalCache(String localCache) {
        this.localCache = localCache;
    }

    public void setResolutionHeight(int resolutionHeight) {
        this.resolutionHeight = resolutionHeight;
    }

    public void setResolutionWidth(int resolutionWidth) {
        this.resolutionWidth = resolutionWidth;
    }

    public void setVideoPreview(String videoPreview) {
        this.videoPreview = videoPreview;
    }

    public void setWebResId(int webResId) {
        this.webResId = webResId;
    }
}
