/*
 * Shows the user's orders for one of five status tabs. A tab tap stores the tab's index in state
 * and posts a getAll request, and the answer is shown through the adapter that matches the status
 * the request asked for. Row buttons in the adapters call update, which either posts a pay request
 * or opens a rating dialog and posts an evaluate request. After either succeeds, the current tab
 * is loaded again. Every request goes through JsonOrder, which wraps method, token and params into
 * one JSON form field.
 */
package com.torsarex.futoubang.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.torsarex.futoubang.R;
import com.torsarex.futoubang.adapter.IInformCallback;
import com.torsarex.futoubang.adapter.WTY_MyOrderBaseAdapter;
import com.torsarex.futoubang.adapter.WTY_MyOrderCompletedAdapter;
import com.torsarex.futoubang.adapter.WTY_MyOrderConfirmedAdapter;
import com.torsarex.futoubang.adapter.WTY_MyOrderEvaluateAdapter;
import com.torsarex.futoubang.adapter.WTY_MyOrderPaymentAdapter;
import com.torsarex.futoubang.adapter.WTY_MyOrderTaughtAdapter;
import com.torsarex.futoubang.commen.AppContext;
import com.torsarex.futoubang.commen.BaseActivity;
import com.torsarex.futoubang.commen.ConstantValue;
import com.torsarex.futoubang.engine.DialogUtils;
import com.torsarex.futoubang.engine.FxcEngine;
import com.torsarex.futoubang.engine.FxcPostResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订单：待确认、待支付、待授课、待评价、已完成五个列表。
 */
