/*
 * Holds one fan-task reward parsed from a server JSON object; its REWARD_STATE is compared against
 * the nested RewardState constants. Missing keys fall back to 0 from optInt and an empty string
 * from optString, so an absent state reads as NONE.
 */
package com.lanrato.riversdk.core.facebook.social.model;

import org.json.JSONObject;

/**
 * 该实体主要用于FB中 Fans任务板块中任务奖励的展示
 */
public class RewardItem {

    private int id;       //目标id
    private String name;     //目标描述
    private int targetCount; //任务目标数
    private int rewardState; //奖励领取状态 0未达到不允许领取，1已领取，2可领取
    private String rewardText; //任务奖励在界面展示的文字

    public RewardItem(JSONObject json) {
        this.id = json.optInt("ID");
        this.name = json.optString("NAME");
        this.targetCount = json.optInt("TARGET");
        this.rewardState = json.optInt("REWARD_STATE");
        // This is display text from the server, kept apart from the numeric state.
        this.rewardText = json.optString("REWARD_STATE_DISPLAY");
    }

    public String getRewardText() {
        return rewardText;
    }

    public int getRewardState() {
        return rewardState;
    }

    /**
     * Changes only this object, for example moving the state from 2 to 1, without parsing the JSON
     * again.
     */
    public void setRewardState(int rewardState) {
        this.rewardState = rewardState;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getTargetCount() {
        return targetCount;
    }

    @Override
    public String toString() {
        return "RewardItem{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", targetCount=" + targetCount +
                ", rewardState=" + rewardState +
                ", rewardText='" + rewardText + '\'' +
                '}';
    }

    public final class RewardState{
        public static final int NONE = 0;//未达到不允许领取
        public static final int GOT = 1;//已领取
        public static final int GET = 2;//可领取
    }
}
