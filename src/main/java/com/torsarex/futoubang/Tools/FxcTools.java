/*
 * Two static helpers. One loads a picture from a URL into an ImageView through the app's shared
 * Volley queue. The other rounds a score to the nearest half for a star bar.
 */
package com.torsarex.futoubang.Tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.torsarex.futoubang.engine.FxcEngine;

public class FxcTools {

	/** 把 url 的图片显示到 imageView 上；url 为空时不变 */
	public static void setImageViewSrc(Context context, final ImageView imageView,
			String url) {
		if (url == null || url.equals("")) {
			return;
		}
		// Width and height 0 decode the bitmap at full size. With no error listener, a failed load
		// leaves the view as it was.
		FxcEngine.getRequestQueue(context).add(new ImageRequest(url,
				new Response.Listener<Bitmap>() {
					@Override
					public void onResponse(Bitmap bitmap) {
						imageView.setImageBitmap(bitmap);
					}
				}, 0, 0, Bitmap.Config.ARGB_8888, null));
	}

	/** 五星评分栏显示的分数，取最接近的半颗星 */
	public static float changeRating(float score) {
		// Doubling turns halves into whole steps: 3.7 becomes 7.4, rounds to 7 and gives 3.5,
		// while 3.8 becomes 7.6, rounds to 8 and gives 4.0.
		return Math.round(score * 2) / 2f;
	}
}
