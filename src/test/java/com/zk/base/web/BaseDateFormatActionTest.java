package com.zk.base.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.Properties;

import org.junit.Test;

import com.zk.common.util.ClassUtil;
import com.zk.common.util.PropertiesUtil;
import com.zk.test.ActionTestCase;

public class BaseDateFormatActionTest extends ActionTestCase {

	private String edit(String date, String time, String dhxDate, String dhxTime) throws Exception {
		return runFresh("/baseDateFormat_edit.action", "sysDateFmt", date, "sysTimeFmt", time, "dhxDateFmt", dhxDate,
				"dhxTimeFmt", dhxTime);
	}

	@Test
	public void showsAndKeepsTheFourFormats() throws Exception {
		String page = runFresh("/baseDateFormat_getDateFormat.action");
		assertTrue(page.contains("name=\"sysDateFmt\" value=\"yyyy-MM-dd\""));
		assertTrue(page.contains("name=\"dhxTimeFmt\" value=\"%H:%i:%s\""));
		try {
			assertTrue(edit("dd/MM/yyyy", "HH:mm", "%d/%m/%Y", "%H:%i").contains("\"ret\":\"ok\""));
			page = runFresh("/baseDateFormat_getDateFormat.action");
			assertTrue(page.contains("name=\"sysDateFmt\" value=\"dd/MM/yyyy\""));
			assertTrue(page.contains("name=\"dhxTimeFmt\" value=\"%H:%i\""));

			// a restart reads the settings afresh: the kept file and the class path
			Properties kept = new Properties();
			try (FileInputStream in = new FileInputStream(
					new File(ClassUtil.getClassPath() + "modifyConf/system.properties"))) {
				kept.load(in);
			}
			assertEquals("%d/%m/%Y", kept.getProperty("date.dhxDateFmt"));
			Field cache = PropertiesUtil.class.getDeclaredField("properties");
			cache.setAccessible(true);
			cache.set(null, null);
			assertTrue(runFresh("/baseDateFormat_getDateFormat.action").contains("name=\"sysTimeFmt\" value=\"HH:mm\""));
		} finally {
			edit("yyyy-MM-dd", "HH:mm:ss", "%Y-%m-%d", "%H:%i:%s");
		}
	}
}
