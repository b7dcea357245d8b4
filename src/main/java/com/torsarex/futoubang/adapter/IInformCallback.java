/*
 * Carries a tapped row and an action code from a list adapter back to its screen.
 */
package com.torsarex.futoubang.adapter;

/** 列表中按钮的回调：code 1 支付订单，2 评价订单 */
public interface IInformCallback<T> {
	void update(T row, int code);
}
