package com.solsavio.sdk.net.model;

/**
 * 神州付下单返回（do=shenzhoufu），客户端不读取其中字段
 */
public class ShenzhoufuResult {
}
