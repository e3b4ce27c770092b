/*
 * Describes a custom dialog's content area. Only the text can be set in code, through a setter
 * that returns this for chaining. The color and background fields are read-only here and stay null
 * on an instance built with new ContentParams().
 */
package com.valtelin.sdk.core.customdialog.model;

import android.graphics.drawable.Drawable;

/**
 * Text and background of a custom dialog's content area. Colors are strings such as "#FF8800"; a
 * background is taken from bgUrl, else bgColor, else bgDrawable.
 */
public class ContentParams {

    private String text;
    private String textColor;
    private String bgUrl;
    private String bgColor;
    /** Set in code only, never read from the server's JSON. */
    private transient Drawable bgDrawable;

    public String getText() {
        return text;
    }

    /**
     * Returning this lets the call sit inside DialogParams.setContentParams(new
     * ContentParams().setText(...)).
     */
    public ContentParams setText(String text) {
        this.text = text;
        return this;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getBgUrl() {
        return bgUrl;
    }

    public String getBgColor() {
        return bgColor;
    }

    public Drawable getBgDrawable() {
        return bgDrawable;
    }
}
