/*
 * Fills reusable list rows for confirmed orders, one string map per row. A static holder caches
 * the child views, and createView writes the order number, total, name, subject and tutoring time
 * into them. The whole row is a single tap target that opens the order detail screen with that
 * row's order number.
 */
package com.torsarex.futoubang.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsarex.futoubang.R;
import com.torsarex.futoubang.Tools.FxcTools;
import com.torsarex.futoubang.activity.OrderDetailActivity;

import java.util.List;
import java.util.Map;

public class WTY_MyOrderConfirmedAdapter extends WTY_MyOrderBaseAdapter<Map<String, String>> {

	public WTY_MyOrderConfirmedAdapter(Context context, List<Map<String, String>> list) {
		super(context, list);
	}

	/**
	 * Reads the map anew on every bind. Absent keys print as null through concatenation, e.g.
	 * 辅导时间：null when time is missing.
	 */
	@Override
	public View createView(final int position, View convertView,ViewGroup parent) {
		TaughtListHolder viewHolder;
		if(convertView==null){
			// Uses the same taught-list layout as the taught adapter, so this holder's ids must
			// exist in that layout.
			convertView=mInflater.inflate(R.layout.wty_item_myorder_taughtlist, parent, false);
			viewHolder=new TaughtListHolder(convertView);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(TaughtListHolder) convertView.getTag();
		}
		// Rebound on every call so recycled rows act on their current position
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The anonymous listener captures the final position parameter and fetches the
				// order number only when the row is tapped.
				Intent intent=new Intent(mContext, OrderDetailActivity.class);
				intent.putExtra("ordernum", mList.get(position).get("ordernum"));
				mContext.startActivity(intent);
			}
		});
		Map<String, String> map=mList.get(position);
		FxcTools.setImageViewSrc(mContext, viewHolder.imageViewHead,map.get("headphoto"));
		viewHolder.textViewOrderId.setText("订单号："+map.get("ordernum"));
		viewHolder.textViewPrice.setText(map.get("total")+"元");
		viewHolder.textViewName.setText("姓名："+map.get("nickname"));
		viewHolder.textViewCourse.setText("辅导科目："+map.get("cname"));
		viewHolder.textViewTime.setText("辅导时间："+map.get("time"));
		return convertView;
	}

	/**
	 * Keeps the looked-up child views so a recycled row skips repeated findViewById calls; it is
	 * stored in and read back from the row's tag.
	 */
	public static class TaughtListHolder{
		ImageView imageViewHead,imageViewMark;
		TextView textViewOrderId,textViewName,textViewPrice,textViewCourse,textViewTime;
		public TaughtListHolder(View view){
			imageViewHead=(ImageView) view.findViewById(R.id.imageview_taughtlist_item_headsrc);
			imageViewMark=(ImageView) view.findViewById(R.id.imageview_taughtlist_item_mark);
			textViewOrderId=(TextView) view.findViewById(R.id.textview_taughtlist_item_orderid);
			textViewName=(TextView) view.findViewById(R.id.textview_taughtlist_item_name);
			textViewPrice=(TextView) view.findViewById(R.id.textview_taughtlist_item_price);
			textViewCourse=(TextView) view.findViewById(R.id.textview_taughtlist_item_course);
			textViewTime=(TextView) view.findViewById(R.id.textview_taughtlist_item_time);
		}
	}
}
