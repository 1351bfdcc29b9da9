package cn.fenvinor.hdscapp.entity.event;

import cn.fenvinor.hdscapp.entity.model.DownloadSourceModel;

/**
 * Posted when a source picture or video has finished downloading (success) or failed (error).
 */
public class SourceFileDownloadEvent {
    public DownloadSourceModel sourceModel;
    public boolean success;
    public boolean error;
}
