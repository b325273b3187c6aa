/*
 * Drives the DWR servlet with mock requests, reading its configuration from the webapp directory,
 * to check the monitor clock's toggle call. The first toggle on a fixed script session must start
 * pushed scripts to that session within a few seconds. After the second toggle, the scripts
 * already queued are counted, and no further script may arrive during the next wait.
 */
package com.zk.base.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.directwebremoting.ServerContextFactory;
import org.directwebremoting.extend.RealScriptSession;
import org.directwebremoting.servlet.DwrServlet;
import org.junit.Test;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

/** The page's DWR calls to the clock, through the DWR servlet of web.xml on WEB-INF/dwr.xml. */
public class BaseRTDataMonitorClockTest {

	/**
	 * Both toggles and the session lookup must use the same id, or they would address different
	 * pages.
	 */
	private static final String SCRIPT_SESSION = "DWRTEST1/page1";

	/**
	 * Rooted at the webapp directory so the servlet finds its configuration files there.
	 */
	private MockServletContext context = new MockServletContext("file:src/main/webapp", new DefaultResourceLoader());

	private DwrServlet servlet = new DwrServlet();

	private String toggle() throws Exception {
		// Builds a plain-call batch in DWR's line-based text format with a single call to toggle,
		// and returns the reply body.
		MockHttpServletRequest request = new MockHttpServletRequest(context, "POST", "/dwr/call/plaincall/BaseRTDataMonitorClock.toggle.dwr");
		request.setServletPath("/dwr");
		request.setPathInfo("/call/plaincall/BaseRTDataMonitorClock.toggle.dwr");
		request.setContentType("text/plain");
		request.setContent(("callCount=1\nnextReverseAjaxIndex=0\nc0-scriptName=BaseRTDataMonitorClock\nc0-methodName=toggle\nc0-id=0\n"
				+ "batchId=0\ninstanceId=0\npage=%2Fbase%2Fmonitor\nscriptSessionId=" + SCRIPT_SESSION + "\nwindowName=\n").getBytes("UTF-8"));
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		return response.getContentAsString();
	}

	private String script(RealScriptSession session, long index) {
		RealScriptSession.Script script = session.getScript(index);
		// Null once the index is past the last queued script; the counting loop below stops on
		// that.
		return script == null ? null : script.getScript().toString();
	}

	@Test
	public void pushesToTheSwitchedOnPageUntilSwitchedOff() throws Exception {
		MockServletConfig config = new MockServletConfig(context, "dwr");
		// Active reverse Ajax makes pushed scripts queue on the script session, where the test
		// reads them.
		config.addInitParameter("activeReverseAjaxEnabled", "true");
		servlet.init(config);
		try {
			String reply = toggle();
			// A callback with null means toggle ran and returned nothing.
			assertTrue(reply, reply.contains("dwr.engine.remote.handleCallback(\"0\",\"0\",null)"));
			RealScriptSession session = (RealScriptSession) ServerContextFactory.get(context).getScriptSessionById(SCRIPT_SESSION);
			// Long enough for at least one push after switching on.
			Thread.sleep(4500);
			assertEquals("freshEventGrid(true);", script(session, 0));
			toggle();
			// Counts every script queued so far, including any sent while switching off, so the
			// check below looks only past them.
			long sent = 0;
			while (script(session, sent) != null) {
				sent++;
			}
			Thread.sleep(4500);
			assertNull(script(session, sent));
		} finally {
			servlet.destroy();
		}
	}
}
