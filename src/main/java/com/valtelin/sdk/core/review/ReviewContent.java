/*
 * Holds the data object of a review config: the event name and threshold GameReviewManager checks,
 * the texts for the dialog in ShowInfoBean, and the URLs, type and word list for the dialog. Gson
 * fills these fields through parseReviewConfig, and setters are plain assignments with no checks.
 */
package com.valtelin.sdk.core.review;

import java.util.List;

/**
 * 评分弹窗内容对象
 * eventName:检测的事件名称
 * showInfo:弹窗文案信息
 * badType:差评分流
 * eventValue:检测的事件所需的达成条件
 * eventNameCN:事件中文名称
 */

public class ReviewContent {

    /**
     * Compared with the caller's event name ignoring case in isNeedShow, and a null value there
     * makes the check return false.
     */
    private String eventName;
    /**
     * Kept as a string but parsed as an integer threshold. An empty value means any actual value
     * matches, and a non-numeric one makes every check fail.
     */
    private String eventValue;
    private String eventNameCN;
    /**
     * Both show paths refuse to show a dialog while this is null, even when the rest of the config
     * is valid.
     */
    private ShowInfoBean showInfo;
    private String badUrl;
    private String goodUrl;
    private String badType;
    /**
     * May be null when the JSON has no such array, since Gson leaves missing fields unset.
     */
    private List<String> badWord;

    public String getBadType() {
        return badType;
    }

    public String getBadUrl() {
        return badUrl;
    }

    public List<String> getBadWord() {
        return badWord;
    }

    public String getEventName() {
        return eventName;
    }

    public String getEventNameCN() {
        return eventNameCN;
    }

    public String getEventValue() {
        return eventValue;
    }

    public String getGoodUrl() {
        return goodUrl;
    }

    public ShowInfoBean getShowInfo() {
        return showInfo;
    }

    public void setBadType(String badType) {
        this.badType = badType;
    }

    public void setBadUrl(String badUrl) {
        this.badUrl = badUrl;
    }

    public void setBadWord(List<String> badWord) {
        this.badWord = badWord;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setEventNameCN(String eventNameCN) {
        this.eventNameCN = eventNameCN;
    }

    public void setEventValue(String eventValue) {
        this.eventValue = eventValue;
    }

    public void setGoodUrl(String goodUrl) {
        this.goodUrl = goodUrl;
    }

    public void setShowInfo(ShowInfoBean showInfo) {
        this.showInfo = showInfo;
    }

    /**
     * Holds the dialog's text strings, passed to DialogParams alongside the content. Each field
     * stays null when its key is absent.
     */
    public static class ShowInfoBean {

        private String encourage;
        private String how_to_evaluate;
        private String input_suggest;
        private String need_bad;
        private String not_yet;
        private String smbmit;
        private String suggest_grow;
        private String thanks;

        public String getEncourage() {
            return encourage;
        }

        public String getHow_to_evaluate() {
            return how_to_evaluate;
        }

        public String getInput_suggest() {
            return input_suggest;
        }

        public String getNeed_bad() {
            return need_bad;
        }

        public String getNot_yet() {
            return not_yet;
        }

        public String getSmbmit() {
            return smbmit;
        }

        public String getSuggest_grow() {
            return suggest_grow;
        }

        public String getThanks() {
            return thanks;
        }

        public void setEncourage(String encourage) {
            this.encourage = encourage;
        }

        public void setHow_to_evaluate(String how_to_evaluate) {
            this.how_to_evaluate = how_to_evaluate;
        }

        public void setInput_suggest(String input_suggest) {
            this.input_suggest = input_suggest;
        }

        public void setNeed_bad(String need_bad) {
            this.need_bad = need_bad;
        }

        public void setNot_yet(String not_yet) {
            this.not_yet = not_yet;
        }

        public void setSmbmit(String smbmit) {
            this.smbmit = smbmit;
        }

        public void setSuggest_grow(String suggest_grow) {
            this.suggest_grow = suggest_grow;
        }

        public void setThanks(String thanks) {
            this.thanks = thanks;
        }
    }
}
