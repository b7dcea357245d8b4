package com.torsarex.futoubang.commen;

import android.view.View;

/**
 * 所有界面的公共接口：onCreate 依次调用 initView、setListener、initDate，界面自己处理点击。
 */
public interface BaseActivity extends View.OnClickListener {

	/** 查找控件 */
	void initView();

	/** 设置监听 */
	void setListener();

	/** 加载数据 */
	void initDate();
}
