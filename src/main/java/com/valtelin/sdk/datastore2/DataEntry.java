/*
 * Holds one tracked event row: its type, timestamp, user, server and role IDs, the serialized
 * request as data, and a consume status that the DAO writes to and filters on in its
 * CONSUME_STATUS column.
 */
package com.valtelin.sdk.datastore2;

public class DataEntry implements Comparable<DataEntry> {

	/**
	 * 开机
	 */
	public final static String STARTUP = "startup";
	
	/**
	 * 登录
	 */
	public final static String LOGIN = "login";
	
	/**
	 * 创建角色
	 */
	public final static String CREATE_CHARACTER = "createCharacter";
	
	/**
	 * 进入服务器
	 */
	public final static String ENTER_SERVER = "enterServer";
	
	private String eventType;
	
	/**
	 * Also serves as the row's key when the DAO reads rows back and marks them consumed.
	 */
	private String timestamp;
	
	private String userId;
	
	private String serverId;
	
	private String roleId;
	
	private String data;
	
	/**
	 * 0 equals the DAO's unconsumed status and 1 its consumed status, so new entries are stored as
	 * unconsumed unless this is changed.
	 */
	private int consumeStatus = 0;
	
	public void setData(String data) {
		this.data = data;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public String getEventType() {
		return eventType;
	}
	
	public String getRoleId() {
		return roleId;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getUserId() {
		return userId;
	}

	public int getConsumeStatus() {
		return consumeStatus;
	}

	public String getData() {
		return data;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getServerId() {
		return serverId;
	}

	public void setConsumeStatus(int consumeStatus) {
		this.consumeStatus = consumeStatus;
	}

	@Override
	public int compareTo(DataEntry another) {
		return 0;
	}
}
