package com.solsavio.sdk.net.model;

/**
 * 游戏列表（do=gamelist），客户端不读取其中字段
 */
public class DownLoadFragmentJBean {
}
