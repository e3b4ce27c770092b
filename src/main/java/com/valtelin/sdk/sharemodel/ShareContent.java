/*
 * Holds a share title and description, both stored as int values.
 */
package com.valtelin.sdk.sharemodel;

/**
 * Share content
 */
public class ShareContent {
    public int title;
    public int description;
}
