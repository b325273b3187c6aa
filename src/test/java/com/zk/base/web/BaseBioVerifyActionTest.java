/*
 * Tests fingerprint comparison through the action and BaseBioVerifyUtil, with the native matcher
 * and with the finger service stub. The stub starts before each test, and afterwards it stops and
 * base.useFingerService goes back to false. Templates arrive either as a browser-escaped JSON
 * array or as a comma list, and replies carry ret ok on a match and 400 otherwise.
 */
package com.zk.base.web;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.zk.auth.entity.AuthBioTemplate;
import com.zk.auth.entity.AuthUser;
import com.zk.base.util.BaseBioVerifyUtil;
import com.zk.common.biz.generic.ICommonGenericBiz;
import com.zk.common.util.PropertiesUtil;
import com.zk.stub.finger.FingerServiceStub;
import com.zk.test.ActionTestCase;

public class BaseBioVerifyActionTest extends ActionTestCase {

	/** The callers name localhost:18001. */
	private HttpServer service;

	@Before
	public void startService() throws Exception {
		service = FingerServiceStub.start(FingerServiceStub.DEFAULT_PORT);
	}

	@After
	public void stopService() {
		if (service != null) {
			service.stop(0);
		}
		// Reset so the next test starts on the native matcher.
		PropertiesUtil.setProperty("base.useFingerService", "false");
	}

	private JsonObject post(String uri, String... params) throws Exception {
		return JsonParser.parseString(run(uri, params)).getAsJsonObject();
	}

	private String compare(String verifyTemplate, String templates) throws Exception {
		return post("/baseBioVerify_fpComparison.action", "verifyTemplate", verifyTemplate, "templates", templates).get("ret").getAsString();
	}

	@Test
	public void nativeMatcherComparesBrowserEscapedList() throws Exception {
		// escape(JSON.stringify(["fpA","fpB+/="]))
		String escaped = "%5B%22fpA%22%2C%22fpB+/%3D%22%5D";
		// The escaped list decodes to fpA and fpB+/=, so the plus sign must survive unescaping;
		// fpC matches neither.
		assertEquals("ok", compare("fpB+/=", escaped));
		assertEquals("400", compare("fpC", escaped));
		// A plain comma list is accepted too.
		assertEquals("ok", compare("fpA", "fpX,fpA"));
		// no templates: no match
		assertEquals("Operation failed.", post("/baseBioVerify_fpComparison.action", "templates", "").get("msg").getAsString());
	}

	@Test
	public void serviceVerifiesAndIsReportedWhenDown() throws Exception {
		// Routes connection checks and comparisons to the stub service.
		PropertiesUtil.setProperty("base.useFingerService", "true");
		assertEquals("ok", post("/baseBioVerify_getFingerServiceConn.action").get("ret").getAsString());
		assertEquals("ok", compare("fpA", "%5B%22fpX%22%2C%22fpA%22%5D"));
		assertEquals("400", compare("fpC", "fpX,fpA"));

		// The slot id joins a user id and a finger index; after clearing, the template no longer
		// matches.
		BaseBioVerifyUtil.save(0, "7_0", "fpA".getBytes(), 0, 0);
		assertEquals("ok", post("/baseBioVerify_clearFPTemplate.action").get("ret").getAsString());
		assertEquals("", BaseBioVerifyUtil.comparison("fpA"));

		// service is nulled so stopService does not stop the stub a second time; from now on
		// checks answer 400 with noFingerServer.
		service.stop(0);
		service = null;
		assertEquals("400", post("/baseBioVerify_getFingerServiceConn.action").get("ret").getAsString());
		JsonObject down = post("/baseBioVerify_fpComparison.action", "verifyTemplate", "fpA", "templates", "fpA");
		assertEquals("400", down.get("ret").getAsString());
		assertEquals("noFingerServer", down.get("msg").getAsString());
	}

	@Test
	public void comparisonFindsTheUserAndDeletesHisSlots() throws Exception {
		ICommonGenericBiz biz = bean(ICommonGenericBiz.class);
		AuthUser admin = biz.get(AuthUser.class, 1);
		AuthBioTemplate stored = new AuthBioTemplate();
		stored.setAuthUser(admin);
		stored.setTemplate("fpNative");
		biz.save(stored);
		// The native matcher finds the stored template even when the verify template is quoted,
		// and answers the owner's user id.
		assertEquals("1", BaseBioVerifyUtil.comparison("\"fpNative\""));
		assertEquals("", BaseBioVerifyUtil.comparison("fpOther"));

		PropertiesUtil.setProperty("base.useFingerService", "true");
		// Slots 42_3 and 43_9 belong to users 42 and 43; comparison answers the part before the
		// underscore, and delById and delByIds remove those users' slots.
		BaseBioVerifyUtil.save(0, "42_3", "fpService".getBytes(), 0, 0);
		BaseBioVerifyUtil.save(0, "43_9", "fpOther".getBytes(), 0, 0);
		assertEquals("42", BaseBioVerifyUtil.comparison("fpService"));
		BaseBioVerifyUtil.delById("42");
		BaseBioVerifyUtil.delByIds(new String[] { "43" });
		assertEquals("", BaseBioVerifyUtil.comparison("fpService"));
		assertEquals("", BaseBioVerifyUtil.comparison("fpOther"));
	}
}
