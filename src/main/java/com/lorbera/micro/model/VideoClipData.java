package com.lorbera.micro.model;

/**
 * 类描述：视频剪辑的时候需要统计一些数据，进行承载
 */
public class VideoClipData {
    /**
     * All fields are public and unchecked. A fresh instance is an uncut, unhidden clip with zero
     * times and width.
     */
    public int startTime = 0;//剪辑的开始时间
    public int endTime = 0;//剪辑的结束时间
    public int time = 0;//这次保存后的时长
    public String imagePath;//缩略图的路径
    public int width;//保存后的宽度
    public boolean isCut;//是否切过
    public boolean inScreenShowImage;//是否在屏幕中展示中间缩略图
    public static final int HIDDEN_TYPE_NO = 0;//未隐藏
    public static final int HIDDEN_TYPE_ALL = 1;//全部隐藏
    public static final int HIDDEN_TYPE_LEFT = 2;//左侧隐藏
    public static final int HIDDEN_TYPE_RIGHT = 3;//右侧隐藏
    /**
     * Only the four HIDDEN_TYPE values above are meaningful.
     */
    public int hiddenType = HIDDEN_TYPE_NO;//隐藏的类型 0 未隐藏 1 全部隐藏 2 左侧隐藏 3 右侧隐藏
    public int hiddenSplitPosition = 0;//隐藏的分割线的位置
}
