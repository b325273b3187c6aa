/*
 * Checks the data-clean settings, their Quartz triggers and the cleaning itself against the
 * running application. The helpers read a trigger's cron from the default scheduler, save op-log
 * rows backdated by a given age, and test by id whether a row is still stored. The first test
 * checks the startup configuration. The others edit an item and check both the scheduler and the
 * XML file, then run immediate and scheduled cleans on op-log rows and on log files. Tests that
 * change shared settings put them back in finally blocks, so later tests see the startup values.
 */
package com.zk.base.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Timestamp;

import org.junit.Test;
import org.quartz.CronTrigger;
import org.quartz.JobKey;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;

import com.zk.base.entity.BaseOpLog;
import com.zk.base.init.BaseDataCleanInit;
import com.zk.common.biz.generic.ICommonGenericBiz;
import com.zk.common.util.ResourceUtil;
import com.zk.test.ActionTestCase;

public class BaseDataCleanActionTest extends ActionTestCase {

	/**
	 * Milliseconds in a day. The 24L makes the whole product a long, so multiples such as 200 *
	 * DAY (17,280,000,000 ms) do not overflow int.
	 */
	private static final long DAY = 24L * 3600 * 1000;

	private String cron(String id) throws Exception {
		// Triggers are looked up by name in the "DEFAULT" group. A missing trigger gives null and
		// so a NullPointerException, and a non-cron trigger fails the cast.
		return ((CronTrigger) StdSchedulerFactory.getDefaultScheduler().getTrigger(TriggerKey.triggerKey(id, "DEFAULT"))).getCronExpression();
	}

	private BaseOpLog opLog(long age) {
		BaseOpLog log = new BaseOpLog();
		// The op time is now minus age, so opLog(40 * DAY) is a row 40 days old.
		log.setOpTime(new Timestamp(System.currentTimeMillis() - age));
		bean(ICommonGenericBiz.class).save(log);
		return log;
	}

	private boolean exists(BaseOpLog log) {
		// Queries the table with plain SQL by id, so the result reflects what is stored; exactly
		// one row means the log still exists.
		return bean(ICommonGenericBiz.class).executeSQL("select id from base_oplog where id = ?", log.getId()).size() == 1;
	}

	@Test
	public void schedulesTheItemsButShowsNoneWithoutALicence() throws Exception {
		assertEquals("0 0 3 * * ?", cron("baseOpLogClean"));
		assertEquals("0 0 4 * * ?", cron("baseTomcatLogClean"));
		assertEquals("6", BaseDataCleanInit.dataCleanMap.get("baseOpLogClean").getKeptMonth());
		assertEquals("[1, 3, 6, 12]", BaseDataCleanInit.dataCleanMap.get("baseDbBackupClean").getSelectKeptMonthList().toString());
		// The hidden map holds items that are scheduled but not listed, and their kept months are
		// strings like the visible ones.
		assertEquals("500", BaseDataCleanInit.hiddenDataCleanMap.get("baseTomcatLogClean").getKeptMonth());

		String page = run("/baseDataClean_getConfigParam.action");
		// Without a licence the page reports a total of 0 and renders no dataCleanList rows.
		assertTrue(page, page.contains("<p id=\"totalCount\">0</p>"));
		assertFalse(page, page.contains("dataCleanList["));
	}

