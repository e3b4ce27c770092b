/*
 * Carries the data a score popup needs: a score item, its show info and UI config, an event name
 * and value, and two action ids. All seven values are set together in the constructor and each has
 * a getter and a setter, so the object stays mutable after creation. PopupScoreHandler fills it
 * from the matching getters of the item before passing it to PopupScoreDialog.
 */
package com.valtelin.sdk.event;

import com.valtelin.sdk.core.score.AppScoreBeanItem;
import com.valtelin.sdk.core.score.ShowInfo;
import com.valtelin.sdk.core.score.UiConfig;

public final class ScoreViewModel {
    /**
     * No field is checked for null, and each getter returns its field exactly as the constructor
     * or setter stored it.
     */
    private AppScoreBeanItem content;
    private String eventName;
    private String eventValue;
    private String tcaActionId;
    private String actionCreateId;
    private ShowInfo showInfo;
    private UiConfig uiConfig;

    /**
     * The argument order differs from field order: content, showInfo and uiConfig come first, then
     * eventName, eventValue, tcaActionId and actionCreateId. Swapping two of the String arguments
     * still compiles.
     */
    public ScoreViewModel(AppScoreBeanItem content, ShowInfo showInfo, UiConfig uiConfig,String eventName,String eventValue,
                          String tcaActionId,String actionCreateId) {
        this.content = content;
        this.showInfo = showInfo;
        this.uiConfig = uiConfig;
        this.eventName = eventName;
        this.eventValue = eventValue;
        this.tcaActionId = tcaActionId;
        this.actionCreateId = actionCreateId;
    }

    public final void setContent(AppScoreBeanItem content) {
        this.content = content;
    }

    public final AppScoreBeanItem getContent() {
        return this.content;
    }


    public  String getEventName() {
        return eventName;
    }

    ;

    public  String getEventValue() {
        return eventValue;
    }

    ;

    public  String getTcaActionId() {
        return tcaActionId;
    }

    ;

    public  ShowInfo getShowInfo() {
        return showInfo;
    }

    ;

    public  UiConfig getUiConfig() {
        return uiConfig;
    }

    ;

    public  void setShowInfo(ShowInfo showInfo) {
        this.showInfo = showInfo;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setEventValue(String eventValue) {
        this.eventValue = eventValue;
    }

    public void setTcaActionId(String tcaActionId) {
        this.tcaActionId = tcaActionId;
    }

    public void setUiConfig(UiConfig uiConfig) {
        this.uiConfig = uiConfig;
    }

    public String getActionCreateId() {
        return actionCreateId;
    }

    public void setActionCreateId(String actionCreateId) {
        this.actionCreateId = actionCreateId;
    }
}
