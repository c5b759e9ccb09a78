/*
 * Read-only camera type with an id, a name and an icon URL. The static check lets callers test a
 * type id without an instance.
 */
package com.hs.jiaobei.model;

/**
 * 摄像头类型
 */
public class LookmeTypeModel {
    /**
     * 授课班级类型的id
     */
    public static final String TYPE_ID_GIVE_LESSONS_CLAZZ = "1";

    private String id;
    private String name;
    private String imageUrl;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isGiveLessonsClazz() {
        return isGiveLessonsClazz(id);
    }

    /**
     * 是否为授课班级类型（需按班级查看）
     */
    public static boolean isGiveLessonsClazz(String typeId) {
        // Calling equals on the constant makes a null typeId return false instead of throwing.
        return TYPE_ID_GIVE_LESSONS_CLAZZ.equals(typeId);
    }
}
