/*
 * Books lessons with one teacher. On start it posts getAll for the tid extra, files each course's
 * twelve daily slots under a grade key from "0" to "3", and checks the grade radio button named by
 * the stype extra. Checking a grade fills the course list, and picking a course loads that course
 * into the calendar and shows its hourly price. The order button needs at least one checked day
 * and a chosen address, then passes the calendar map, price and address to OrderSureActivity. An
 * address popup offers either the default site or a new address; a new address is saved on the
 * server and in the user info held by AppContext.
 */
package com.torsarex.futoubang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.torsarex.futoubang.R;
import com.torsarex.futoubang.commen.AppContext;
import com.torsarex.futoubang.commen.BaseActivity;
import com.torsarex.futoubang.commen.ConstantValue;
import com.torsarex.futoubang.engine.DialogUtils;
import com.torsarex.futoubang.engine.FxcEngine;
import com.torsarex.futoubang.engine.FxcPostResult;
import com.torsarex.futoubang.info.GrideInfo;
import com.torsarex.futoubang.view.MyRadioGroup;
import com.torsarex.futoubang.view.MyRili;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderActivity extends Activity implements BaseActivity {

	MyRili myRili;

	TextView textViewMoney;

	ImageView imageViewBack;

	TextView textViewAddress;

	TextView textViewOrder;

	PopupWindow popupWindow;

	RadioGroup radioGroupGride;

	MyRadioGroup myRadioGroupClass;

	/**
	 * This is set from the response's site when ttype is not "1", and replaced after a successful
	 * address update. The popup's default button shows it.
	 */
	String defaultAddress = "";

	/**
	 * Course data per grade, keyed "0" to "3" to match the stype values in the load response and
	 * in the stype extra.
	 */
	Map<String, GrideInfo> mapGride = new HashMap<String, GrideInfo>();

	/**
	 * Hourly price of the course picked last, which is sent to OrderSureActivity. It stays "0"
	 * until a course is clicked.
	 */
	String value = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);

		initView();
		setListener();
		initDate();

	}

	@Override
	public void initView() {
		AppContext.getInstance().addActivity(this);
		myRili = (MyRili) findViewById(R.id.myrili_order);
		textViewMoney = (TextView) findViewById(R.id.textview_order_money);
		textViewAddress = (TextView) findViewById(R.id.textview_order_address);
		textViewOrder = (TextView) findViewById(R.id.textview_order_order);
		radioGroupGride = (RadioGroup) findViewById(R.id.radiogroup_order_gride);
		myRadioGroupClass = (MyRadioGroup) findViewById(R.id.myradiogroup_order_class);
		imageViewBack = (ImageView) findViewById(R.id.imageview_back);
		// Both popup buttons report to this activity's onClick, which either sets the default
		// address or opens the edit dialog.
		View view = LayoutInflater.from(OrderActivity.this).inflate(
				R.layout.pop_window, null);
		view.findViewById(R.id.button_pop_default_address).setOnClickListener(this);
		view.findViewById(R.id.button_pop_new_address).setOnClickListener(this);
		popupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.wty_search_bg));
	}

	@Override
	public void setListener() {
		// All four grade entries must exist before initDate starts the load. The response handler
		// adds slots through mapGride.get(stype) and never creates entries.
		mapGride.put("0", new GrideInfo());
		mapGride.put("1", new GrideInfo());
		mapGride.put("2", new GrideInfo());
		mapGride.put("3", new GrideInfo());
		imageViewBack.setOnClickListener(this);
		(findViewById(R.id.rl_order_select_address)).setOnClickListener(this);
		textViewOrder.setOnClickListener(this);
		// Radio children at indexes 0, 2, 4 and 6 match grade keys "0" to "3". After loading,
		// JsonOrder checks child stype*2, and that fires this listener.
		radioGroupGride.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The name of the course now in the calendar is passed to setList together with
				// the grade key.
				String name = "";
				if (myRili.getdate() != null)
					if (myRili.getdate().get("NAME") != null) {
						name = myRili.getdate().get("NAME").toString();
					}
				if (group.getChildAt(0).getId() == checkedId) {
					myRadioGroupClass.setList(mapGride.get("0").listName,
							new MyRadioGroup.OnClick() {
								@Override
								public void onClick(String nameF) {
									// The name is read again at click time, because the calendar
									// may have changed since the list was built. Clicking the
									// course already shown skips setDate, so the calendar is left
									// as it is.
									String name = "";
									if (myRili.getdate() != null)
										if (myRili.getdate().get("NAME") != null) {
											name = myRili.getdate().get("NAME").toString();
										}
									if (!name.equals(nameF)) {
										// This replaces the calendar with the picked course's
										// slots. For example, a course whose value is "80" shows
										// 80元/时 and sets value to "80".
										myRili.setDate(mapGride.get("0").mapClass.get(nameF).InfoToMap(), true);
										textViewMoney.setText(mapGride.get("0").mapClass.get(nameF).value + "元/时");
										value=mapGride.get("0").mapClass.get(nameF).value;
									}
								}
							}, name, "0");
				} else if (group.getChildAt(2).getId() == checkedId) {
					myRadioGroupClass.setList(mapGride.get("1").listName,
							new MyRadioGroup.OnClick() {
								@Override
								public void onClick(String nameF) {
									String name = "";
									if (myRili.getdate() != null)
										if (myRili.getdate().get("NAME") != null) {
											name = myRili.getdate().get("NAME").toString();
										}
									if (!name.equals(nameF)) {
										myRili.setDate(mapGride.get("1").mapClass.get(nameF).InfoToMap(), true);
										textViewMoney.setText(mapGride.get("1").mapClass.get(nameF).value + "元/时");
										value=mapGride.get("1").mapClass.get(nameF).value;
									}
								}
							}, name, "1");
				} else if (group.getChildAt(4).getId() == checkedId) {
					myRadioGroupClass.setList(mapGride.get("2").listName,
							new MyRadioGroup.OnClick() {
								@Override
								public void onClick(String nameF) {
									String name = "";
									if (myRili.getdate() != null)
										if (myRili.getdate().get("NAME") != null) {
											name = myRili.getdate().get("NAME").toString();
										}
									if (!name.equals(nameF)) {
										myRili.setDate(mapGride.get("2").mapClass.get(nameF).InfoToMap(), true);
										textViewMoney.setText(mapGride.get("2").mapClass.get(nameF).value + "元/时");
										value=mapGride.get("2").mapClass.get(nameF).value;
									}
								}
							}, name, "2");
				} else if (group.getChildAt(6).getId() == checkedId) {
					myRadioGroupClass.setList(mapGride.get("3").listName,
							new MyRadioGroup.OnClick() {
								@Override
								public void onClick(String nameF) {
									String name = "";
									if (myRili.getdate() != null)
										if (myRili.getdate().get("NAME") != null) {
											name = myRili.getdate().get("NAME").toString();
										}
									if (!name.equals(nameF)) {
										myRili.setDate(mapGride.get("3").mapClass.get(nameF).InfoToMap(), true);
										textViewMoney.setText(mapGride.get("3").mapClass.get(nameF).value + "元/时");
										value=mapGride.get("3").mapClass.get(nameF).value;
									}
								}
							}, name, "3");
				}
			}
		});

	}

	@Override
	public void initDate() {

		// The tid extra selects whose courses are loaded. The stype extra is applied only once the
		// response arrives.
		JsonOrder(getIntent().getStringExtra("tid"));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageview_back:
			finish();
			break;
		case R.id.rl_order_select_address:
			popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.textview_order_order:
			// An order needs at least one day key, other than NAME, TCID and VALUE, whose ISCHECK
			// is CHECK.
			boolean flag = false;
			Map<String, Object> map = myRili.getdate();
			if (map != null) {
				Object[] day = map.keySet().toArray();
				for (int i = 0; i < day.length; i++) {
					if (map.get(day[i].toString()) != null && !day[i].toString().equals("NAME") && !day[i].toString().equals("TCID") && !day[i].toString().equals("VALUE"))
					if ((((Map<String, String>) map.get(day[i].toString())).get("ISCHECK").equals("CHECK")))
						flag = true;
				}
			}
			if (!flag) {
				Toast.makeText(getApplicationContext(), "您还未预定任何课程或时间", Toast.LENGTH_LONG).show();
			} else {
				// The address counts as chosen once the text differs from 选择地址. That happens
				// through either popup button or through the load when ttype is "1".
				if (textViewAddress.getText().toString().equals("选择地址")) {
					Toast.makeText(getApplicationContext(), "请选择授课地址", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(OrderActivity.this, OrderSureActivity.class);
					// The cast requires getdate to return a HashMap, so the map can travel as a
					// Serializable extra. The incoming name extra is passed on under the key
					// tname.
					intent.putExtra("map", (HashMap<String, Object>) myRili.getdate());
					intent.putExtra("tid", getIntent().getStringExtra("tid"));
					intent.putExtra("tname", getIntent().getStringExtra("name"));
					intent.putExtra("headurl", getIntent().getStringExtra("headurl"));
					intent.putExtra("value", value);
					intent.putExtra("address", textViewAddress.getText().toString());
					startActivity(intent);
				}
			}
			break;
		case R.id.button_pop_default_address:
			// Shows the site from the load or the last saved address, and "" if neither has
			// arrived yet.
			textViewAddress.setText("授课地址:" + defaultAddress);
			popupWindow.dismiss();
			break;

		case R.id.button_pop_new_address:
			editAddress();
			break;	
		default:
			break;
		}

	}

	/**
	 * The update is sent only when the dialog is confirmed. The trimmed text may be empty and is
	 * posted as it is.
	 */
	private void editAddress() {
		final LayoutInflater factory = LayoutInflater.from(OrderActivity.this);
		View view = factory.inflate(R.layout.wty_dialog_editaddress, null);
		final EditText newAddress = (EditText) view
				.findViewById(R.id.edittext_dialog_newaddress);
		DialogUtils.showViewDialog(OrderActivity.this, view,
				new DialogUtils.dialogMessageClick() {

					@Override
					public void sure() {
						JsonEditAddress(newAddress.getText().toString().trim());
					}
				});
	}

	/**
	 * Posts method "update" with addressdetail and uid to ftbuser!request.action. Only on status
	 * 200 does it change the shown address, defaultAddress and the stored user info, and then
	 * dismiss the popup.
	 */
	private void JsonEditAddress(final String newAddress) {
		FxcEngine fxcEngine = new FxcEngine(OrderActivity.this,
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
								textViewAddress.setText("授课地址:" + newAddress);
								defaultAddress=newAddress;
								// saveInfo is called after the setter, so the saved user info
								// includes the new address.
								AppContext.getInstance().getUserInfo().setAddressdetail(newAddress);
								AppContext.getInstance().getUserInfo().saveInfo();
								popupWindow.dismiss();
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
			jsonObjectParams.put("addressdetail", newAddress);
			jsonObjectParams.put("uid", AppContext.getInstance().getUserInfo().getUid());
			jsonObject.put("method", "update");
			jsonObject.put("token", AppContext.getInstance().getUserInfo().getToken());
			jsonObject.putOpt("params", jsonObjectParams);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String data = jsonObject.toString();
		String url = ConstantValue.BASE_IP + "ftbuser!request.action";
		Map<String, String> mapParams = new HashMap<String, String>();
		mapParams.put("data", data);
		fxcEngine.getData(url, mapParams, Request.Method.POST);
	}

	/**
	 * Posts getAll with the tid and the user's uid. Only the first element of resultArray is read.
	 */
	private void JsonOrder(String tid) {
		FxcEngine fxcEngine = new FxcEngine(OrderActivity.this,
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
								JSONObject jsonObjectResult = object
										.getJSONArray("resultArray").getJSONObject(0);
								// ttype "1" fixes the lesson site: it is shown directly and the
								// address row stops taking clicks, so the popup cannot change it.
								// Otherwise the site becomes the default address offered in the
								// popup.
								if (jsonObjectResult.getString("ttype").equals(
										"1")) {
									textViewAddress.setText(jsonObjectResult
											.getString("site"));
									findViewById(R.id.rl_order_select_address)
											.setClickable(false);
								} else {
									defaultAddress = jsonObjectResult
											.getString("site");
								}
								JSONArray jsonArray = jsonObjectResult
										.getJSONArray("tc");
								// Each course in tc is paired with each entry of tdate, and each
								// pair adds twelve slots, so 2 courses and 3 dates give 72 addInfo
								// calls. The course's stype decides which grade entry it is filed
								// under.
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObjecttc = jsonArray
											.getJSONObject(i).getJSONObject("cou");
									JSONObject jObtc = jsonArray.getJSONObject(i);
									JSONArray jsonArraydate = jsonObjectResult
											.getJSONArray("tdate");
									for (int j = 0; j < jsonArraydate.length(); j++) {
										String className = jsonObjecttc
												.getString("cname");
										String value = jObtc.getString("value");
										String stype = jsonObjecttc
												.getString("stype");
										String tcid = jsonObjecttc
												.getString("cid");
										JSONObject jsObjDate = jsonArraydate
												.getJSONObject(j);
										String day = jsObjDate.getString("tdate");
										// Slot k reads field ttime(k+9) as an integer state. For
										// example, k 0 reads ttime9 and k 11 reads ttime20.
										for (int k = 0; k < 12; k++) {
											mapGride.get(stype).addInfo(
													className,
													tcid,
													value,
													day,
													k+"",
													Integer.parseInt(jsObjDate.getString("ttime" + (k + 9))));
										}
									}
								}
								// An stype extra of "2" checks child 4. A missing or non-numeric
								// extra, or an index with no RadioButton, throws an exception that
								// is swallowed, so no grade gets checked here.
								try {
									int init=Integer.parseInt(getIntent().getStringExtra("stype"))*2;
									 ((RadioButton)radioGroupGride.getChildAt(init)).setChecked(true);
								} catch (Exception e) {
								}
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
			jsonObjectParams.put("tid", tid);
			jsonObjectParams.put("uid", AppContext.getInstance().getUserInfo().getUid());
			jsonObject.put("method", "getAll");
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