public class WTY_MyOrderActivity extends Activity implements BaseActivity,
		IInformCallback<Map<String, String>> {

	ImageView imageViewBack;

	RadioGroup radioGroupTab;

	ListView listView;

	/** 当前列表的订单状态，"0" 到 "4" 与五个标签的顺序相同 */
	String state = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views must be found before listeners are attached to them, and data is loaded last so
		// that its answer has a list to fill.
		setContentView(R.layout.wty_activity_myorder);
		initView();
		setListener();
		initDate();
	}

	@Override
	public void initView() {
		// Adds this screen to the app-wide list of opened activities kept by AppContext.
		AppContext.getInstance().addActivity(this);
		imageViewBack = (ImageView) findViewById(R.id.imageview_back);
		radioGroupTab = (RadioGroup) findViewById(R.id.radiogroup_myorder);
		listView = (ListView) findViewById(R.id.listview_myorder);
	}

	@Override
	public void setListener() {
		imageViewBack.setOnClickListener(this);
		// Every button in the tab group reports to onClick, which tells the tabs apart by ID.
		for (int i = 0; i < radioGroupTab.getChildCount(); i++) {
			radioGroupTab.getChildAt(i).setOnClickListener(this);
		}
	}

	@Override
	public void initDate() {
		// The first load uses the initial state "0", so the screen opens on the first tab.
		JsonOrder("getAll", null, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageview_back:
			finish();
			break;
		case R.id.radiobutton_myorder_confirmed:
		case R.id.radiobutton_myorder_payment:
		case R.id.radiobutton_myorder_taught:
		case R.id.radiobutton_myorder_evaluate:
		case R.id.radiobutton_myorder_completed:
			// The tapped button's position in the group becomes the state, so the buttons must be
			// direct children in tab order. For example, the third button gives "2" and the taught
			// adapter.
			state = radioGroupTab.indexOfChild(v) + "";
			JsonOrder("getAll", null, null);
			break;
		}
	}

	/** code 1 支付订单，code 2 评价订单 */
	@Override
	public void update(final Map<String, String> row, int code) {
		// Pay sends only the row's ordernum. The list reloads only when the server answers with
		// code 200.
		if (code == 1) {
			JsonOrder("pay", row.get("ordernum"), null);
		} else if (code == 2) {
			// The dialog view is inflated without a parent because the dialog supplies its own
			// container.
			final View view = LayoutInflater.from(this).inflate(
					R.layout.wty_dialog_evaluate, null);
			DialogUtils.showViewDialog(this, view, new DialogUtils.dialogMessageClick() {
				@Override
				public void sure() {
					// The checked rating is read when OK is pressed, not when the dialog opens, so
					// it reflects the user's last choice.
					RadioGroup radioGroup = (RadioGroup) view
							.findViewById(R.id.radiogroup_dialog_evaluate);
					// 好评、中评、差评依次为 0、1、2
					String level = radioGroup.indexOfChild(view.findViewById(radioGroup
							.getCheckedRadioButtonId())) + "";
					JsonOrder("evaluate", row.get("ordernum"), level);
				}
			});
		}
	}

	/** "getAll" 读取当前状态的订单；"pay" 和 "evaluate"（带 level）成功后重新读取 */
	private void JsonOrder(final String method, String ordernum, String level) {
		// Keeps the state of this request, so that a tab change before the answer arrives cannot
		// pair these rows with another tab's adapter.
		final String listState = state;
		FxcEngine fxcEngine = new FxcEngine(this, new FxcPostResult<String>() {
			@Override
			public void onError(VolleyError error) {
				// Every network failure gives the same toast and leaves the current list in place.
				Toast.makeText(getApplicationContext(), "网络连接不稳定或无网络！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void getResult(String result) {
				try {
					JSONObject object = new JSONObject(result);
					JSONObject status = object.getJSONObject("status");
					// The status code is compared as text. A non-200 answer shows the server's msg
					// and changes nothing else.
					if (!status.getString("code").equals("200")) {
						Toast.makeText(getApplicationContext(), status.getString("msg"), Toast.LENGTH_SHORT)
								.show();
					} else if (method.equals("getAll")) {
						showOrders(listState, object.getJSONArray("resultArray"));
					} else {
						// After pay or evaluate succeeds, this call reads the state field as it is
						// now, so the reload shows whichever tab is selected at that moment.
						JsonOrder("getAll", null, null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		JSONObject jsonObjectParams = new JSONObject();
		JSONObject jsonObject = new JSONObject();
		try {
			// uid and token come from the stored profile and are empty strings when nothing was
			// saved.
			jsonObjectParams.put("uid", AppContext.getInstance().getUserInfo().getUid());
			// getAll filters by the status; pay and evaluate name a single order instead.
			if (method.equals("getAll")) {
				jsonObjectParams.put("state", listState);
			} else {
				jsonObjectParams.put("ordernum", ordernum);
			}
			// putOpt skips a null value, so level is present only in evaluate requests.
			jsonObjectParams.putOpt("level", level);
			jsonObject.put("method", method);
			jsonObject.put("token", AppContext.getInstance().getUserInfo().getToken());
			jsonObject.putOpt("params", jsonObjectParams);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// The whole request travels as JSON text in one form field named data, for example method
		// getAll with params holding uid and state "0".
		String url = ConstantValue.BASE_IP + "order!request.action";
		Map<String, String> mapParams = new HashMap<String, String>();
		mapParams.put("data", jsonObject.toString());
		// POST makes Volley send the params as a form body.
		fxcEngine.getData(url, mapParams, Request.Method.POST);
	}

	/** 用 listState 对应的 adapter 显示订单 */
	private void showOrders(String listState, JSONArray array) throws JSONException {
		// Each JSON row becomes a map of its keys to the text read by getString, which is the
		// shape the adapters receive.
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject row = array.getJSONObject(i);
			Map<String, String> map = new HashMap<String, String>();
			for (Iterator<String> keys = row.keys(); keys.hasNext();) {
				String key = keys.next();
				map.put(key, row.getString(key));
			}
			list.add(map);
		}
		WTY_MyOrderBaseAdapter<Map<String, String>> adapter;
		// States "0" to "3" choose their own adapters; any other value falls through to the
		// completed adapter.
		if (listState.equals("0")) {
			adapter = new WTY_MyOrderConfirmedAdapter(this, list);
		} else if (listState.equals("1")) {
			adapter = new WTY_MyOrderPaymentAdapter(this, list);
		} else if (listState.equals("2")) {
			adapter = new WTY_MyOrderTaughtAdapter(this, list);
		} else if (listState.equals("3")) {
			adapter = new WTY_MyOrderEvaluateAdapter(this, list);
		} else {
			adapter = new WTY_MyOrderCompletedAdapter(this, list);
		}
		// Buttons in the new rows report back to update on this screen.
		adapter.setiInformCallback(this);
		// Each load builds a fresh adapter that replaces the previous list.
		listView.setAdapter(adapter);
	}
}
