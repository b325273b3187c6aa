/*
 * Restores text that a page escaped before sending. It undoes JavaScript-style percent escapes
 * first, then HTML entities.
 */
package com.zk.common.util;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * 还原前台转义过的文本
 */
public class EscapeUnescapeUtil {

	/**
	 * 先还原JavaScript escape()的%XX、%uXXXX, 再还原HTML实体(&quot; &amp; &#39; &#x2B;等); null原样返回
	 */
	public static String transferredMeaning(String src) {
		if (src == null || src.isEmpty()) {
			return src;
		}
		// The order matters: "%26amp%3B" first becomes "&amp;" and then "&". &apos; is replaced
		// afterwards as a separate step. Empty input is returned as is.
		return StringEscapeUtils.unescapeHtml(unescape(src)).replace("&apos;", "'");
	}

	/** 与JavaScript unescape()相同; 不合法的%序列原样保留, "+"不变 */
	private static String unescape(String src) {
		if (src == null || src.indexOf('%') < 0) {
			return src;
		}
		StringBuilder sb = new StringBuilder(src.length());
		int i = 0;
		int len = src.length();
		while (i < len) {
			char c = src.charAt(i);
			if (c == '%') {
				// The %uXXXX form needs all four hex digits inside the string; "%u0041" becomes
				// 'A'.
				if (i + 5 < len && src.charAt(i + 1) == 'u' && isHex(src, i + 2, 4)) {
					sb.append((char) Integer.parseInt(src.substring(i + 2, i + 6), 16));
					i += 6;
					continue;
				}
				// "%41" becomes 'A'. A '%' not followed by two hex digits, as in "%zz" or a
				// trailing "%4", is copied literally.
				if (i + 2 < len && isHex(src, i + 1, 2)) {
					sb.append((char) Integer.parseInt(src.substring(i + 1, i + 3), 16));
					i += 3;
					continue;
				}
			}
			sb.append(c);
			i++;
		}
		return sb.toString();
	}

	private static boolean isHex(String s, int start, int count) {
		for (int k = start; k < start + count; k++) {
			if (Character.digit(s.charAt(k), 16) < 0) {
				return false;
			}
		}
		return true;
	}
}
