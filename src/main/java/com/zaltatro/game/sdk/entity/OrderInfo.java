package com.zaltatro.game.sdk.entity;

/**
 * An online (Alipay) order: the same request fields as ExtraGameInfo, which RechargeApi reads.
 */
public class OrderInfo extends ExtraGameInfo {
}
