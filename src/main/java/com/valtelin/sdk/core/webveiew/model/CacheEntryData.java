/*
 * Holds one static resource listing, the type that getStaticResourceList delivers to its
 * RequestCallback. It carries a version number, the CacheEntry items, a list of html urls and two
 * integer preload settings.
 */
package com.valtelin.sdk.core.webveiew.model;

import java.util.List;

public class CacheEntryData {
    private int version;
    /**
     * Returned as stored, with no copy; null until set.
     */
    private List<CacheEntry> lists;
    private List<String> htmls;
    private int preload;
    private int new_preload;

    public void setPreload(int preload) {
        this.preload = preload;
    }

    public int getPreload() {
        return preload;
    }

    public int getNewPreload() {
        return new_preload;
    }

    public void setNewPreload(int new_preload) {
        this.new_preload = new_preload;
    }

    public List<String> getHtmls() {
        return htmls;
    }

    public void setHtmls(List<String> htmls) {
        this.htmls = htmls;
    }

    public List<CacheEntry> getLists() {
        return lists;
    }

    public void setLists(List<CacheEntry> lists) {
        this.lists = lists;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

}
