package com.solsavio.sdk.net.model;

/**
 * 弹窗图片数据（do=news），客户端不读取其中字段
 */
public class ShowPopImgData {
}
