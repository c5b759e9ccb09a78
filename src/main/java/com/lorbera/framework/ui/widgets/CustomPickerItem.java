/*
 * Option holder for the pickers: id and name are fixed by the constructor, tag carries extra data,
 * and items holds second-level options for Custom2Pickers, where null means there are none.
 */
package com.lorbera.framework.ui.widgets;

import java.util.List;

/**
 * 选择器的选项：id、显示名，tag 携带附加信息（如年级id），items 为二级选项
 */
public class CustomPickerItem {

    public String id;
    private String name;
    private String tag;
    private List<CustomPickerItem> items;

    public CustomPickerItem(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public List<CustomPickerItem> getItems() {
        return items;
    }

    public void setItems(List<CustomPickerItem> items) {
        this.items = items;
    }
}
