/*
 * Describes one cacheable resource: its url, an optional hash, and the directory and file name of
 * its copy on disk. It also carries an html flag that changes how two entries compare.
 */
package com.valtelin.sdk.core.webveiew.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

public class CacheEntry implements Serializable {
    private static final long serialVersionUID = -2644735167947520165L;

    /**
     * Gson reads and writes the url under the JSON key "fileName", not "url".
     */
    @SerializedName("fileName")
    private String url;
    private String hash;
    private String path;
    private String name;
    private boolean isHtml;

    public CacheEntry(String url) {
        this.url = url;
    }

    public CacheEntry(String url, String hash) {
        this.url = url;
        this.hash = hash;
    }

    /**
     * Two html entries are equal when their urls match; two other entries need both url and hash,
     * and two null hashes count as equal. An html entry never equals a non-html one, and path and
     * name play no part.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof CacheEntry) {
            CacheEntry entry = (CacheEntry) o;
            if (entry.isHtml && this.isHtml) {
                return entry.getUrl().equals(url);

            } else if (!entry.isHtml && !this.isHtml) {
                return entry.getUrl().equals(url) && Objects.equals(entry.getHash(), hash);
            }
        }
        return false;
    }


    public String getFileName() {
        return name;
    }

    public String getFilePath() {
        return path;
    }

    public String getHash() {
        return hash;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Built from url, hash and the html flag; path and name are left out, as in equals.
     */
    @Override
    public int hashCode() {
        return Objects.hash(url, hash, isHtml);
    }

    public boolean isHtml() {
        return isHtml;
    }

    public void setFileName(String name) {
        this.name = name;
    }

    public void setFilePath(String path) {
        this.path = path;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setHtml(boolean html) {
        isHtml = html;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "CacheEntry{" +
                "url='" + url + '\'' +
                ", hash='" + hash + '\'' +
                ", path='" + path + '\'' +
                ", name='" + name + '\'' +
                ", isHtml=" + isHtml +
                '}';
    }
}
