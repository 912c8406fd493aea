package com.evletix.originalring.utils;

/**
 * 等级: 数值落在哪一段就是第几级. currentLevel/targetLevel 同时记下当前这一段的上下限.
 */
public class WealthLevels {
	static final int[] LEVELS = { 0, 100, 300, 600, 1000, 2000, 5000, 10000, 20000, 50000, 100000 };
	public static int minValue = 0;
	public static int maxValue = LEVELS[1];

	/** 第几级 (从1起) */
	static int levelOf(int value) {
		int level = 1;
		while (level < LEVELS.length && value >= LEVELS[level]) {
			level++;
		}
		return level;
	}

	private static int apply(String value) {
		int v = 0;
		try {
			v = Integer.parseInt(value.trim());
		} catch (Exception e) {
		}
		int level = levelOf(v);
		minValue = LEVELS[level - 1];
		maxValue = level < LEVELS.length ? LEVELS[level] : minValue;
		return level;
	}

	public static CharSequence currentLevel(String value) {
		return "LV" + apply(value);
	}

	public static CharSequence targetLevel(String value) {
		int level = apply(value);
		return "LV" + (level < LEVELS.length ? level + 1 : level);
	}
}
