/*
 * Groups one grade's courses by name, keeping their first-seen order for display.
 */
package com.torsarex.futoubang.info;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一个年级的课程：课程名按第一次出现的顺序排列，不重复。
 */
public class GrideInfo {

	public List<String> listName = new ArrayList<String>();

	public Map<String, ClassInfo> mapClass = new HashMap<String, ClassInfo>();

	/** 记录一门课某一天的一个时段（"0" 到 "11"）的状态：0 空闲，1 不开放，2 选中 */
	public void addInfo(String className, String tcid, String value, String day,
			String slot, int state) {
		ClassInfo classInfo = mapClass.get(className);
		// Only the first record of a course creates it, so tcid and value from later records are
		// ignored.
		if (classInfo == null) {
			classInfo = new ClassInfo(className, tcid, value);
			mapClass.put(className, classInfo);
			listName.add(className);
		}
		classInfo.addSlot(day, slot, state);
	}
}
