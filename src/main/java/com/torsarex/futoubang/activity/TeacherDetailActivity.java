/*
 * Shows one teacher's profile screen. On creation it binds the views, makes this activity the
 * click listener, then reads the teacher uid and avatar URL from the launching intent and posts a
 * "get" request; the JSON reply fills the rating, scores, introductions, the school or
 * organization line and the newest comment. The favorite checkbox sends a second request, "save"
 * or "delCollect", picked from the box's state after the tap, and the reply's status code decides
 * whether that state stays or is flipped back. The uid field links both requests, and the user
 * info in AppContext decides which controls show and whether a tap leads to login, profile
 * completion or ordering.
 */
package com.torsarex.futoubang.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.torsarex.futoubang.R;
import com.torsarex.futoubang.Tools.FxcTools;
import com.torsarex.futoubang.commen.AppContext;
import com.torsarex.futoubang.commen.BaseActivity;
import com.torsarex.futoubang.commen.ConstantValue;
import com.torsarex.futoubang.engine.FxcEngine;
import com.torsarex.futoubang.engine.FxcPostResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 教师详情
 * 
 */
public class TeacherDetailActivity extends Activity implements BaseActivity {

	/** 显示老师的姓名,评论条数,机构或学校名称 */
	TextView textViewName, textViewCommentNum, textViewSchool;
	/** 教学质量分数,耐性态度分数,响应时间分数 */
	TextView textViewJXZL, textViewJXTD, textViewXYSD;
	/** 教师简介及成就 */
	TextView textViewTeacherIntroduce, textViewGoalIntroduce;
	/** 评论布局,查看更多评论,评论者名称,评论内容,评论时间 */
	TextView textViewCommentMore, textViewCommentName, textViewComment,
			textViewConmentTime;
	/** 预约 */
	TextView textViewOrder;
	/** 返回 */
	ImageView imageViewBack;
	/** 老师头像,评论者头像 */
	ImageView imageViewHeadSrc, imageViewCommentHead;
	/** 拨打电话 */
	LinearLayout linearLayoutPhone;
	RatingBar ratingBar;
	/** 请求json中,一个老师的uid */
	String uid = "";
	/** 收藏按钮 */
	CheckBox checkBoxXin;

