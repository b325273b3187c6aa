/*
 * Tests system parameters: their initial data must not depend on the OEM setting, and values are
 * stored encrypted but shown and edited as plain text. The first test removes the setting from the
 * shared properties through reflection and puts it back afterwards. The second reads the stored
 * rows, the application attributes, the list and the edit page, then posts the edit form as the
 * page would, checking that createTime survives. The original name is posted back in a finally
 * block.
 */
package com.zk.base.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.springframework.test.util.ReflectionTestUtils;

import com.zk.base.biz.IBaseSysParamBiz;
import com.zk.base.entity.BaseSysParam;
import com.zk.base.init.db.BaseSysParamInit;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.EncrypAESUtil;
import com.zk.common.util.PropertiesUtil;
import com.zk.test.ActionTestCase;

public class BaseSysParamActionTest extends ActionTestCase {

	private BaseSysParam param(String name) {
		return bean(IBaseSysParamBiz.class).findUniqueBy("paramName", name);
	}

	@Test
	public void initBuildsEveryParameterWithoutTheOemSetting() {
		int all = new BaseSysParamInit().getInitDBData().size();
		// The shared Properties object is reached by reflection so the key can be removed for this
		// test alone.
		Properties settings = (Properties) ReflectionTestUtils.getField(PropertiesUtil.class, "properties");
		String oem = (String) settings.remove("system.oem");
		try {
			assertEquals(all, new BaseSysParamInit().getInitDBData().size());
		} finally {
			settings.setProperty("system.oem", oem);
		}
	}

	@Test
	public void storesEncryptedListsShowsAndEdits() throws Exception {
		BaseSysParam name = param("systemName");
		// The stored value differs from the plain name but decrypts to it.
		assertNotEquals("Base Platform", name.getParamValue());
		assertEquals("Base Platform", EncrypAESUtil.decryptToString(name.getParamValue()));
		assertEquals("1.0.0", EncrypAESUtil.decryptToString(param("databaseVersion").getParamValue()));
		assertEquals("", ApplicationContextUtil.getApplication().getAttribute("oem"));
		assertTrue(ApplicationContextUtil.getApplication().getAttribute("copyright").toString()
				.contains(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));

		String list = runFresh("/baseSysParam_getAll.action");
		// The list has three rows, shows the decrypted value under getParamValue and does not
		// expose initDataFlag.
		assertTrue(list.contains("\"total\":3"));
		assertTrue(list.contains("\"paramName\":\"systemVersion\""));
		assertTrue(list.contains("\"getParamValue\":\"Base Platform\""));
		assertFalse(list.contains("initDataFlag"));

		String page = runFresh("/baseSysParam_getById.action", "id", name.getId().toString());
		assertTrue(page.contains("value=\"Base Platform\">"));
		assertTrue(page.contains("<script src=\"baseHint_loadScript.action?targetPage=WEB-INF/view/base/sysParam/editPage.ftl\">"));
		// Captures the createTime the page renders, so the edit can post it back unchanged.
		Matcher createTime = Pattern.compile("name=\"entity.createTime\" value=\"([^\"]+)\"").matcher(page);
		assertTrue(createTime.find());
		// The version parameter is shown read-only.
		assertTrue(runFresh("/baseSysParam_getById.action", "id", param("systemVersion").getId().toString())
				.contains("value=\"1.0.0\" readonly>"));

		// what the edit page posts
		String[] form = { "entity.id", name.getId().toString(), "entity.paramName", "systemName",
				"entity.description", name.getDescription(), "entity.visible", "true",
				"entity.createTime", createTime.group(1), "entity.paramValue", "My System" };
		try {
			assertTrue(runFresh("/baseSysParam_edit.action", form).contains("\"ret\":\"ok\""));
			BaseSysParam edited = param("systemName");
			assertEquals("My System", EncrypAESUtil.decryptToString(edited.getParamValue()));
			assertEquals("My System", ApplicationContextUtil.getApplication().getAttribute("sysName"));
			// The edit must keep the original createTime and must not add a row.
			assertEquals(name.getCreateTime(), edited.getCreateTime());
			assertTrue(runFresh("/baseSysParam_getAll.action").contains("\"total\":3"));
		} finally {
			// Reposts the same form with the original name, so later tests see the initial value.
			form[form.length - 1] = "Base Platform";
			runFresh("/baseSysParam_edit.action", form);
		}
	}
}
