/*
 * Plain holder of role data. GrConnectSDK.submitExtendData gives it to the user plugin and, when a
 * user is logged in, uploads it field by field along with the token. Level and money are strings
 * sent as given; nothing is validated.
 */
package com.solsavio.game.sdk;

/**
 * 玩家角色数据，创建角色或进入游戏时由游戏提交。
 */
public class GRUserExtraData {

	private int dataType; // 数据类型，如创建角色、进入游戏，原样上报
	private String serverID;
	private String serverName;
	private String roleID;
	private String roleName;
	/**
	 * Kept as text, e.g. "10" in the example, and uploaded unchanged.
	 */
	private String roleLevel;
	private String moneyNum; // 游戏币余额

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public String getServerID() {
		return serverID;
	}

	public void setServerID(String serverID) {
		this.serverID = serverID;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getRoleID() {
		return roleID;
	}

	public void setRoleID(String roleID) {
		this.roleID = roleID;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getRoleLevel() {
		return roleLevel;
	}

	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}

	public String getMoneyNum() {
		return moneyNum;
	}

	public void setMoneyNum(String moneyNum) {
		this.moneyNum = moneyNum;
	}
}
