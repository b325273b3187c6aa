/*
 * Tests FreeMarker behaviour the views rely on: the menu on the index page, the module list
 * functions, nested variables, the extension HTML directive and directives found by annotation.
 * render builds a template with the configuration the views get from the Struts FreeMarker
 * manager, so shared functions and directives are there. index runs the index action with its
 * servlet path set so the menu can mark the current page.
 */
package com.zk.common.freemarker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.Cookie;

import org.apache.shiro.SecurityUtils;
import org.apache.struts2.views.freemarker.FreemarkerManager;
import org.junit.Test;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.context.ConfigurableApplicationContext;

import com.zk.base.innerinvoke.impl.BaseExtendInnerInvoke;
import com.zk.common.aop.annotation.ZKUIDirective;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.PropertiesUtil;
import com.zk.test.ActionTestCase;

import freemarker.core.Environment;
import freemarker.template.Template;
import freemarker.template.TemplateDirectiveBody;
import freemarker.template.TemplateDirectiveModel;
import freemarker.template.TemplateModel;

public class FreemarkerDirectivesTest extends ActionTestCase {

	/**
	 * Registered under the name given in the annotation; writes "named" and ignores parameters and
	 * body.
	 */
	@ZKUIDirective("namedTag")
	public static class Named implements TemplateDirectiveModel {
		@Override
		public void execute(Environment env, Map params, TemplateModel[] loopVars, TemplateDirectiveBody body) throws IOException {
			env.getOut().write("named");
		}
	}

	/**
	 * The annotation gives no name; the last test expects this class under its simple class name.
	 */
	@ZKUIDirective
	public static class Unnamed extends Named {
	}

	/** Renders the template text with the configuration the views get. */
	private String render(String ftl, Map<String, Object> model) throws Exception {
		StringWriter out = new StringWriter();
		new Template("t", ftl, container.getInstance(FreemarkerManager.class).getConfiguration(servletContext)).process(model, out);
		return out.toString();
	}

	private String index() throws Exception {
		request.setServletPath("/baseIndex.action");
		// The servlet path set above is what the menu compares links against to mark the current
		// page.
		return run("/baseIndex.action");
	}

	@Test
	public void indexShowsTheMenuWithTheCurrentPageAndTheSystems() throws Exception {
		String page = index();
		// The current page's link carries the hover class, and the licensed systems list shows
		// "base".
		assertTrue(page, page.contains("<ul><li><a class='top_but_hov' href='baseIndex.action'>base</a></li></ul>"));
		assertTrue(page, page.contains("<ul data-licensed=\"\"><li>base</li></ul>"));
	}

	@Test
	public void menuLeavesOutModulesTheUserMayNotSee() throws Exception {
		// With no one signed in, the menu list is empty, so the licensed list follows the heading
		// directly.
		SecurityUtils.getSubject().logout();
		String page = index();
		assertTrue(page, page.contains("</h1>\n<ul data-licensed"));
	}

	@Test
	public void autoModeShowsIconsWhenTheWindowIsNarrow() throws Exception {
		// The old mode is kept so the finally block can restore it.
		String mode = PropertiesUtil.getValue("menuDisplayMode");
		PropertiesUtil.setProperty("menuDisplayMode", "auto");
		try {
			// In auto mode a 1400-pixel client width shows text links, and a 650-pixel width shows
			// icon images instead.
			request.setCookies(new Cookie("clientWidth", "1400"));
			assertTrue(index().contains("href='baseIndex.action'>base</a>"));
			request.setCookies(new Cookie("clientWidth", "650"));
			assertTrue(index().contains("src='/public/images/dashboard/base-logo-over.png'"));
		} finally {
			PropertiesUtil.setProperty("menuDisplayMode", mode);
		}
	}

	@Test
	public void moduleListsGiveEverySystemOrOnlyLicensedOnes() throws Exception {
		// moduleStr('false') gives the system names, and moduleList('true', '0') gives an empty
		// list here.
		assertEquals("base|0", render("${moduleStr('false')}|${moduleList('true', '0')?size}", null));
	}

	@Test
	public void nestedVarResolvesTheVariableNamedByAnotherOrTheDefault() throws Exception {
		Map<String, Object> model = new HashMap<String, Object>();
		model.put("a", "b");
		model.put("b", "x");
		// '{{a}}' resolves a to "b" and then b to "x". '{{b}}' resolves b to "x", which names no
		// variable, so the default "none" is used.
		assertEquals("x|none", render("${nestedVar('{{a}}', 'none')}|${nestedVar('{{b}}', 'none')}", model));
	}

	@Test
	public void extendHtmlWritesListItemsOnePerLine() throws Exception {
		// Swaps the extension bean for a stub returning two items, and destroys the stub in
		// finally.
		DefaultListableBeanFactory factory = (DefaultListableBeanFactory) ((ConfigurableApplicationContext) ApplicationContextUtil.getContext()).getBeanFactory();
		factory.destroySingleton("baseExtendInnerInvoke");
		factory.registerSingleton("baseExtendInnerInvoke", new BaseExtendInnerInvoke() {
			@Override
			public Object getExtendHTML() {
				return Arrays.asList("<p>a</p>", "<p>b</p>");
			}
		});
		try {
			// Each list item is written on its own line, followed by a newline.
			assertEquals("<p>a</p>\n<p>b</p>\n", render("<@baseExtendHTML/>", null));
		} finally {
			factory.destroySingleton("baseExtendInnerInvoke");
		}
	}

	@Test
	public void zkUIDirectivesAreSharedUnderTheirNames() throws Exception {
		// Both classes are found by their annotation: one under its given name, the other under
		// its class name.
		assertEquals("named|named", render("<@namedTag/>|<@Unnamed/>", null));
	}
}
