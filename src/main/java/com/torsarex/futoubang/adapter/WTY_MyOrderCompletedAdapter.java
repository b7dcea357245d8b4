/*
 * Turns each completed order, held as a map of strings, into one list row. A cached holder
 * supplies the row's views, and createView fills them from the map and turns the numeric time
 * field into a review label. Each row gets two Click listeners. Both keep only the row index and
 * look up the map when tapped: the row body opens the order detail screen, and the button opens
 * the teacher detail screen.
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
import com.torsarex.futoubang.activity.TeacherDetailActivity;

import java.util.List;
import java.util.Map;

public class WTY_MyOrderCompletedAdapter extends WTY_MyOrderBaseAdapter<Map<String, String>> {

	public WTY_MyOrderCompletedAdapter(Context context, List<Map<String, String>> list) {
		super(context, list);
	}

	/**
	 * Reuses the holder kept in the view's tag when a recycled view comes in, so findViewById runs
	 * once per inflated row. A missing key prints as the text null through string concatenation,
	 * e.g. a row without total shows null元.
	 */
	@Override
	public View createView(final int position, View convertView,ViewGroup parent) {
		TaughtListHolder viewHolder;
		if(convertView==null){
			convertView=mInflater.inflate(R.layout.wty_item_myorder_completedlist, parent, false);
			viewHolder=new TaughtListHolder(convertView);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(TaughtListHolder) convertView.getTag();
		}
		// Rebound on every call so recycled rows act on their current position
		viewHolder.include.setOnClickListener(new Click(position));
		viewHolder.buttonGoSubscribe.setOnClickListener(new Click(position));
		Map<String, String> map=mList.get(position);
		FxcTools.setImageViewSrc(mContext, viewHolder.imageViewHead,map.get("headphoto"));
		viewHolder.textViewOrderId.setText("订单号："+map.get("ordernum"));
		viewHolder.textViewPrice.setText(map.get("total")+"元");
		viewHolder.textViewName.setText("姓名："+map.get("nickname"));
		viewHolder.textViewCourse.setText("辅导科目："+map.get("cname"));
		// The "time" field carries the evaluation level for completed orders
		String time=map.get("time");
		if(time==null||"".equals(time)){
			viewHolder.textViewTime.setText("评价：");
		}else{
			try {
				// Code 0 shows a positive review, 1 a neutral one and 2 a negative one. Any other
				// integer, such as 3, gets the bare label, as does non-numeric text such as abc
				// through the catch below, matching the null or empty case.
				int level=Integer.parseInt(time);
				switch (level) {
				case 0:
					viewHolder.textViewTime.setText("评价：好评");
					break;
				case 1:
					viewHolder.textViewTime.setText("评价：中评");
					break;
				case 2:
					viewHolder.textViewTime.setText("评价：差评");
					break;
				default:
					viewHolder.textViewTime.setText("评价：");
					break;
				}
			} catch (NumberFormatException e) {
				viewHolder.textViewTime.setText("评价：");
			}
		}
		return convertView;
	}

	/**
	 * An inner class, not a static one, so it can reach the adapter's context and list. It stores
	 * only the index, so the map used is whichever one sits at that index at tap time.
	 */
	public class Click implements View.OnClickListener{
		private int position;
		public Click(int position) {
			this.position=position;
		}
		@Override
		public void onClick(View v) {
			// Built before the switch; a view id matching neither case leaves it unused and starts
			// no activity.
			Intent intent=new Intent();
			switch (v.getId()) {
			case R.id.include:
				intent.setClass(mContext,OrderDetailActivity.class);
				intent.putExtra("ordernum", mList.get(position).get("ordernum"));
				mContext.startActivity(intent);
				break;
			case R.id.button_completedlist_gosubscribe:
				intent.setClass(mContext, TeacherDetailActivity.class);
				// The teacher and user ids go along with the photo value, which is stored under
				// the extra key headurl although the map key is headphoto.
				intent.putExtra("tid", mList.get(position).get("tid"));
				intent.putExtra("uid", mList.get(position).get("uid"));
				intent.putExtra("headurl", mList.get(position).get("headphoto"));
				mContext.startActivity(intent);
				break;
			}
		}
		
	}

	/**
	 * Caches the child views of one inflated row. include is the clickable row body and
	 * buttonGoSubscribe is the second tap target; both get fresh listeners on each bind.
	 */
	public static class TaughtListHolder{
		ImageView imageViewHead,imageViewMark;
		TextView textViewOrderId,textViewName,textViewPrice,textViewCourse,textViewTime;
		LinearLayout include;
		Button buttonGoSubscribe;
		public TaughtListHolder(View view){
			imageViewHead=(ImageView) view.findViewById(R.id.imageview_taughtlist_item_headsrc);
			imageViewMark=(ImageView) view.findViewById(R.id.imageview_taughtlist_item_mark);
			textViewOrderId=(TextView) view.findViewById(R.id.textview_taughtlist_item_orderid);
			textViewName=(TextView) view.findViewById(R.id.textview_taughtlist_item_name);
			textViewPrice=(TextView) view.findViewById(R.id.textview_taughtlist_item_price);
			textViewCourse=(TextView) view.findViewById(R.id.textview_taughtlist_item_course);
			textViewTime=(TextView) view.findViewById(R.id.textview_taughtlist_item_time);
			include=(LinearLayout) view.findViewById(R.id.include);
			buttonGoSubscribe=(Button) view.findViewById(R.id.button_completedlist_gosubscribe);
		}
	}
}
