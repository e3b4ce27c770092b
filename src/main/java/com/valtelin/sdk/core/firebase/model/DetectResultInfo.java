/*
 * Gson model that holds the list read from the JSON key detect_result. The constructor starts it
 * empty, so it is not null when that key is absent.
 */
package com.valtelin.sdk.core.firebase.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DetectResultInfo {

    @SerializedName(value = "detect_result")
    private List<DetectEntity> mDetectEntityList;

    public DetectResultInfo() {
        mDetectEntityList = new ArrayList<>();
    }

    public List<DetectEntity> getDetectEntityList() {
        return mDetectEntityList;
    }

    public void setDetectEntityList(List<DetectEntity> detectEntityList) {
        mDetectEntityList = detectEntityList;
    }
}