	@Test
	public void editStoresTheItemAndReschedules() throws Exception {
		// The first resource of the data-clean XML directory, read as bytes first so the finally
		// block can restore it exactly.
		File xml = ResourceUtil.loadResources(BaseDataCleanInit.XML_DIRECTORY)[0].getFile();
		byte[] original = Files.readAllBytes(xml.toPath());
		try {
			// Hour 25 is not a valid time, so the edit fails and the trigger must still carry its
			// startup cron.
			assertEquals("{\"ret\":\"400\",\"msg\":\"Operation failed.\"}", run("/baseDataClean_edit.action", "dataCleanList[0].id", "baseOpLogClean",
					"dataCleanList[0].time", "25:00:00", "dataCleanList[0].keptMonth", "3"));
			assertEquals("0 0 3 * * ?", cron("baseOpLogClean"));
			assertEquals("{\"ret\":\"ok\",\"msg\":\"Operation succeeded.\"}", run("/baseDataClean_edit.action", "dataCleanList[0].id", "baseOpLogClean",
					"dataCleanList[0].time", "04:30:00", "dataCleanList[0].keptMonth", "3"));
			// The new cron is built from the time's fields as given, zero-padded, so it reads "00
			// 30 04" and not "0 30 4".
			assertEquals("00 30 04 * * ?", cron("baseOpLogClean"));
			assertEquals("3", BaseDataCleanInit.dataCleanMap.get("baseOpLogClean").getKeptMonth());
			String text = new String(Files.readAllBytes(xml.toPath()), "UTF-8");
			// Besides the edited item's new cron, time and kept months, the file must still hold
			// another item's cron "0 30 3", so an edit rewrites only its own entry.
			assertTrue(text, text.contains("<cronExpression>00 30 04 * * ?</cronExpression>") && text.contains("<property name=\"time\">04:30:00</property>")
					&& text.contains("<property name=\"keptMonth\">3</property>") && text.contains("<cronExpression>0 30 3 * * ?</cronExpression>"));
		} finally {
			// Edits back through the action first, so the in-memory map and the scheduler return
			// to 03:00 and 6 months; the file bytes are then rewritten.
			run("/baseDataClean_edit.action", "dataCleanList[0].id", "baseOpLogClean", "dataCleanList[0].time", "03:00:00", "dataCleanList[0].keptMonth", "6");
			Files.write(xml.toPath(), original);
		}
	}

	@Test
	public void immediateCleanDeletesOldRowsOrFiles() throws Exception {
		BaseOpLog old = opLog(40 * DAY);
		BaseOpLog recent = opLog(20 * DAY);
		// With keptMonth 1 the cut-off falls between 20 and 40 days ago, so only the older row is
		// deleted.
		assertEquals("SUCCESS", run("/baseDataClean_immediateClean.action", "name", "base_oplog", "columnName", "op_time", "keptMonth", "1"));
		assertFalse(exists(old));
		assertTrue(exists(recent));
		// A column name carrying extra SQL after a semicolon is refused with ret 400.
		assertTrue(run("/baseDataClean_immediateClean.action", "name", "base_oplog", "columnName", "op_time;delete", "keptMonth", "1")
				.startsWith("{\"ret\":\"400\""));

		File home = Files.createTempDirectory("catalina").toFile();
		// The tomcat clean finds its logs under catalina.home, so pointing it at a temporary
		// directory keeps real logs untouched.
		System.setProperty("catalina.home", home.getPath());
		File logs = new File(home.getPath() + "\\logs\\");
		logs.mkdirs();
		File oldLog = new File(logs, "old.log");
		File newLog = new File(logs, "new.log");
		oldLog.createNewFile();
		newLog.createNewFile();
		// Only old.log is backdated 40 days; new.log keeps its creation time and must survive a
		// one-month clean.
		oldLog.setLastModified(System.currentTimeMillis() - 40 * DAY);
		assertEquals("SUCCESS", run("/baseDataClean_immediateClean.action", "name", "tomcat", "keptMonth", "1"));
		assertFalse(oldLog.exists());
		assertTrue(newLog.exists());
		newLog.delete();
		logs.delete();
		home.delete();
	}

	@Test
	public void theScheduledJobCleansWithTheItemsKeptMonths() throws Exception {
		// With the item's 6 kept months, a 200-day-old row falls before the cut-off and a
		// 150-day-old row after it.
		BaseOpLog old = opLog(200 * DAY);
		BaseOpLog recent = opLog(150 * DAY);
		// triggerJob fires the job at once on a scheduler thread, so the test polls for the
		// result.
		StdSchedulerFactory.getDefaultScheduler().triggerJob(JobKey.jobKey("baseOpLogClean", "DEFAULT"));
		// Polls up to 100 times at 100 ms, about 10 seconds, stopping early once the old row is
		// gone.
		for (int i = 0; i < 100 && exists(old); i++) {
			Thread.sleep(100);
		}
		assertFalse(exists(old));
		assertTrue(exists(recent));
	}
}
