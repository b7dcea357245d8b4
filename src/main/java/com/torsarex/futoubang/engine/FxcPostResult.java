/*
 * Two outcomes of a request: the response body or the Volley error.
 */
package com.torsarex.futoubang.engine;

import com.android.volley.VolleyError;

/** 请求的结果：成功时得到返回的内容，失败时得到错误 */
public interface FxcPostResult<T> {

	void getResult(T result);

	void onError(VolleyError error);
}
