/*
 * Serializable record of one menu entry's settings, all kept as strings except a map of names per
 * language key. Each value can be reached both as a public field and through a getter and setter
 * pair that read and write that same field, so each path sees the other's changes. Nothing is
 * parsed, checked or defaulted here, so any numeric, flag or state meaning in these strings is
 * left to the code that reads them.
 */
package com.valtelin.sdk.core.floatview.model;

import java.io.Serializable;
import java.util.Map;

public class MenuFunctionInfo implements Serializable {
    /**
     * These fields are public and mutable, so callers may assign them directly without the
     * setters, and all of them start as null.
     */
    public String ID;
    public String ACTIVITY_ID;
    public String GAME_ID;
    public String FUNCTION_CONFIG_ID;
    public String FUNCTION_TYPE;
    public String FUNCTION_NAME;
    public String FORWARD_LINK;
    public String IOS_STATE;
    public String ANDROID_STATE;
    public String FUNCTION_ICON;

    /**
     * Values such as the level limit and the red-point time are held as strings like the rest, so
     * a reader has to convert them before comparing them as numbers.
     */
    public String FUNCTION_OPEN;
    public String ROLE_LEVEL_LIMIT;
    public String SHOW_RED_POINT;
    public String SHOW_RED_TIME;
    public String HAS_RED_POINT;

    /**
     * The setter stores the caller's map reference, so later changes to that map show up here.
     * Serializing this object also needs the map implementation itself to be serializable.
     */
    public String FUNCTION_LANG_NAME_CHOOSE;
    public Map<String,String> FUNCTION_LANG_NAME;

    public String getACTIVITY_ID() {
        return ACTIVITY_ID;
    }

    public String getANDROID_STATE() {
        return ANDROID_STATE;
    }

    public String getFORWARD_LINK() {
        return FORWARD_LINK;
    }

    public String getFUNCTION_CONFIG_ID() {
        return FUNCTION_CONFIG_ID;
    }

    public String getFUNCTION_ICON() {
        return FUNCTION_ICON;
    }

    /**
     * Returns the stored map itself, so edits made through the result change this object.
     */
    public Map<String, String> getFUNCTION_LANG_NAME() {
        return FUNCTION_LANG_NAME;
    }

    public String getFUNCTION_LANG_NAME_CHOOSE() {
        return FUNCTION_LANG_NAME_CHOOSE;
    }

    public String getFUNCTION_NAME() {
        return FUNCTION_NAME;
    }

    public String getFUNCTION_OPEN() {
        return FUNCTION_OPEN;
    }

    public String getFUNCTION_TYPE() {
        return FUNCTION_TYPE;
    }

    public String getGAME_ID() {
        return GAME_ID;
    }

    public String getHAS_RED_POINT() {
        return HAS_RED_POINT;
    }

    public String getID() {
        return ID;
    }

    public String getIOS_STATE() {
        return IOS_STATE;
    }

    public String getROLE_LEVEL_LIMIT() {
        return ROLE_LEVEL_LIMIT;
    }

    public String getSHOW_RED_POINT() {
        return SHOW_RED_POINT;
    }

    public String getSHOW_RED_TIME() {
        return SHOW_RED_TIME;
    }

    /**
     * Each setter assigns only its own field and returns nothing, so setter calls cannot be
     * chained.
     */
    public void setACTIVITY_ID(String ACTIVITY_ID) {
        this.ACTIVITY_ID = ACTIVITY_ID;
    }

    public void setANDROID_STATE(String ANDROID_STATE) {
        this.ANDROID_STATE = ANDROID_STATE;
    }

    public void setFORWARD_LINK(String FORWARD_LINK) {
        this.FORWARD_LINK = FORWARD_LINK;
    }

    public void setFUNCTION_CONFIG_ID(String FUNCTION_CONFIG_ID) {
        this.FUNCTION_CONFIG_ID = FUNCTION_CONFIG_ID;
    }

    public void setFUNCTION_ICON(String FUNCTION_ICON) {
        this.FUNCTION_ICON = FUNCTION_ICON;
    }

    /**
     * Keeps the given map reference as it is, and passing null clears the field.
     */
    public void setFUNCTION_LANG_NAME(Map<String, String> FUNCTION_LANG_NAME) {
        this.FUNCTION_LANG_NAME = FUNCTION_LANG_NAME;
    }

    public void setFUNCTION_LANG_NAME_CHOOSE(String FUNCTION_LANG_NAME_CHOOSE) {
        this.FUNCTION_LANG_NAME_CHOOSE = FUNCTION_LANG_NAME_CHOOSE;
    }

    public void setFUNCTION_NAME(String FUNCTION_NAME) {
        this.FUNCTION_NAME = FUNCTION_NAME;
    }

    public void setFUNCTION_OPEN(String FUNCTION_OPEN) {
        this.FUNCTION_OPEN = FUNCTION_OPEN;
    }

    public void setFUNCTION_TYPE(String FUNCTION_TYPE) {
        this.FUNCTION_TYPE = FUNCTION_TYPE;
    }

    public void setGAME_ID(String GAME_ID) {
        this.GAME_ID = GAME_ID;
    }

    public void setHAS_RED_POINT(String HAS_RED_POINT) {
        this.HAS_RED_POINT = HAS_RED_POINT;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public void setIOS_STATE(String IOS_STATE) {
        this.IOS_STATE = IOS_STATE;
    }

    public void setROLE_LEVEL_LIMIT(String ROLE_LEVEL_LIMIT) {
        this.ROLE_LEVEL_LIMIT = ROLE_LEVEL_LIMIT;
    }

    public void setSHOW_RED_POINT(String SHOW_RED_POINT) {
        this.SHOW_RED_POINT = SHOW_RED_POINT;
    }

    public void setSHOW_RED_TIME(String SHOW_RED_TIME) {
        this.SHOW_RED_TIME = SHOW_RED_TIME;
    }

    /**
     * Builds a one-line dump of every field in declaration order. String values are wrapped in
     * single quotes and show as 'null' when unset, while the map is printed unquoted through its
     * own toString, or as null.
     */
    @Override
    public String toString() {
        return "MenuFunctionInfo{" +
                "ID='" + ID + '\'' +
                ", ACTIVITY_ID='" + ACTIVITY_ID + '\'' +
                ", GAME_ID='" + GAME_ID + '\'' +
                ", FUNCTION_CONFIG_ID='" + FUNCTION_CONFIG_ID + '\'' +
                ", FUNCTION_TYPE='" + FUNCTION_TYPE + '\'' +
                ", FUNCTION_NAME='" + FUNCTION_NAME + '\'' +
                ", FORWARD_LINK='" + FORWARD_LINK + '\'' +
                ", IOS_STATE='" + IOS_STATE + '\'' +
                ", ANDROID_STATE='" + ANDROID_STATE + '\'' +
                ", FUNCTION_ICON='" + FUNCTION_ICON + '\'' +
                ", FUNCTION_OPEN='" + FUNCTION_OPEN + '\'' +
                ", ROLE_LEVEL_LIMIT='" + ROLE_LEVEL_LIMIT + '\'' +
                ", SHOW_RED_POINT='" + SHOW_RED_POINT + '\'' +
                ", SHOW_RED_TIME='" + SHOW_RED_TIME + '\'' +
                ", HAS_RED_POINT='" + HAS_RED_POINT + '\'' +
                ", FUNCTION_LANG_NAME_CHOOSE='" + FUNCTION_LANG_NAME_CHOOSE + '\'' +
                ", FUNCTION_LANG_NAME=" + FUNCTION_LANG_NAME +
                '}';
    }
}
