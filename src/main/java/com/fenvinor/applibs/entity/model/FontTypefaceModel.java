package com.fenvinor.applibs.entity.model;

import android.graphics.Typeface;

/**
 * One font of the font list: its name and file, whether it is on the phone (localFont) or only
 * listed by the font server, whether the user manages it (downloads it), and its loaded face.
 * downloading, progress and selectState are screen state kept on the same object.
 */
public class FontTypefaceModel {

    private String fontName;
    private String fontPath;
    private String prePath;
    private boolean localFont;
    private boolean manage;
    private Typeface typeface;
    private boolean downloading;
    private int progress;
    private boolean selectState;

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public String getFontPath() {
        return fontPath;
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }

    public String getPrePath() {
        return prePath;
    }

    public void setPrePath(String prePath) {
        this.prePath = prePath;
    }

    public boolean isLocalFont() {
        return localFont;
    }

    public void setLocalFont(boolean localFont) {
        this.localFont = localFont;
    }

    public boolean isManage() {
        return manage;
    }

    public void setManage(boolean manage) {
        this.manage = manage;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isSelectState() {
        return selectState;
    }

    public void setSelectState(boolean selectState) {
        this.selectState = selectState;
    }
}
