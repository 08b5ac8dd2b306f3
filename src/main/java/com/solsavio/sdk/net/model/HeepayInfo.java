package com.solsavio.sdk.net.model;

/**
 * 汇付宝微信下单返回（do=sdk_heepay_wx），客户端不读取其中字段
 */
public class HeepayInfo {
}
