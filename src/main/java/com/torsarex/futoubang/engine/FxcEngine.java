/*
 * Sends string requests on one Volley queue shared by the whole app. Each engine object holds a
 * context and a result callback. getData builds a request whose body is the given map and routes
 * Volley's success and error answers to that callback. Several getData calls on one engine all
 * report to the same callback.
 */
package com.torsarex.futoubang.engine;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;

/**
 * 网络请求：params 作为表单字段发送，结果在主线程交给 FxcPostResult。
 */
public class FxcEngine {

	/**
	 * Created on first use and then reused by every engine and by the image loader.
	 */
	private static RequestQueue requestQueue;

	private Context context;

	private FxcPostResult<String> postResult;

	public FxcEngine(Context context, FxcPostResult<String> postResult) {
		this.context = context;
		this.postResult = postResult;
	}

	/** 整个应用共用的请求队列 */
	public static synchronized RequestQueue getRequestQueue(Context context) {
		if (requestQueue == null) {
			// The application context is used so that the long-lived queue does not hold on to an
			// activity.
			requestQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		return requestQueue;
	}

	/** method 为 Request.Method 的值 */
	public void getData(String url, final Map<String, String> params, int method) {
		Request<String> request = new StringRequest(method, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						postResult.getResult(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						postResult.onError(error);
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				return params;
			}
		};
		getRequestQueue(context).add(request);
	}
}
