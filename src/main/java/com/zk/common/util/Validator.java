/*
 * Answers whether a string has non-whitespace content; null counts as empty.
 */
package com.zk.common.util;

/**
 * 常用的取值校验
 */
public class Validator {

	/** 非null且去掉首尾空白后不为空串 */
	public static boolean isNotNull(String str) {
		return str != null && str.trim().length() > 0;
	}
}
