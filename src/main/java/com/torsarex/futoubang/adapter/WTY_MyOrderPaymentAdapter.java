/*
 * Lists orders waiting for payment. It reuses the confirmed-list layout and restyles that layout's
 * button into a payment button with white text. createView fills the row from the order's string
 * map. Two Click listeners per row either open the order detail screen or send the row's map to
 * the inherited iInformCallback with code 1.
 */
package com.torsarex.futoubang.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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

public class WTY_MyOrderPaymentAdapter extends WTY_MyOrderBaseAdapter<Map<String, String>> {

	public WTY_MyOrderPaymentAdapter(Context context, List<Map<String, String>> list) {
		super(context, list);
	}

	/**
	 * Binding reads the map fresh each time; a map whose total is 120 shows 120元, while a missing
	 * key shows null.
	 */
	@Override
	public View createView(final int position, View convertView,ViewGroup parent) {
		TaughtListHolder viewHolder;
		if(convertView==null){
			convertView=mInflater.inflate(R.layout.wty_item_myorder_confirmedlist, parent, false);
			viewHolder=new TaughtListHolder(convertView);
			// Styling runs only on first inflation. A recycled view comes back with its holder in
			// the tag and keeps the background, label and white text, because nothing else in this
			// adapter resets them.
			viewHolder.buttonConfirm.setBackgroundResource(R.drawable.wty_myappointment_payment_c);
			viewHolder.buttonConfirm.setText("支付订单");
			viewHolder.buttonConfirm.setTextColor(Color.WHITE);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(TaughtListHolder) convertView.getTag();
		}
		// Rebound on every call so recycled rows act on their current position
		viewHolder.include.setOnClickListener(new Click(position));
		viewHolder.buttonConfirm.setOnClickListener(new Click(position));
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
	 * Inner class so it can use the adapter's context, list and callback; it keeps the index and
	 * reads the map at tap time.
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
			// The layout's confirm button id now triggers payment, because the button was
			// relabelled when the row was inflated.
			case R.id.button_confirmedlist_confirmedorder:
				// Hands over the list's own map with code 1, where the evaluate adapter uses 2 on
				// the same callback.
				iInformCallback.update(mList.get(position),1);
				break;
			}
		}
		
	}
	
	/**
	 * Caches one row's views, including include as the row-body target and buttonConfirm as the
	 * restyled payment button.
	 */
	public static class TaughtListHolder{
		ImageView imageViewHead,imageViewMark;
		TextView textViewOrderId,textViewName,textViewPrice,textViewCourse,textViewTime;
		LinearLayout include;
		Button buttonConfirm;
		public TaughtListHolder(View view){
			include=(LinearLayout) view.findViewById(R.id.include);
			imageViewHead=(ImageView) view.findViewById(R.id.imageview_taughtlist_item_headsrc);
			imageViewMark=(ImageView) view.findViewById(R.id.imageview_taughtlist_item_mark);
			textViewOrderId=(TextView) view.findViewById(R.id.textview_taughtlist_item_orderid);
			textViewName=(TextView) view.findViewById(R.id.textview_taughtlist_item_name);
			textViewPrice=(TextView) view.findViewById(R.id.textview_taughtlist_item_price);
			textViewCourse=(TextView) view.findViewById(R.id.textview_taughtlist_item_course);
			textViewTime=(TextView) view.findViewById(R.id.textview_taughtlist_item_time);
			buttonConfirm=(Button) view.findViewById(R.id.button_confirmedlist_confirmedorder);
		}
	}
}
