/*
 * Mutable holder for share data, whose public fields callers set directly or through constructors
 * that fill growing subsets of them. Text fields start as empty strings, so unset text reads as ""
 * rather than null, while imageUri and extra start as null and the image sizes start at -1.
 */
package com.valtelin.sdk.constants3;

/**
 * 分享内容数据类
 */
public class ShareContent {
    // 分享标题
    public String title = "";

    // 分享描述
    public String description = "";

    // 图片URL
    public String imageUrl = "";

    // 分享链接
    public String contentUrl = "";

    // 图片Uri
    public android.net.Uri imageUri;

    // 图片宽度
    public int imageWidth = -1;

    // 图片高度
    public int imageHeight = -1;

    // 额外数据
    public Object extra;

    public ShareContent() {
    }

    /**
     * Only title and contentUrl are set here; description and imageUrl keep their empty-string
     * defaults.
     */
    public ShareContent(String title, String contentUrl) {
        this.title = title;
        this.contentUrl = contentUrl;
    }

    public ShareContent(String title, String description, String imageUrl, String contentUrl) {
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
        this.contentUrl = contentUrl;
    }

    public ShareContent(String title, String description, String imageUrl, String contentUrl, android.net.Uri imageUri) {
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
        this.contentUrl = contentUrl;
        this.imageUri = imageUri;
    }

    @Override
    public String toString() {
        // Prints only the four text fields; imageUri, imageWidth, imageHeight and extra are left
        // out of the result.
        return "ShareContent{" +
                "title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", contentUrl='" + contentUrl + '\'' +
                '}';
    }
}
