/*
 * Gson maps the top-level review config response into this class, and GameReviewManager reads it
 * through its two flag methods.
 */
package com.valtelin.sdk.core.review;

public class ReviewConfig {
    /**
     * result:结果
     * msg:请求结果信息
     * code:结果Code
     * data:评论内容
     */
    private int result;
    private String msg;
    private int code;
    private ReviewContent data;
    /**
     * Only the value 1 selects TCA mode. Any other value, including the default 0 when the key is
     * missing, selects the event-matching path.
     */
    private int triggerMode;

    public int getCode() {
        return code;
    }

    public ReviewContent getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getResult() {
        return result;
    }

    public int getTriggerMode() {
        return triggerMode;
    }

    public boolean isTca() {
        return triggerMode == 1 ? true : false;
    }

    /**
     * result must be exactly 1. A missing field leaves it 0, so the config counts as invalid.
     */
    public boolean isValid() {
        return result == 1 ? true : false;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(ReviewContent data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setTriggerMode(int triggerMode) {
        this.triggerMode = triggerMode;
    }
}
