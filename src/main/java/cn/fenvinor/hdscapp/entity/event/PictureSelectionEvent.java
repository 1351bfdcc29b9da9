package cn.fenvinor.hdscapp.entity.event;

import java.util.List;

import cn.fenvinor.hdscapp.entity.model.PictureSelectionModel;

/**
 * The pictures chosen in a picker. tag is the value the opening page passed as "tag", so each
 * page takes only its own result.
 */
public class PictureSelectionEvent {
    public final int tag;
    public final List<PictureSelectionModel> selectedModels;

    public PictureSelectionEvent(int tag, List<PictureSelectionModel> selectedModels) {
        this.tag = tag;
        this.selectedModels = selectedModels;
    }
}
