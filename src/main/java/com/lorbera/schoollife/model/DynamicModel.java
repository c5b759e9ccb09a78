/*
 * A collection record that wraps the collected CircleDetailModel post in dynamic.
 */
package com.lorbera.schoollife.model;

/**
 * 收藏记录，包含被收藏的动态
 */
public class DynamicModel {
    private CircleDetailModel dynamic;

    public CircleDetailModel getDynamic() {
        return dynamic;
    }
}
