/*
 * A radio group that rebuilds itself from a list of course names and reports taps by name rather
 * than by view ID.
 */
package com.torsarex.futoubang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.List;

/**
 * 课程列表：每门课一个单选按钮，点击时把课程名交给 OnClick。
 */
public class MyRadioGroup extends RadioGroup {

	public interface OnClick {
		void onClick(String name);
	}

	public MyRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** names 中等于 checkedName 的按钮为选中；gradeKey 是这些课程所在的年级 */
	public void setList(List<String> names, final OnClick onClick,
			String checkedName, String gradeKey) {
		// The old check is cleared before the buttons are removed, so no stale checked ID stays in
		// the group.
		clearCheck();
		removeAllViews();
		for (final String name : names) {
			RadioButton button = new RadioButton(getContext());
			// RadioGroup tracks its checked button by ID, so each new button needs a unique ID.
			button.setId(View.generateViewId());
			button.setText(name);
			// With no name equal to checkedName, nothing starts out checked.
			button.setChecked(name.equals(checkedName));
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClick.onClick(name);
				}
			});
			addView(button);
		}
	}
}
