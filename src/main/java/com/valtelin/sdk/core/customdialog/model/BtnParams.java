/*
 * Describes one button of a custom dialog: the text it shows, how it looks, and what a click
 * should do. Only text, action and link have setters, and each returns this so that calls chain.
 * The colors, background URL and drawable can only be read here.
 */
package com.valtelin.sdk.core.customdialog.model;

import android.graphics.drawable.Drawable;

/**
 * Text and background of a custom dialog's button. Colors are strings such as "#FF8800"; a
 * background is taken from bgUrl, else bgColor, else bgDrawable.
 */
public class BtnParams {

    /**
     * textColor, bgUrl and bgColor have no setter, so a button built in code with new BtnParams()
     * keeps them null.
     */
    private String text;
    private String textColor;
    private String bgUrl;
    private String bgColor;
    /** Set in code only, never read from the server's JSON. */
    private transient Drawable bgDrawable;

    /** What a click does: "openWebview", "openBrowser", "exit" or "close". */
    private String action;
    /** The link opened by "openWebview" or "openBrowser". */
    private String link;

    public String getText() {
        return text;
    }

    public BtnParams setText(String text) {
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

    public String getAction() {
        return action;
    }

    /**
     * The string is stored as given, and nothing here checks it against the listed action names.
     * Example: new BtnParams().setText("OK").setAction("close") builds a closing button in one
     * expression.
     */
    public BtnParams setAction(String action) {
        this.action = action;
        return this;
    }

    public String getLink() {
        return link;
    }

    /**
     * A link is stored whatever the action is, and this class does not tie the two together.
     */
    public BtnParams setLink(String link) {
        this.link = link;
        return this;
    }
}
