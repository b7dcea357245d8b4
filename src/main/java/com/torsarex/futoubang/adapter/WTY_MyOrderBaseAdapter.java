/*
 * Base for the order list adapters. It holds the rows, an inflater and an optional callback, and
 * it serves count, item and ID from the row list while leaving row views to createView in each
 * subclass. The screen builds an adapter with its rows and then sets itself as the callback.
 */
package com.torsarex.futoubang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 订单列表的基类：getView 交给子类的 createView。
 */
public abstract class WTY_MyOrderBaseAdapter<T> extends BaseAdapter {

	protected Context mContext;

	protected List<T> mList;

	protected LayoutInflater mInflater;

	/**
	 * Stays null until setiInformCallback is called, so subclasses must not rely on it during
	 * construction.
	 */
	protected IInformCallback<T> iInformCallback;

	public WTY_MyOrderBaseAdapter(Context context, List<T> list) {
		mContext = context;
		// The caller's list is kept by reference, so later changes to it show up in the adapter.
		mList = list;
		mInflater = LayoutInflater.from(context);
	}

	public void setiInformCallback(IInformCallback<T> iInformCallback) {
		this.iInformCallback = iInformCallback;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the ID; rows have no ID of their own here.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createView(position, convertView, parent);
	}

	public abstract View createView(int position, View convertView, ViewGroup parent);
}
