/*
 * Holds one row of the fan-task reward claim history, parsed from a JSON object with upper-case
 * keys. The display fields hold text ready to show, and rewardType keeps the numeric code next to
 * its display form. Missing keys give empty strings and 0 through optString and optInt.
 */
package com.lanrato.riversdk.core.facebook.social.model;

import org.json.JSONObject;

/**
 * 该实体主要用于FB中 Fans任务板块中领取奖励记录列表展示
 */
public class RewardRecordItem {
    private String date;
    private String name;
    private String rewardTypeDisplay;
    private String stateDisplay;
    private int rewardType;

    /**
     * The JSON is read once here; the setters below change only this object, never the source
     * JSON.
     */
    public RewardRecordItem(JSONObject json) {
        this.date = json.optString("DATE");
        this.name = json.optString("NAME");
        this.rewardTypeDisplay = json.optString("REWARD_TYPE_DISPLAY");
        this.stateDisplay = json.optString("STATE_DISPLAY");
        // REWARD_TYPE is the numeric partner of REWARD_TYPE_DISPLAY. A value that cannot be read
        // as a number also gives 0.
        this.rewardType = json.optInt("REWARD_TYPE");
    }


    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRewardTypeDisplay() {
        return rewardTypeDisplay;
    }

    public void setRewardTypeDisplay(String rewardTypeDisplay) {
        this.rewardTypeDisplay = rewardTypeDisplay;
    }

    public String getStateDisplay() {
        return stateDisplay;
    }

    public void setStateDisplay(String stateDisplay) {
        this.stateDisplay = stateDisplay;
    }


    public int getRewardType() {
        return rewardType;
    }

    public void setRewardType(int rewardType) {
        this.rewardType = rewardType;
    }


    @Override
    public String toString() {
        return "RewardRecordItem{" +
                "date='" + date + '\'' +
                ", name='" + name + '\'' +
                ", rewardTypeDisplay='" + rewardTypeDisplay + '\'' +
                ", stateDisplay='" + stateDisplay + '\'' +
                ", rewardType=" + rewardType +
                '}';
    }
}
