package com.evletix.originalring.utils;

public class LevelFormatter {

	/** 数值显示成等级 */
	public static CharSequence format(String value) {
		int v = 0;
		try {
			v = Integer.parseInt(value.trim());
		} catch (Exception e) {
		}
		return "LV" + WealthLevels.levelOf(v);
	}
}
