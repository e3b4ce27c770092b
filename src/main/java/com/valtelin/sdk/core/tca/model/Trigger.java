/*
 * Holds one trigger rule linking an event, identified by name and optionally by value, to an
 * action with an id, stage, weight and ask and lock flags. match compares the event name and, only
 * when isSetEventValue is set, the event value. isValid requires a nonzero action id and a
 * nonempty event name and action. equals and hashCode work on the same four fields.
 */
package com.valtelin.sdk.core.tca.model;

import com.valtelin.sdk.util.StringUtils;

import java.util.Objects;

public class Trigger {
	private int tcaActionId;
	private int stage;
	/**
	 * Defaults to 99 until setWeight is called.
	 */
	private int weight = 99;
	private boolean isSetEventValue;
	private String eventName;
	private String eventNameCN;
	private String eventType;
	private String eventValue;
	private String tcaAction;
	private boolean isAsk;
	private boolean isLock;
	private int activityId;
	private String popupResourceId;

	public int getActivityId() {
		return activityId;
	}

	public String getPopupResourceId() {
		return popupResourceId;
	}

	public String getEventName() {
		return eventName;
	}

	public String getEventNameCN() {
		return eventNameCN;
	}

	public String getEventType() {
		return eventType;
	}

	public String getEventValue() {
		return eventValue;
	}

	public int getStage() {
		return stage;
	}

	public String getTcaAction() {
		return tcaAction;
	}

	public int getTcaActionId() {
		return tcaActionId;
	}

	public int getWeight() {
		return weight;
	}

	public boolean isAsk() {
		return isAsk;
	}

	/**
	 * Green channel is simply the inverse of the ask flag; no separate field stores it.
	 */
	public boolean isGreenChannel() {
		return !isAsk;
	}

	public boolean isLock() {
		return isLock;
	}

	public boolean isSetEventValue() {
		return isSetEventValue;
	}

	public boolean isValid() {
		return tcaActionId != 0 && StringUtils.isNotEmpty(getEventName()) && StringUtils.isNotEmpty(getTcaAction());
	}

	/**
	 * The eventType parameter is not used. getEventName() is dereferenced, so a trigger with a
	 * null event name throws, as does a null stored value when isSetEventValue is true. Example: a
	 * trigger named "level_up" without a set value matches ("x", "level_up", "5") and ("x",
	 * "level_up", null).
	 */
	public boolean match(String eventType, String eventName, String eventValue) {
		if (!getEventName().equals(eventName)) {
			return false;
		}

		if (isSetEventValue) {
			return getEventValue().equals(eventValue);
		} else {
			return true;
		}
	}

	public void setAsk(boolean isAsk) {
		this.isAsk = isAsk;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public void setEventNameCN(String eventNameCN) {
		this.eventNameCN = eventNameCN;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public void setEventValue(String eventValue) {
		this.eventValue = eventValue;
	}

	public void setLock(boolean isLock) {
		this.isLock = isLock;
	}

	public void setSetEventValue(boolean setEventValue) {
		isSetEventValue = setEventValue;
	}

	public void setStage(int stage) {
		this.stage = stage;
	}

	public void setTcaAction(String tcaAction) {
		this.tcaAction = tcaAction;
	}

	public void setTcaActionId(int tcaActionId) {
		this.tcaActionId = tcaActionId;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	@Override
	public String toString() {
		return "Trigger{" +
				"tcaActionId=" + tcaActionId +
				", eventName=" + eventName +
				", isSetEventValue=" + isSetEventValue +
				", eventValue=" + eventValue +
				", tcaAction=" + tcaAction +
				", weight=" + weight +
				", isAsk=" + isAsk +
				", isLock=" + isLock +
				"}";
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof Trigger)) {
			return false;
		}
		Trigger o = (Trigger) obj;
		// Compares action id, event name, event value and action, the fields hashCode also uses,
		// so equal triggers hash alike; weight, stage and flags are ignored, and a null name,
		// value or action on this side throws.
		return getTcaActionId() == o.getTcaActionId() && getEventName().equals(o.getEventName()) && getEventValue().equals(o.getEventValue()) && getTcaAction().equals(o.getTcaAction());
	}

	@Override
	public int hashCode() {
		return Objects.hash(new Object[]{getEventName(), getEventValue(), getTcaAction(), Integer.valueOf(getTcaActionId())});
	}
}
