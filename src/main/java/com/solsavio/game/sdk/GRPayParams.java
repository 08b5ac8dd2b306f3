/*
 * Mutable holder for one payment request, filled in by the game. GrConnectSDK reads it to build
 * the order extension JSON, and on the channel path it overwrites the order id with the server's.
 * Nothing is validated here, so unset strings stay null and price defaults to 0.
 */
package com.solsavio.game.sdk;

/**
 * 一笔支付的参数，由游戏填写；渠道支付的订单号由SDK向服务器取得后写入。
 */
public class GRPayParams {

	/**
	 * The game's own id until channel payment replaces it with the server's orderID.
	 */
	private String orderID;
	private int price; // 金额，原样交给渠道
	private String productName;
	private String serverId;
	private String serverName;
	private String roleId;
	private String roleName;
	private String extension; // 游戏透传数据

	public String getOrderID() {
		return orderID;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}
}
