/*
 * Holds the social page setup parsed from a JSON object: the fan page, invite and notice texts, an
 * accepted-invite total, and share statuses for Facebook and LINE. Counts and statuses come from
 * optInt, so a missing key reads as 0, which matches neither status constant below.
 */
package com.lanrato.riversdk.core.facebook.social.model;

import org.json.JSONObject;

public class SocialInfo {
    /**
     * Here 1 is GET and 2 is GOT, the reverse of RewardItem.RewardState, so values from the two
     * sets cannot be swapped for each other.
     */
    public static final int GET_STATE = 1;
    public static final int GOT_STATE = 2;
    private String fansPage;
    private String inviteTitle;
    private String inviteMessage;
    private String noticeTitle;
    private String noticeMessage;
    private int acceptNum;

    private int fbShareStatus;
    private int lineShareStatus;

    public SocialInfo(JSONObject json) {
        this.fansPage = json.optString("FANS_PAGE");
        this.inviteTitle = json.optString("INVITE_TITLE");
        this.inviteMessage = json.optString("INVITE_MESSAGE");
        this.noticeTitle = json.optString("NOTICE_TITLE");
        this.noticeMessage = json.optString("NOTICE_MESSAGE");
        this.acceptNum = json.optInt("ACCEPT_TOTAL");
        this.fbShareStatus = json.optInt("FACEBOOK_SHARE_STATUS");
        this.lineShareStatus = json.optInt("LINE_SHARE_STATUS");
    }

    public int getAcceptNum() {
        return acceptNum;
    }

    public void setAcceptNum(int acceptNum) {
        this.acceptNum = acceptNum;
    }

    public String getFansPage() {
        return fansPage;
    }

    public String getInviteTitle() {
        return inviteTitle;
    }

    public String getInviteMessage() {
        return inviteMessage;
    }

    public String getNoticeTitle() {
        return noticeTitle;
    }

    public String getNoticeMessage() {
        return noticeMessage;
    }

    public int getFbShareStatus() {
        return fbShareStatus;
    }

    /**
     * Updating a share status here changes only this in-memory copy.
     */
    public void setFBShareStatus(int fbShareStatus) {
        this.fbShareStatus = fbShareStatus;
    }

    public int getLineShareStatus() {
        return lineShareStatus;
    }

    public void setLineShareStatus(int lineShareStatus) {
        this.lineShareStatus = lineShareStatus;
    }

    @Override
    public String toString() {
        return "ShareContent [fansPage=" + fansPage + ", inviteTitle=" + inviteTitle + ", inviteMessage=" + inviteMessage
                + ", noticeTitle=" + noticeTitle + ", noticeMessage=" + noticeMessage + ", acceptNum=" + acceptNum + "]";
    }

}
