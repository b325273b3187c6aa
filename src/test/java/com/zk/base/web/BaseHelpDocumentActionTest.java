/*
 * Checks that the help action answers the help address for the current language, and that with the
 * OEM flag set it answers nothing until an OEM address is configured.
 */
package com.zk.base.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Properties;

import org.junit.Test;

import com.zk.common.util.PropertiesUtil;
import com.zk.test.ActionTestCase;

public class BaseHelpDocumentActionTest extends ActionTestCase {

	private String helpDoc() throws Exception {
		return run("/baseHelpDocument_getHelpDoc.action");
	}

	@Test
	public void answersTheAddressOfTheLanguageAndBuild() throws Exception {
		PropertiesUtil.getValue("system.oem");
		Field field = PropertiesUtil.class.getDeclaredField("properties");
		field.setAccessible(true);
		// The static Properties object is read by reflection, so values change in memory only; the
		// finally block resets them.
		Properties settings = (Properties) field.get(null);
		try {
			assertTrue(helpDoc().contains("href=\"help/base_en_US.html\""));
			settings.setProperty("system.oem", "true");
			// With the OEM flag on and no OEM address set, the reply is empty.
			assertEquals("", helpDoc());
			settings.setProperty("base.helpDoc_en_US_oem", "http://help.test/oem");
			assertTrue(helpDoc().contains("href=\"http://help.test/oem\""));
		} finally {
			settings.setProperty("system.oem", "false");
			settings.setProperty("base.helpDoc_en_US_oem", "");
		}
	}
}
