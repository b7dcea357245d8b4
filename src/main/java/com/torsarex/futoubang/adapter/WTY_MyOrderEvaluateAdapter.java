/*
 * Shows orders waiting for a review, one string map per row, with a fixed prompt in the time slot
 * instead of a date. Each row gets two Click listeners. Tapping the row body opens order detail
 * for the row's order number. The evaluate button hands the whole map to the inherited
 * iInformCallback with code 2, and whatever follows is up to that callback.
 */
package com.torsarex.futoubang.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsarex.futoubang.R;
import com.torsarex.futoubang.Tools.FxcTools;
import com.torsarex.futoubang.activity.OrderDetailActivity;

import java.util.List;
import java.util.Map;

public class WTY_MyOrderEvaluateAdapter extends WTY_MyOrderBaseAdapter<Map<String, String>> {

	public WTY_MyOrderEvaluateAdapter(Context context, List<Map<String, String>> list) {
		super(context, list);
	}

	/**
	 * Rows come from the evaluate layout. Its holder also caches include and the evaluate button,
	 * the only two views given listeners here.
	 */
	@Override
	public View createView(final int position, View convertView,ViewGroup parent) {
		TaughtListHolder viewHolder;
		if(convertView==null){
			convertView=mInflater.inflate(R.layout.wty_item_myorder_evaluatelist, parent, false);
			viewHolder=new TaughtListHolder(convertView);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(TaughtListHolder) convertView.getTag();
		}
		// Rebound on every call so recycled rows act on their current position
		viewHolder.include.setOnClickListener(new Click(position));
		viewHolder.buttonGoEvaluate.setOnClickListener(new Click(position));
		Map<String, String> map=mList.get(position);
		FxcTools.setImageViewSrc(mContext, viewHolder.imageViewHead,map.get("headphoto"));
		viewHolder.textViewOrderId.setText("订单号："+map.get("ordernum"));
		viewHolder.textViewPrice.setText(map.get("total")+"元");
		viewHolder.textViewName.setText("姓名："+map.get("nickname"));
		viewHolder.textViewCourse.setText("辅导科目："+map.get("cname"));
		// The time field is never read in this adapter; every row shows the same encouragement
		// prompt.
		viewHolder.textViewTime.setText("快去评价：你的评价是对教师的鼓励！");
		return convertView;
	}
	
	/**
	 * Keeps only the row index, so the callback receives the entry sitting at that index when
	 * tapped, not when bound.
	 */
	public class Click implements View.OnClickListener{
		private int position;
		public Click(int position) {
			this.position=position;
		}
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.include:
				Intent intent=new Intent(mContext,OrderDetailActivity.class);
				intent.putExtra("ordernum", mList.get(position).get("ordernum"));
				mContext.startActivity(intent);
				break;
			case R.id.button_evaluatelist_goevaluate:
				// Passes the list's own map object with code 2; the payment adapter sends code 1
				// through the same callback.
				iInformCallback.update(mList.get(position),2);
				break;
			}
		}
		
	}

	/**
	 * Cached views for one evaluate row, filled once per inflation and then reached through the
	 * view's tag.
	 */
	public static class TaughtListHolder{
		ImageView imageViewHead,imageViewMark;
		TextView textViewOrderId,textViewName,textViewPrice,textViewCourse,textViewTime;
		LinearLayout include;
		Button buttonGoEvaluate;
		public TaughtListHolder(View view){
			imageViewHead=(ImageView) view.findViewById(R.id.imageview_taughtlist_item_headsrc);
			imageViewMark=(ImageView) view.findViewById(R.id.imageview_taughtlist_item_mark);
			textViewOrderId=(TextView) view.findViewById(R.id.textview_taughtlist_item_orderid);
			textViewName=(TextView) view.findViewById(R.id.textview_taughtlist_item_name);
			textViewPrice=(TextView) view.findViewById(R.id.textview_taughtlist_item_price);
			textViewCourse=(TextView) view.findViewById(R.id.textview_taughtlist_item_course);
			textViewTime=(TextView) view.findViewById(R.id.textview_taughtlist_item_time);
			include=(LinearLayout) view.findViewById(R.id.include);
			buttonGoEvaluate=(Button) view.findViewById(R.id.button_evaluatelist_goevaluate);
		}
	}
}
