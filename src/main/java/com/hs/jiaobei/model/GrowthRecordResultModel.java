/*
 * Groups three lists of GrowthRecordModel readings, one each for temperature, height and weight,
 * behind plain getters and setters.
 */
package com.hs.jiaobei.model;

import java.util.List;

public class GrowthRecordResultModel {
    private List<GrowthRecordModel> temperatureList;
    private List<GrowthRecordModel> heightList;
    private List<GrowthRecordModel> weightList;

    /**
     * Returns the stored list itself, not a copy, so a caller's changes show up here. The other
     * two lists work the same way, and a list never set is null.
     */
    public List<GrowthRecordModel> getTemperatureList() {
        return temperatureList;
    }

    public void setTemperatureList(List<GrowthRecordModel> temperatureList) {
        this.temperatureList = temperatureList;
    }

    public List<GrowthRecordModel> getHeightList() {
        return heightList;
    }

    public void setHeightList(List<GrowthRecordModel> heightList) {
        this.heightList = heightList;
    }

    public List<GrowthRecordModel> getWeightList() {
        return weightList;
    }

    public void setWeightList(List<GrowthRecordModel> weightList) {
        this.weightList = weightList;
    }
}
