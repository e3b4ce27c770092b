/*
 * Fixed description of a link to share, read from the TITLE, LINK, THUMB and DESCRIPTION keys of a
 * JSON object. Each missing key becomes an empty string.
 */
package com.valtelin.sdk.model2;

import org.json.JSONObject;

public class ShareLink {
    private String title;
    private String link;
    private String thumb;
    private String description;

    public ShareLink(JSONObject jsonObject) {
        title = jsonObject.optString("TITLE");
        link = jsonObject.optString("LINK");
        thumb = jsonObject.optString("THUMB");
        description = jsonObject.optString("DESCRIPTION");
    }

    public String getDescription() {
        return description;
    }

    public String getLink() {
        return link;
    }

    public String getThumb() {
        return thumb;
    }

    public String getTitle() {
        return title;
    }
}
