package com.fenvinor.applibs.entity.model;

/**
 * Posted on the EventBus while a font downloads: progress (0-100) as it goes, then success or
 * error (with errMsg) once it ends. model is the list's own object for that font.
 */
public class FontDownloadEvent {
    public FontTypefaceModel model;
    public int progress;
    public boolean success;
    public boolean error;
    public String errMsg;
}
