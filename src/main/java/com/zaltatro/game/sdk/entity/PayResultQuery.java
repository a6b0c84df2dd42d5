package com.zaltatro.game.sdk.entity;

/**
 * A payment state query: the same fields as PayOrder, which RechargeStatusApi reads.
 */
public class PayResultQuery extends PayOrder {
}
