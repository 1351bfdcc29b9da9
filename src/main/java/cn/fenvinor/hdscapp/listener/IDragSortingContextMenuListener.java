/*
 * Receives the delete and copy choices from a drag-sorting item's context menu, each with the
 * ImageDragSortingModel it applies to.
 */
package cn.fenvinor.hdscapp.listener;

import cn.fenvinor.hdscapp.entity.model.ImageDragSortingModel;

public interface IDragSortingContextMenuListener {

    void onDeleteNodeClick(ImageDragSortingModel imageDragSortingModel);

    void onCopyNodeClick(ImageDragSortingModel imageDragSortingModel);
}
