/*
 * One course of a grade: its name, tcid, price per hour and, per date, the state number of each
 * time slot as the server gives it. InfoToMap turns this into the nested string map the calendar
 * reads and edits. dayCheck recomputes a day's flag from its slots, both here and after calendar
 * taps.
 */
package com.torsarex.futoubang.info;

import java.util.HashMap;
import java.util.Map;

/**
 * 一门课的价格和每天 12 个时段的状态。
 */
public class ClassInfo {

	String name, tcid;

	/** 每小时的价格 */
	public String value;

	/** 日期 "yyyy-MM-dd" -> 时段 "0".."11" -> 状态 0 空闲，1 不开放，2 选中 */
	Map<String, Map<String, Integer>> days = new HashMap<String, Map<String, Integer>>();

	/**
	 * Package-private, so courses are created through GrideInfo.addInfo.
	 */
	ClassInfo(String name, String tcid, String value) {
		this.name = name;
		this.tcid = tcid;
		this.value = value;
	}

	/**
	 * A second call for the same day and slot overwrites the earlier state.
	 */
	void addSlot(String day, String slot, int state) {
		if (!days.containsKey(day)) {
			days.put(day, new HashMap<String, Integer>());
		}
		days.get(day).put(slot, state);
	}

	/** 日历用的新 map：NAME、TCID、VALUE，以及每天的 ISCHECK 和 CLASS（每个时段的 ISENABLE、ISCHECK） */
	public HashMap<String, Object> InfoToMap() {
		// Builds a new map on every call, so calendar edits change that map and never this object.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("NAME", name);
		map.put("TCID", tcid);
		map.put("VALUE", value);
		for (Map.Entry<String, Map<String, Integer>> day : days.entrySet()) {
			HashMap<String, Object> slots = new HashMap<String, Object>();
			for (Map.Entry<String, Integer> slot : day.getValue().entrySet()) {
				HashMap<String, String> flags = new HashMap<String, String>();
				// State 0 gives ENABLE and NOCHECK, state 1 gives NOENABLE and NOCHECK, and state
				// 2 gives ENABLE and CHECK.
				flags.put("ISENABLE", slot.getValue() == 1 ? "NOENABLE" : "ENABLE");
				flags.put("ISCHECK", slot.getValue() == 2 ? "CHECK" : "NOCHECK");
				slots.put(slot.getKey(), flags);
			}
			HashMap<String, Object> dayMap = new HashMap<String, Object>();
			dayMap.put("CLASS", slots);
			dayMap.put("ISCHECK", dayCheck(slots));
			map.put(day.getKey(), dayMap);
		}
		return map;
	}

	/** 一天中有任何时段选中时，这一天为 CHECK */
	public static String dayCheck(Map<String, Object> slots) {
		// A day with no slots returns NOCHECK.
		for (Object slot : slots.values()) {
			if ("CHECK".equals(((Map<?, ?>) slot).get("ISCHECK"))) {
				return "CHECK";
			}
		}
		return "NOCHECK";
	}
}
