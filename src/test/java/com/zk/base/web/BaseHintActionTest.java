/*
 * Tests the page-hint script: the hints of a page, a refused hint XML outside the view tree,
 * switching hints off, and how doEnd counts against hintMode. The global guide setting is changed
 * through the static properties by reflection and restored in finally. doEnd needs an auth operate
 * entry to log under, so the test saves one first.
 */
package com.zk.base.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Test;

import com.zk.auth.entity.AuthOperate;
import com.zk.common.biz.generic.ICommonGenericBiz;
import com.zk.common.util.PropertiesUtil;
import com.zk.test.ActionTestCase;

public class BaseHintActionTest extends ActionTestCase {

	private static final String PAGE = "WEB-INF/view/base/sysParam/editPage.ftl";

	@Test
	public void answersThePageHintsUntilEndedHintModeTimes() throws Exception {
		// The script carries the page's hints as JSON for window.showPageHint.
		String script = runFresh("/baseHint_loadScript.action", "targetPage", PAGE, "hintMode", "2");
		assertTrue(script.contains("window.showPageHint(data)"));
		assertTrue(script.contains("\"target\":\"#paramValue\",\"title\":\"Parameter value\""));
		assertTrue(script.contains("\"targetPage\":\"" + PAGE + "\""));

		File outside = new File("target/outside.hint.xml");
		Files.write(outside.toPath(), "<hints><hint target=\"#x\">x</hint></hints>".getBytes("UTF-8"));
		// A hint XML path climbing out of the views to a file under target is refused with an
		// empty reply.
		assertEquals("", runFresh("/baseHint_loadScript.action", "targetPage", PAGE, "hintXml", "../../../target/outside.hint.xml"));

		Field field = PropertiesUtil.class.getDeclaredField("properties");
		field.setAccessible(true);
		Properties settings = (Properties) field.get(null);
		// Guide mode off means no script at all.
		settings.setProperty("system.guide", "false");
		try {
			assertEquals("", runFresh("/baseHint_loadScript.action", "targetPage", PAGE));
		} finally {
			settings.setProperty("system.guide", "true");
		}

		// the auth module's operate entry under which doEnd is logged
		AuthOperate doEnd = new AuthOperate();
		doEnd.setCode("doEnd");
		doEnd.setName("doEnd");
		bean(ICommonGenericBiz.class).save(doEnd);
		runFresh("/baseHint_doEnd.action", "targetPage", PAGE);
		// With hintMode 2, one ended showing still leaves the hints shown.
		assertTrue(runFresh("/baseHint_loadScript.action", "targetPage", PAGE, "hintMode", "2").contains("showPageHint"));
		runFresh("/baseHint_doEnd.action", "targetPage", PAGE);
		// The second doEnd reaches hintMode 2, so the hints stop.
		assertEquals("", runFresh("/baseHint_loadScript.action", "targetPage", PAGE, "hintMode", "2"));
		// hintMode "always" shows the hints whatever the count.
		assertTrue(runFresh("/baseHint_loadScript.action", "targetPage", PAGE, "hintMode", "always").contains("showPageHint"));
	}
}
