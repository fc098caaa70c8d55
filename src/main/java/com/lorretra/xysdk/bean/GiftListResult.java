/*
 * Adds only its own serialVersionUID, so its fields are exactly those of GameGiftEntity.
 */
package com.lorretra.xysdk.bean;

/**
 * 礼包列表应答（GetGiftsName2），与GameGiftEntity同形
 */
public class GiftListResult extends GameGiftEntity {

    private static final long serialVersionUID = 1L;
}
