/*
 * Share payload parsed from a JSON object and read by the presenter's Facebook and LINE share
 * methods, with no setters. Missing keys become empty strings. The LINE path uses only the
 * description and the link.
 */
package com.lanrato.riversdk.core.facebook.social.model;

import org.json.JSONObject;

public class ShareContent {
    private String title;
    private String link;
    private String thumb;
    private String description;

    public ShareContent(JSONObject json) {
        this.title = json.optString("TITLE");
        this.link = json.optString("LINK");
        this.thumb = json.optString("THUMB");
        this.description = json.optString("DESCRIPTION");
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getThumb() {
        return thumb;
    }

    public String getDescription() {
        return description;
    }
}
