package listener;

import cn.fenvinor.hdscapp.entity.model.ImageDragSortingModel;

/**
 * Context menu actions on one picture of an image area's list: copy it or delete it.
 */
public interface ImageItemListener {

    void onItemCopy(ImageDragSortingModel model);

    void onItemDelete(ImageDragSortingModel model);
}
