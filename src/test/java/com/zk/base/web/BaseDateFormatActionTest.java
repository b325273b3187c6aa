/*
 * Checks that the date-format page shows the four system and dhtmlx formats and that an edit
 * stores all four together, restoring the startup formats afterwards.
 */
package com.zk.base.web;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.zk.test.ActionTestCase;

public class BaseDateFormatActionTest extends ActionTestCase {

	/**
	 * Sends all four formats in one request, since the test sets them together and restores them
	 * together.
	 */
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
			assertTrue(page.contains("name=\"sysTimeFmt\" value=\"HH:mm\""));
			assertTrue(page.contains("name=\"dhxDateFmt\" value=\"%d/%m/%Y\""));
			assertTrue(page.contains("name=\"dhxTimeFmt\" value=\"%H:%i\""));
		} finally {
			// Restores the startup formats, so a failed assertion does not leave other tests with
			// changed formats.
			edit("yyyy-MM-dd", "HH:mm:ss", "%Y-%m-%d", "%H:%i:%s");
		}
	}
}
