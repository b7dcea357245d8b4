/*
 * A calendar view that keeps the caller's date map by reference. setDate builds one radio button
 * per date entry, checks the first date and shows its slots. showDay fills a four-column grid with
 * twelve check boxes taken from that day's CLASS map. In editable mode, a tap on an enabled slot
 * flips its ISCHECK in the shared map and recomputes the day's ISCHECK, so getdate returns the
 * edited map itself.
 */
package com.torsarex.futoubang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.torsarex.futoubang.info.ClassInfo;

import java.util.Map;
import java.util.TreeSet;

/**
 * 日历：上面按日期顺序列出 map 中的日期，选中一天后下面显示它 9:00 到 20:00 的 12 个时段。
 * 可编辑时，点击可用的时段改变它的 ISCHECK，并更新这一天的 ISCHECK，都写在 map 中。
 */
public class MyRili extends LinearLayout {

	private Map<String, Object> date;

	private boolean editable;

	private RadioGroup radioGroupDay;

	private GridLayout gridLayoutTime;

	public MyRili(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		radioGroupDay = new RadioGroup(context);
		gridLayoutTime = new GridLayout(context);
		// Four columns lay the twelve slots out in three rows.
		gridLayoutTime.setColumnCount(4);
		addView(radioGroupDay);
		addView(gridLayoutTime);
	}

	public Map<String, Object> getdate() {
		return date;
	}

	public void setDate(Map<String, Object> date, boolean editable) {
		this.date = date;
		this.editable = editable;
		radioGroupDay.clearCheck();
		radioGroupDay.removeAllViews();
		gridLayoutTime.removeAllViews();
		// TreeSet orders the keys as text, which for yyyy-MM-dd dates is calendar order.
		for (final String day : new TreeSet<String>(date.keySet())) {
			// NAME、TCID、VALUE 是课程信息，不是日期
			if (!(date.get(day) instanceof Map)) {
				continue;
			}
			RadioButton button = new RadioButton(getContext());
			button.setId(View.generateViewId());
			button.setText(day);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDay(day);
				}
			});
			// The first date to reach the group is checked and shown right away.
			if (radioGroupDay.getChildCount() == 0) {
				button.setChecked(true);
				showDay(day);
			}
			radioGroupDay.addView(button);
		}
	}

	private void showDay(String day) {
		gridLayoutTime.removeAllViews();
		// The map must have the shape InfoToMap builds; a day missing any slot from "0" to "11"
		// fails when that slot is read.
		final Map<String, Object> dayMap = (Map<String, Object>) date.get(day);
		final Map<String, Object> slots = (Map<String, Object>) dayMap.get("CLASS");
		for (int k = 0; k < 12; k++) {
			final Map<String, String> slot = (Map<String, String>) slots.get(k + "");
			final CheckBox checkBox = new CheckBox(getContext());
			// Slot 0 reads 9:00 and slot 11 reads 20:00.
			checkBox.setText((k + 9) + ":00");
			checkBox.setChecked(slot.get("ISCHECK").equals("CHECK"));
			checkBox.setEnabled(editable && slot.get("ISENABLE").equals("ENABLE"));
			checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// CompoundButton flips itself before calling this listener, so disabled or
					// read-only slots are reset from the map below.
					if (editable && slot.get("ISENABLE").equals("ENABLE")) {
						slot.put("ISCHECK", slot.get("ISCHECK").equals("CHECK") ? "NOCHECK" : "CHECK");
						// Rechecks all slots, so unchecking the last chosen slot turns the day
						// back to NOCHECK.
						dayMap.put("ISCHECK", ClassInfo.dayCheck(slots));
					}
					// 复选框总是显示 map 中的状态
					checkBox.setChecked(slot.get("ISCHECK").equals("CHECK"));
				}
			});
			gridLayoutTime.addView(checkBox);
		}
	}
}
