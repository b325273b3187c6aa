/*
 * Tests the chart action: reading charts from a chart XML inside the web root, generating
 * JavaScript for registered tag handlers and asking one for its value, and listing and
 * rescheduling Quartz timers. Replies are JSON with ret and data. The data helper insists on ret
 * "ok" and returns the data string. A tag handler bean and a timer are added to the shared context
 * and scheduler only if they are not there yet, so repeated runs reuse them.
 */
package com.zk.base.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.dom4j.Element;
import org.junit.Test;
import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.JobBuilder;
import org.quartz.Scheduler;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;
import org.springframework.context.ConfigurableApplicationContext;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zk.base.init.BaseDbBackupInit;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.echarts.handler.ITagHandler;
import com.zk.test.ActionTestCase;

public class BaseEchartActionTest extends ActionTestCase {

	/**
	 * A path relative to the web root, the form the action accepts.
	 */
	private static final String XML = "/WEB-INF/echarts/baseChart.xml";

	/** A tag handler as a module registers one: answers its tag's attribute and child text. */
	public static class CountTag implements ITagHandler {
		/**
		 * Parameter names as the handler declares them; the generated function takes name and
		 * _default and fills the '#name' and 'default' params.
		 */
		public String getJSFunctionParams() {
			return "#name,default";
		}

		public Object handle(Element tag, Object[] args) {
			return tag.attributeValue("name") + "=" + tag.elementText("default") + "/" + ((Map<?, ?>) args[0]).get("name");
		}
	}

	private String data(String uri, String... params) throws Exception {
		JsonObject json = JsonParser.parseString(run(uri, params)).getAsJsonObject();
		assertEquals("ok", json.get("ret").getAsString());
		return json.get("data").getAsString();
	}

	@Test
	public void chartsOfTheXmlAndElementInsideTheWebRootOnly() throws Exception {
		data("/baseEchart_getEchartXML.action", "path", XML, "name", "baseBar");
		assertTrue(data("/baseEchart_getChartElement.action", "path", XML, "name", "baseBar").startsWith("<chart name=\"baseBar\">"));

		// refused with an error: nothing is answered
		assertEquals("", run("/baseEchart_getChartElement.action", "path", "/../resources/struts.xml", "name", "base"));
	}

	@Test
	public void tagHandlersListedAndAsked() throws Exception {
		ConfigurableApplicationContext context = (ConfigurableApplicationContext) ApplicationContextUtil.getContext();
		// The context is shared across tests, so the bean is registered only once.
		if (!context.containsBean("countTag")) {
			context.getBeanFactory().registerSingleton("countTag", new CountTag());
		}
		String functions = data("/baseEchart_getTagsList.action");
		assertTrue(functions, functions.contains("function(name,_default,params){params=params||{};params['#name']=EchartsCommon._setEmptyValue(name,params['#name']);"
				+ "params['default']=EchartsCommon._setEmptyValue(_default,params['default']);params['tagType']='countTag';return EchartsCommon._tagAjax(params);}"));
		assertEquals("(\"users=5/users\")", data("/baseEchart_getTagValue.action", "tagType", "countTag", "name", "users", "TAG#default", "5"));
	}

	@Test
	public void timersListedTranslatedAndRescheduled() throws Exception {
		Scheduler scheduler = StdSchedulerFactory.getDefaultScheduler();
		TriggerKey key = TriggerKey.triggerKey("echartTestTimer", "DEFAULT");
		if (scheduler.getTrigger(key) == null) {
			// A timer that never fires before far in the future, with a translation key as its
			// description, added once since the scheduler is shared.
			scheduler.scheduleJob(JobBuilder.newJob(BaseDbBackupInit.BaseDbBackupJobImp.class).withIdentity("echartTestTimer").build(),
					TriggerBuilder.newTrigger().withIdentity(key).withDescription("${common_op_succeed}")
							.withSchedule(CronScheduleBuilder.cronSchedule("0 0 3 1 1 ? 2099")).build());
		}
		String page = run("/baseEchart_listTimer.action");
		assertTrue(page, page.contains("<td>echartTestTimer</td><td>Operation succeeded.</td>"));
		// The listed description is translated, and no untranslated key is left on the page.
		assertFalse(page.contains("${"));

		// Reschedules the timer by name with a new cron, which the trigger must then carry.
		assertEquals("ok", JsonParser.parseString(run("/baseEchart_resetTrigger.action", "triggerName", "echartTestTimer", "cron", "0 0 4 1 1 ? 2099"))
				.getAsJsonObject().get("ret").getAsString());
		assertEquals("0 0 4 1 1 ? 2099", ((CronTrigger) scheduler.getTrigger(key)).getCronExpression());
	}
}
