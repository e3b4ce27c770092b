/*
 * Upload settings that are all held as strings; only the slice size is parsed to a number, and
 * this happens anew on each getSlice call.
 */
package com.valtelin.sdk.core.log.beans;

public class UploadConfig {
    private String level = "1";
    //分片大小,解析失败时默认5 * 1024
    private String slice = "";
    //上传路径
    private String path = "";
    //签名
    private String sign;
    private String model = "0";

    public String getLevel() {
        return level;
    }

    public String getModel() {
        return model;
    }

    public String getPath() {
        return path;
    }

    public String getSign() {
        return sign;
    }

    /**
     * Falls back to 5 * 1024 = 5120 when the text does not parse: the default empty string, null
     * or "5k" all give 5120, while "2048" gives 2048. Zero or negative text is returned unchanged.
     */
    public int getSlice() {
        int sliceTmp = 5 * 1024;
        try {
            sliceTmp = Integer.parseInt(slice);
        } catch (Exception pE) {
            pE.printStackTrace();
        }
        return sliceTmp;
    }

    public void setLevel(String pLevel) {
        level = pLevel;
    }

    public void setModel(String pModel) {
        model = pModel;
    }

    public void setPath(String pPath) {
        path = pPath;
    }

    public void setSign(String pSign) {
        sign = pSign;
    }

    public void setSlice(String pSlice) {
        slice = pSlice;
    }

    @Override
    public String toString() {
        return "UploadConfig{" +
                "level='" + level + '\'' +
                ", model='" + model + '\'' +
                ", slice='" + slice + '\'' +
                ", path='" + path + '\'' +
                ", sign='" + sign + '\'' +
                '}';
    }
}
