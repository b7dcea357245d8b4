/*
 * Edits a timetable. The calendar view is filled from the "map" extra passed in. The confirm
 * button turns the checked days and their twelve slots into one string and posts it to the server.
 * onCreate must call initView before setListener and initDate, because both use the views that
 * initView looks up. A status of 200 sets result code 1 and closes the screen; any other status
 * shows the server's message.
 */
package com.torsarex.futoubang.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.torsarex.futoubang.R;
import com.torsarex.futoubang.commen.AppContext;
import com.torsarex.futoubang.commen.BaseActivity;
import com.torsarex.futoubang.commen.ConstantValue;
import com.torsarex.futoubang.engine.FxcEngine;
import com.torsarex.futoubang.engine.FxcPostResult;
import com.torsarex.futoubang.view.MyRili;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyTimeTableChangeActivity extends Activity implements BaseActivity {

	MyRili myRili;
	ImageView imageViewBack;
	TextView textViewSure;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mytimetablechange);
		
		initView();
		setListener();
		initDate();
		
	}
	
	@Override
	public void initView() {
		imageViewBack = (ImageView) findViewById(R.id.imageview_back);
		textViewSure=(TextView) findViewById(R.id.textview_mytimetablechange_sure);
		myRili = (MyRili) findViewById(R.id.myrili_mytimetablechange);
	}
	@Override
	public void setListener() {
		imageViewBack.setOnClickListener(this);
		textViewSure.setOnClickListener(this);
	}
	@Override
	public void initDate() {
		
		// The unchecked cast expects the caller to have put a Map under "map"; if that extra is
		// missing, getSerializableExtra returns null and null is handed to setDate.
		myRili.setDate((Map<String, Object>) getIntent().getSerializableExtra("map"), true);
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageview_back:
			finish();
			break;
		case R.id.textview_mytimetablechange_sure:
			// There is no guard here: when nothing is checked, getTime returns "" and JsonGet
			// still posts it as tday.
			JsonGet(getTime());
			break;
		default:
			break;
		}
	}
	/** 拼接选中日期的时段：0空闲，1不开放，2选中 */
	private String getTime(){
		// The result uses braces and equals signs rather than JSON. Each checked day adds
		// day={ttime9=…,…,ttime20=…} followed by a comma, and the outer brace is closed at the
		// end.
		String orderall = "{";
		int time = 0;
		if (myRili.getdate() != null) {
			Map<String, Object> map = myRili.getdate();
			Object[] day = myRili.getdate().keySet().toArray();
			for (int i = 0; i < day.length; i++) {
				// NAME, TCID and VALUE hold course data rather than days, so they are skipped.
				// Every other non-null entry is read as a day map that carries an ISCHECK value.
				if (map.get(day[i].toString()) != null && !day[i].toString().equals("NAME") && !day[i].toString().equals("TCID") && !day[i].toString().equals("VALUE"))
					if (((Map<String, String>)(map.get(day[i].toString()))).get("ISCHECK").equals("CHECK")) {
						orderall += day[i] + "={";
						// Slot j is written under ttime(j+9), so j from 0 to 11 gives ttime9 to
						// ttime20. A disabled slot reports 1 even if it is checked, because
						// ISENABLE is tested first.
						for (int j = 0; j < 12; j++) {
							Map<String, Object> maptime = (Map<String, Object>) ((Map<String, Object>) ((Map<String, Object>) map.get(day[i].toString())).get("CLASS")).get(j+"");
							if (maptime.get("ISENABLE").equals("NOENABLE")) {
								orderall += "ttime" + (j + 9) + "=" + 1;
							} else if (maptime.get("ISCHECK").equals("CHECK")) {
								time++;
								orderall += "ttime" + (j + 9) + "=" + 2;
							} else {
								orderall += "ttime" + (j + 9) + "=" + 0;
							}
							// The last slot closes the day's braces instead of adding a comma.
							if (j != 11) {
								orderall += ",";
							} else {
								orderall += "}";
							}
						}
						orderall += ",";
					}
			}
			// This drops the trailing comma and closes the outer brace. For example, "{d1={...},"
			// becomes "{d1={...}}". With no checked day the string is only "{", so this gives "}",
			// which the next line turns into "".
			orderall=orderall.substring(0, orderall.length()-1)+"}";
			return (orderall.equals("}") ? "" : orderall);
		}
		return "";
	}

	/**
	 * The tday string goes into params together with the user's uid; method "change" and the token
	 * are added, and the whole JSON text is posted as one form field named data. The callback runs
	 * when the server answers, so the screen closes only after the reply arrives.
	 */
	private void JsonGet(String tday) {
		FxcEngine fxcEngine = new FxcEngine(MyTimeTableChangeActivity.this,
				new FxcPostResult<String>() {
					@Override
					public void onError(VolleyError error) {
						Toast.makeText(getApplicationContext(), "网络连接不稳定或无网络！", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void getResult(String result) {
						try {
							JSONObject object = new JSONObject(result);
							JSONObject status = object.getJSONObject("status");
							if (status.getString("code").equals("200")) {
								Toast.makeText(getApplicationContext(), "发布成功", Toast.LENGTH_SHORT)
										.show();
								// Result code 1 is set only on status 200, so a caller can tell a
								// saved change from the back button, which finishes without
								// setting a result.
								setResult(1);
								finish();
							} else {
								Toast.makeText(getApplicationContext(),
										status.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
		JSONObject jsonObjectParams = new JSONObject();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObjectParams.put("uid", AppContext.getInstance().getUserInfo().getUid());
			jsonObjectParams.put("tday", tday);
			jsonObject.put("method", "change");
			jsonObject.put("token", AppContext.getInstance().getUserInfo().getToken());
			jsonObject.putOpt("params", jsonObjectParams);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String data = jsonObject.toString();
		String url = ConstantValue.BASE_IP + "teacher!request.action";
		Map<String, String> mapParams = new HashMap<String, String>();
		mapParams.put("data", data);
		fxcEngine.getData(url, mapParams, Request.Method.POST);
	}

}
