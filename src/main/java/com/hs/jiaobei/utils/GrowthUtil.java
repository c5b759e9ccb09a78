/*
 * Checks whether a temperature, height or weight reading lies inside fixed bounds, and maps the
 * three type codes to a hint string resource, an example string resource, a unit and a display
 * name. The TYPE_ constants choose the branch in every switch. An unknown code falls back to the
 * weight values in the lookup methods, but makes isNormalArguments return false for a nonzero
 * reading.
 */
package com.hs.jiaobei.utils;

import com.hs.jiaobei.R;

/**
 * 体温、身高、体重数值是否正常的判断类
 *
 */
public class GrowthUtil {

    public static final int TYPE_HEAT = 1;
    public static final int TYPE_HEIGHT = 2;
    public static final int TYPE_WEIGHT = 3;

    /**
     * Each bound is exclusive because the checks use strict comparisons, so exactly 30 or 50
     * degrees counts as abnormal while 30.1 passes.
     */
    private static float MIN_TEMPERATURE = 30;
    private static float MAX_TEMPERATURE = 50;
    private static float MIN_HEIGHT = 10;
    private static float MAX_HEIGHT = 200;
    private static float MIN_WEIGHT = 5;
    private static float MAX_WEIGHT = 60;

    /**
     * 判断是否正常的体温
     *
     */
    public static boolean isNormalTemperature(float temperature) {
        return temperature > MIN_TEMPERATURE && temperature < MAX_TEMPERATURE;
    }

    /**
     * 判断是否正常的身高
     *
     */
    public static boolean isNormalHeight( float height) {
        return height > MIN_HEIGHT && height < MAX_HEIGHT;
    }

    /**
     * 判断是否正常的体重
     *
     */
    public static boolean isNormalWeight( float weight) {
        return weight > MIN_WEIGHT && weight < MAX_WEIGHT;
    }

    /**
     * 判断是否正常的参数值
     */
    public static boolean isNormalArguments(int type, Float argument) {
        // A null or zero reading counts as normal, so an unfilled field passes. For example, a
        // weight of 0 returns true here even though isNormalWeight(0) would return false. The null
        // test runs first, so the unboxing in the zero test never sees null.
        if(argument == null || argument == 0){
            return true;
        }
        switch (type) {
            case TYPE_HEAT:
                // 体温处理
                return isNormalTemperature(argument);
            case TYPE_HEIGHT:
                // 身高处理
                return isNormalHeight(argument);
            case TYPE_WEIGHT:
                // 体重处理
                return isNormalWeight(argument);
        }
        // This is reached only for a type code other than the three constants, and the reading is
        // then treated as abnormal.
        return false;
    }

    /**
     * Returns a string resource id for the input hint, and any unrecognized type gets the weight
     * hint.
     */
    public static int getEditHintTxt(int type) {
        switch (type) {
            case TYPE_HEAT:
                return R.string.growth_edit_hint_heat;
            case TYPE_HEIGHT:
                return R.string.growth_edit_hint_height;
            case TYPE_WEIGHT:
                return R.string.growth_edit_hint_weight;
            default:
                return R.string.growth_edit_hint_weight;
        }
    }

    public static int getExampleTxt(int type) {
        switch (type) {
            case TYPE_HEAT:
                return R.string.growth_example_heat;
            case TYPE_HEIGHT:
                return R.string.growth_example_height;
            case TYPE_WEIGHT:
                return R.string.growth_example_weight;
            default:
                return R.string.growth_example_weight;
        }
    }


    /**
     * Returns the unit suffix for display. Unknown types fall back to kilograms, matching the
     * other lookups.
     */
    public static String getTypeUnit(int type){
        switch (type) {
            case TYPE_HEAT:
                return "°C";
            case TYPE_HEIGHT:
                return "cm";
            case TYPE_WEIGHT:
                return "kg";
            default:
                return "kg";
        }
    }
    public static String getTypeName(int type){
        switch (type) {
            case TYPE_HEAT:
                return "体温";
            case TYPE_HEIGHT:
                return "身高";
            case TYPE_WEIGHT:
                return "体重";
            default:
                return "体重";
        }
    }
}
