/*
 * Base class that gives each RecyclerView row model an ItemType, so one list can hold several
 * kinds of rows.
 */
package cn.fenvinor.hdscapp.entity.model;

import cn.fenvinor.hdscapp.entity.enumeration.ItemType;

/**
 * des  当RecyclerView 集合中需要使用多种item类型时，作为Model的基类
 */
public class RecyclerViewDataModel {
    /**
     * Stays null until setItemType is called; neither ProgramSwitchModel nor SectionModel sets it
     * in a constructor.
     */
    protected ItemType mItemType;

    public ItemType getItemType() {
        return mItemType;
    }

    public void setItemType(ItemType itemType) {
        mItemType = itemType;
    }
}
