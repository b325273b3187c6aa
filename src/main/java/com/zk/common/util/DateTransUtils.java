/*
 * Converts "yyyy-MM-dd HH:mm:ss" timestamps to the display format built from the date.sysDateFmt
 * and date.sysTimeFmt properties. The input is returned unchanged when it is blank, when no date
 * format is set, or when parsing or formatting fails.
 */
package com.zk.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * 日期显示格式转换
 */
public class DateTransUtils {

	private static Logger logger = Logger.getLogger(DateTransUtils.class);

	/** 内部统一使用的公历日期时间格式 */
	private static final String GREGORIAN_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 把"yyyy-MM-dd HH:mm:ss"的公历时间转成系统设置的显示格式(date.sysDateFmt + " " + date.sysTimeFmt);
	 * 未设置显示格式或无法解析时原样返回
	 */
	public static String gregorian2Any(String gregorianTime) {
		if (StringUtils.isBlank(gregorianTime)) {
			return gregorianTime;
		}
		String dateFormat = PropertiesUtil.getValue("date.sysDateFmt");
		String timeFormat = PropertiesUtil.getValue("date.sysTimeFmt");
		if (StringUtils.isBlank(dateFormat)) {
			return gregorianTime;
		}
		// Example: with "dd/MM/yyyy" and "HH:mm", the value "2020-01-01 09:30:00" becomes
		// "01/01/2020 09:30". A blank time format uses the date pattern alone.
		String pattern = StringUtils.isBlank(timeFormat) ? dateFormat.trim() : dateFormat.trim() + " " + timeFormat.trim();
		try {
			// 宽松解析, 可接受"2020-01-01 9:00:00"及24点
			Date date = new SimpleDateFormat(GREGORIAN_FORMAT).parse(gregorianTime.trim());
			return new SimpleDateFormat(pattern).format(date);
		} catch (ParseException e) {
			logger.warn("can not parse date [" + gregorianTime + "]");
		} catch (IllegalArgumentException e) {
			// An invalid configured pattern makes the SimpleDateFormat constructor throw
			// IllegalArgumentException, which is logged.
			logger.warn("illegal date format [" + pattern + "]");
		}
		return gregorianTime;
	}
}
