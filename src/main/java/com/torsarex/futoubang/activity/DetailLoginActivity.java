package com.torsarex.futoubang.activity;

import android.app.Activity;

/**
 * 登录：不在本项目中的界面，这里是空的，以便其他界面可以打开它。
 */
public class DetailLoginActivity extends Activity {
}
