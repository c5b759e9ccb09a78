/*
 * Marks a list row as either a title or an item, and holds the title text for title rows.
 */
package com.hs.jiaobei.model;

public class LookmeHomeItemType {
    //前台 Listview 作为父容器，需要根据这个字段，来设置两种类型子View的样式
    //分别是TYPE_TITLE和TYPE_ITEM
    public static final int TYPE_TITLE = 0;
    /**
     * _itemType is a plain int, so a new object reads as TYPE_TITLE (0) until set_itemType is
     * called.
     */
    public static final int TYPE_ITEM = 1;

    //条目类型，TYPE_TITLE或TYPE_ITEM
    protected int _itemType;

    //标题类目的名字
    protected String _titleName;

    public int get_itemType() {
        return _itemType;
    }

    public void set_itemType(int _itemType) {
        this._itemType = _itemType;
    }

    public String get_titleName() {
        return _titleName;
    }

    public void set_titleName(String _titleName) {
        this._titleName = _titleName;
    }
}
