package com.solsavio.sdk.net.model;

/**
 * 论坛地址（do=bbsUrl），客户端不读取其中字段
 */
public class BBSUrl {
}
