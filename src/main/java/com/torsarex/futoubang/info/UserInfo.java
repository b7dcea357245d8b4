/*
 * Loads the four profile values from SharedPreferences when created and keeps them in memory.
 * saveInfo writes all four back at once.
 */
package com.torsarex.futoubang.info;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本机登录用户的信息，保存在 SharedPreferences "userinfo" 中；没有保存过的项为 ""。
 */
public class UserInfo {

	private SharedPreferences sp;

	private String uid, token, usertype, addressdetail;

	public UserInfo(Context context) {
		// MODE_PRIVATE keeps the file readable by this app alone.
		sp = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		uid = sp.getString("uid", "");
		token = sp.getString("token", "");
		usertype = sp.getString("usertype", "");
		addressdetail = sp.getString("addressdetail", "");
	}

	public String getUid() {
		return uid;
	}

	public String getToken() {
		return token;
	}

	/** "0" 是老师，老师不能预约和收藏 */
	public String getUsertype() {
		return usertype;
	}

	/**
	 * Logged in means a non-empty uid was saved.
	 */
	public boolean isLogin() {
		return !"".equals(uid);
	}

	public String getAddressdetail() {
		return addressdetail;
	}

	/**
	 * Changes only the copy in memory until saveInfo is called.
	 */
	public void setAddressdetail(String addressdetail) {
		this.addressdetail = addressdetail;
	}

	public void saveInfo() {
		// commit writes synchronously, so the values are stored before this returns.
		sp.edit().putString("uid", uid).putString("token", token)
				.putString("usertype", usertype)
				.putString("addressdetail", addressdetail).commit();
	}
}