	/**
	 * The order matters: initView fills the view fields, setListener uses them, and initDate
	 * writes into them and starts the detail request.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_detail);
		initView();
		setListener();
		initDate();
	}

	@Override
	public void initView() {
		// Registers this screen in the AppContext activity list alongside the app's other screens.
		AppContext.getInstance().addActivity(this);
		textViewName = (TextView) findViewById(R.id.textview_teacherdetail_name);
		textViewSchool = (TextView) findViewById(R.id.textview_teacherdetail_school);
		textViewJXZL = (TextView) findViewById(R.id.textview_teacherdetail_jxzl);
		textViewJXTD = (TextView) findViewById(R.id.textview_teacherdetail_jxtd);
		textViewXYSD = (TextView) findViewById(R.id.textview_teacherdetail_xysd);
		textViewTeacherIntroduce = (TextView) findViewById(R.id.textview_teacherdetail_teacherintroduce);
		textViewGoalIntroduce = (TextView) findViewById(R.id.textview_teacherdetail_goalintroduce);
		textViewCommentNum = (TextView) findViewById(R.id.textview_teacherdetail_commentnum);
		textViewCommentMore = (TextView) findViewById(R.id.textview_teacherdetail_commentmore);
		textViewCommentName = (TextView) findViewById(R.id.textview_teacherdetail_commentname);
		textViewComment = (TextView) findViewById(R.id.textview_teacherdetail_comment);
		textViewOrder = (TextView) findViewById(R.id.textview_teacherdetail_order);
		ratingBar = (RatingBar) findViewById(R.id.ratingbar_teacherdetail_star);
		imageViewBack = (ImageView) findViewById(R.id.imageview_back);
		linearLayoutPhone = (LinearLayout) findViewById(R.id.linearlayout_teacherdetail_phone);
		imageViewHeadSrc = (ImageView) findViewById(R.id.imageview_teacherdetail_headsrc);
		imageViewCommentHead = (ImageView) findViewById(R.id.imageview_teacherdetail_commenthead);
		textViewConmentTime = (TextView) findViewById(R.id.textview_teachercomment_item_date);
		checkBoxXin = (CheckBox) findViewById(R.id.checkbox_xin);
	}

	@Override
	public void setListener() {
		textViewCommentMore.setOnClickListener(this);
		textViewOrder.setOnClickListener(this);
		imageViewBack.setOnClickListener(this);
		linearLayoutPhone.setOnClickListener(this);
		checkBoxXin.setOnClickListener(this);
	}

	@Override
	public void initDate() {
		uid = getIntent().getStringExtra("uid");
		FxcTools.setImageViewSrc(this, imageViewHeadSrc,
				getIntent().getStringExtra("headurl"));
		JsonDetil(uid);
		// A user type of "0" hides both ordering and favoriting; any other type shows them.
		if (AppContext.getInstance().getUserInfo().getUsertype().equals("0")) {
			textViewOrder.setVisibility(View.GONE);
			checkBoxXin.setVisibility(View.GONE);
		} else {
			textViewOrder.setVisibility(View.VISIBLE);
			checkBoxXin.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.imageview_back:
			finish();
			break;
		case R.id.linearlayout_teacherdetail_phone:
			Intent intentCall = new Intent();
			intentCall.setAction(Intent.ACTION_CALL);
			intentCall.setData(Uri.parse("tel:4000000000"));
			startActivity(intentCall);
			break;
		// By the time onClick runs, the CheckBox has already flipped its own checked state, so
		// JsonCollect reads the state the user just chose.
		case R.id.checkbox_xin:
			if (!AppContext.getInstance().getUserInfo().isLogin()) {
				Toast.makeText(getApplicationContext(), "请您登陆后再收藏", Toast.LENGTH_SHORT).show();
				// No request is sent, so the tap is undone.
				checkBoxXin.toggle();
				intent = new Intent(this, DetailLoginActivity.class);
				// Request code 1 brings control back to onActivityResult, which re-applies the
				// user-type visibility rule.
				startActivityForResult(intent, 1);
			} else {
				JsonCollect(uid);
			}
			break;
		case R.id.textview_teacherdetail_commentmore:
			Intent intentComment = new Intent(this, TeacherCommentActivity.class);
			intentComment.putExtra("uid", getIntent().getStringExtra("uid"));
			startActivity(intentComment);
			break;
		// 预约
		case R.id.textview_teacherdetail_order:
			if (!AppContext.getInstance().getUserInfo().isLogin()) {
				Toast.makeText(getApplicationContext(), "请您登陆后再预约", Toast.LENGTH_SHORT).show();
				intent = new Intent(this, DetailLoginActivity.class);
				startActivityForResult(intent, 1);
			} else {
				// An address that is empty or only whitespace sends the user to the personal data
				// screen instead of ordering.
				if ("".equals(AppContext.getInstance().getUserInfo()
						.getAddressdetail())
						|| AppContext.getInstance().getUserInfo()
								.getAddressdetail().trim().length() == 0) {
					Toast.makeText(getApplicationContext(),
							"请先完善您的个人信息，以便更好的为您提供服务", Toast.LENGTH_SHORT).show();
					startActivity(new Intent(this, CQS_PersonalDataActivity.class));
				} else {
					// The order screen gets the tid, uid, headurl and stype extras forwarded
					// unchanged from this screen's own intent.
					Intent intentOrder = new Intent(this, OrderActivity.class);
					intentOrder.putExtra("tid", getIntent().getStringExtra("tid"));
					intentOrder.putExtra("uid", getIntent().getStringExtra("uid"));
					intentOrder.putExtra("headurl",
							getIntent().getStringExtra("headurl"));
					// The name comes from the view, so it holds the teacher's nickname only once
					// the detail reply has been applied.
					intentOrder.putExtra("name", textViewName.getText().toString());
					intentOrder.putExtra("stype",
							getIntent().getStringExtra("stype"));
					startActivity(intentOrder);
				}
			}
			break;
		}
	}

	/**
	 * 收藏老师
	 * 
	 */
	private void JsonCollect(String uid) {
		FxcEngine fxcEngine = new FxcEngine(this, new FxcPostResult<String>() {

			@Override
			public void onError(VolleyError error) {
				Toast.makeText(getApplicationContext(), "网络连接不稳定或无网络！", Toast.LENGTH_SHORT).show();
				// A network failure flips the box back to its state before the tap.
				checkBoxXin.toggle();
			}

			@Override
			public void getResult(String string) {
				try {
					JSONObject jsonObject = new JSONObject(string);
					JSONObject status_JsonObject = jsonObject
							.getJSONObject("status");
					if (status_JsonObject.getString("code").equals("200")) {
						if (checkBoxXin.isChecked()) {
							Toast.makeText(getApplicationContext(), "添加收藏成功",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(), "取消收藏成功",
									Toast.LENGTH_SHORT).show();
							// When this screen was opened with collect=true, removing the favorite
							// returns result code 97 and closes the screen two seconds later.
							if (getIntent().getBooleanExtra("collect", false)) {
								setResult(97);
								new Handler().postDelayed(new Runnable() {

									@Override
									public void run() {
										finish();
									}
								}, 2000);
							}
						}
					} else {
						// Trace: for code 1029 the box is set unchecked and then toggled below, so
						// it ends checked; for any other non-200 code the toggle alone restores
						// the pre-tap state.
						if (status_JsonObject.getInt("code") == 1029) {
							checkBoxXin.setChecked(false);
						}
						Toast.makeText(getApplicationContext(),
								status_JsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
						checkBoxXin.toggle();
					}
				} catch (JSONException e) {
					// A reply that cannot be parsed leaves the checkbox as the user tapped it.
					e.printStackTrace();
				}

			}

		});
		/** 请求json中的params键值对 */
		JSONObject params = new JSONObject();
		/** 请求json */
		JSONObject data = new JSONObject();
		try {
			params.put("uid", uid);
			params.put("userid", AppContext.getInstance().getUserInfo()
					.getUid());
			// Checked after the tap means add (save); unchecked means remove (delCollect).
			if (checkBoxXin.isChecked()) {
				data.put("method", "save");
			} else {
				data.put("method", "delCollect");
			}
			data.put("token", AppContext.getInstance().getUserInfo()
					.getToken());
			data.putOpt("params", params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The whole request travels as one form field named "data" holding JSON text, such as
		// {"method":"save","token":…,"params":{"uid":…,"userid":…}}.
		String url = ConstantValue.BASE_IP + "collect!request.action";
		Map<String, String> map = new HashMap<String, String>();
		map.put("data", data.toString());
		fxcEngine.getData(url, map, Request.Method.POST);
	}

	/**
	 * 老师详情
	 * 
	 */
	private void JsonDetil(String uid) {
		FxcEngine fxcEngine = new FxcEngine(this, new FxcPostResult<String>() {

			@Override
			public void onError(VolleyError error) {
				Toast.makeText(getApplicationContext(), "网络连接不稳定或无网络！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void getResult(String string) {
				try {
					JSONObject jsonObject = new JSONObject(string);
					JSONObject status_JsonObject = jsonObject
							.getJSONObject("status");
					if (status_JsonObject.getString("code").equals("200")) {
						JSONArray resultArray_JsonArray = jsonObject
								.getJSONArray("resultArray");
						// Only the first element of resultArray is read.
						JSONObject result_JsonObject = resultArray_JsonArray
								.getJSONObject(0);
						ratingBar
								.setRating(FxcTools
										.changeRating(Float
												.parseFloat(result_JsonObject
														.getString("leveall"))));
						// A value of "1" marks the teacher as already collected by this user;
						// setChecked does not fire the click listener, so no collect request is
						// sent here.
						checkBoxXin.setChecked(result_JsonObject
								.getString("value").equals("1"));
						textViewName.setText(result_JsonObject.getJSONObject(
								"user").getString("nickname"));
						// An empty score string is shown as "0.0"; the same rule applies to the
						// manner and speed scores below.
						textViewJXZL.setText((result_JsonObject.getString(
								"ouality").equals("")) ? "0.0"
								: result_JsonObject.getString("ouality"));// 教学质量
						textViewJXTD.setText((result_JsonObject
								.getString("manner").equals("")) ? "0.0"
								: result_JsonObject.getString("manner"));// 耐性态度
						textViewXYSD.setText((result_JsonObject
								.getString("speed").equals("")) ? "0.0"
								: result_JsonObject.getString("speed"));// 响应时间
						// Two full-width spaces are prepended as a paragraph indent.
						textViewTeacherIntroduce.setText("　　"
								+ result_JsonObject.getString("intruduction"));// 老师简介
						textViewGoalIntroduce.setText("　　"
								+ result_JsonObject.getString("honor"));// 教学成就
						// A ttype of "1" shows the organization; any other value shows the school
						// followed by the grade.
						if (result_JsonObject.getString("ttype").equals("1")) {
							textViewSchool.setText("机构:"
									+ result_JsonObject.getString("organization"));
						} else {
							textViewSchool.setText("学校:"
									+ result_JsonObject.getString("schoole")
									+ "　"
									+ result_JsonObject.getString("grade"));
						}
						textViewCommentNum.setText("评论（"
								+ result_JsonObject.getString("count") + "条）");// 评论条数
						/** 判断评论条数是否为0 */
						if (result_JsonObject.getString("count").equals("0")) {
							imageViewCommentHead.setVisibility(View.GONE);
						} else {
							imageViewCommentHead.setVisibility(View.VISIBLE);
							textViewComment.setText(result_JsonObject
									.getJSONObject("eva").getString("content"));
							// Only the first ten characters of createtime are shown.
							textViewConmentTime
									.setText(result_JsonObject.getJSONObject(
											"eva").getString("createtime")
											.substring(0, 10));
							String fu = result_JsonObject.getJSONObject("eva")
									.getString("fu");
							// getString returns the text form of "fu" whatever its JSON type, so a
							// short value such as "" or "null" (four characters) gives "未知用户".
							// Anything of five or more characters is read as an object with
							// nickname and headphoto.
							if (fu.length() < 5) {
								textViewCommentName.setText("未知用户");
							} else {
								textViewCommentName.setText(result_JsonObject
										.getJSONObject("eva").getJSONObject("fu")
										.getString("nickname"));
								String url = result_JsonObject
										.getJSONObject("eva")
										.getJSONObject("fu")
										.getString("headphoto");
								FxcTools.setImageViewSrc(TeacherDetailActivity.this,
										imageViewCommentHead, url);
							}
						}
					} else {
						// On a non-200 code the server's msg is shown and the views keep their
						// layout defaults.
						Toast.makeText(getApplicationContext(),
								status_JsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
		/** 请求json中的params键值对 */
		JSONObject params = new JSONObject();
		/** 请求json */
		JSONObject data = new JSONObject();
		try {
			params.put("uid", uid);
			params.put("userid", AppContext.getInstance().getUserInfo()
					.getUid());
			// The viewer's own uid goes in as userid alongside the teacher's uid, and the reply's
			// "value" field is per viewer.
			data.put("method", "get");
			data.put("token", AppContext.getInstance().getUserInfo()
					.getToken());
			data.putOpt("params", params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = ConstantValue.BASE_IP + "teacher!request.action";
		Map<String, String> map = new HashMap<String, String>();
		map.put("data", data.toString());
		fxcEngine.getData(url, map, Request.Method.POST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Repeats initDate's user-type rule, since the user info may differ after returning from
		// the login screen.
		if (AppContext.getInstance().getUserInfo().getUsertype().equals("0")) {
			textViewOrder.setVisibility(View.GONE);
			checkBoxXin.setVisibility(View.GONE);
		} else {
			textViewOrder.setVisibility(View.VISIBLE);
			checkBoxXin.setVisibility(View.VISIBLE);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
