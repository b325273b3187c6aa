/*
 * Exercises the database backup action: the plan page and its next-backup time, the environment
 * check that stops backups here, the plan trigger, the FTP copy and the backup records. The plan
 * lives in properties read through PropertiesUtil and in the "dbBackupPlanTime" cron trigger of
 * the default Quartz scheduler. Tests that change either of them restore the startup values in
 * finally blocks. An embedded FTP server on a free local port receives the copied file, and
 * scheduled runs are awaited by polling the record count.
 */
package com.zk.base.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.Test;
import org.quartz.CronTrigger;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zk.base.biz.IBaseDbBackupBiz;
import com.zk.base.entity.BaseDbBackup;
import com.zk.base.util.BaseDbBackupPlanJob;
import com.zk.base.util.BaseDbBackupUtil;
import com.zk.common.util.PropertiesUtil;
import com.zk.test.ActionTestCase;

public class BaseDbBackupActionTest extends ActionTestCase {

	/**
	 * The exact reply expected from both the immediate and the planned backup when the database's
	 * backup tools are absent.
	 */
	private static final String ENV_MISSING = "{\"ret\":\"400\",\"msg\":\"The backup tools of the database are not installed on this server.\"}";

	private CronTrigger trigger() throws Exception {
		return (CronTrigger) StdSchedulerFactory.getDefaultScheduler().getTrigger(TriggerKey.triggerKey("dbBackupPlanTime", "DEFAULT"));
	}

	@Test
	public void showsThePlanAndTheTimeToTheNextBackup() throws Exception {
		String page = run("/baseDbBackup_getStartTime.action");
		// The startup plan: a fixed start time at 02:00:00 and an interval of 1 day.
		assertTrue(page, page.contains("name=\"startTime\" value=\"2026-12-01 02:00:00\"") && page.contains("name=\"intervalTime\" value=\"1\""));
		Calendar next = Calendar.getInstance();
		// The daily plan runs at 02:00, so before 02:00 the next backup is today and from 02:00 on
		// it is tomorrow; at 01:15 it is today, at 02:05 tomorrow.
		if (next.get(Calendar.HOUR_OF_DAY) >= 2) {
			next.add(Calendar.DAY_OF_MONTH, 1);
		}
		String nextDay = new SimpleDateFormat("yyyy-MM-dd").format(next.getTime());
		assertTrue(page, page.contains("<span id=\"nextBackup\">" + nextDay + " 02:00:00</span>"));
		// The next backup is under a day away, so the days part of leftTime must be 0.
		assertTrue(page, page.matches("(?s).*<span id=\"leftTime\">0:\\d+:\\d+:\\d+</span>.*"));
	}

	@Test
	public void theNextBackupFallsOnTheDayThePlannedJobRuns() throws Exception {
		// a start 3 days back, 12 hours off now's time of day: elapsed time rounded would be a day off
		Calendar start = Calendar.getInstance();
		start.add(Calendar.DAY_OF_MONTH, -3);
		boolean afternoon = start.get(Calendar.HOUR_OF_DAY) >= 12;
		// For example at 15:20:10 the start becomes 03:00:00 three days back, 3 days 12 h 20 m 10
		// s ago. Elapsed days rounded would give 4, yet the page must show start plus one 7-day
		// interval.
		start.add(Calendar.HOUR_OF_DAY, afternoon ? -12 : 12);
		start.set(Calendar.MINUTE, afternoon ? 0 : 59);
		start.set(Calendar.SECOND, afternoon ? 0 : 59);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		PropertiesUtil.setProperty("base.dbBackupStartTime", format.format(start.getTime()));
		PropertiesUtil.setProperty("base.dbBackupIntervalTime", "7");
		try {
			// The start lies within the past week, so the expected next backup is exactly one
			// interval after it.
			start.add(Calendar.DAY_OF_MONTH, 7);
			String page = run("/baseDbBackup_getStartTime.action");
			assertTrue(page, page.contains("<span id=\"nextBackup\">" + format.format(start.getTime()) + "</span>"));
		} finally {
			// Restores the startup plan, so the other tests see the daily 02:00 schedule.
			PropertiesUtil.setProperty("base.dbBackupStartTime", "2026-12-01 02:00:00");
			PropertiesUtil.setProperty("base.dbBackupIntervalTime", "1");
		}
	}

	@Test
	public void withoutAPlanOffersTheNextFullHourDaily() throws Exception {
		// An empty start time means no plan is stored.
		PropertiesUtil.setProperty("base.dbBackupStartTime", "");
		try {
			Calendar now = Calendar.getInstance();
			String page = run("/baseDbBackup_getStartTime.action");
			// The offered hour is the current hour, plus one once more than 600 seconds of the
			// hour have passed; at 14:09 it is 14, at 14:11 it is 15. The hour is not zero-padded
			// in the expected string.
			int hour = now.get(Calendar.HOUR_OF_DAY) + (now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND) > 600 ? 1 : 0);
			String start = new SimpleDateFormat("yyyy-MM-dd").format(now.getTime()) + " " + hour + ":00:00";
			assertTrue(page, page.contains("value=\"" + start + "\"") && page.contains("name=\"intervalTime\" value=\"1\""));
		} finally {
			PropertiesUtil.setProperty("base.dbBackupStartTime", "2026-12-01 02:00:00");
		}
	}

	@Test
	public void backupAndPlanStopAtTheEnvironmentCheckHere() throws Exception {
		IBaseDbBackupBiz biz = bean(IBaseDbBackupBiz.class);
		// The record count before the calls, so the test can show that a refused backup adds no
		// record.
		int rows = biz.getAll().size();
		assertEquals(ENV_MISSING, run("/baseDbBackup_immeBackup.action"));
		assertEquals(ENV_MISSING, run("/baseDbBackup_planBackup.action", "startTime", "2026-12-20 01:30:00", "intervalTime", "2"));
		assertEquals(rows, biz.getAll().size());
		// A refused plan must leave both the stored start time and the trigger's cron as they
		// were.
		assertEquals("2026-12-01 02:00:00", PropertiesUtil.getValue("base.dbBackupStartTime"));
		assertEquals("00 00 02 * * ?", trigger().getCronExpression());

		// what planBackup does after the check
		bean(BaseDbBackupPlanJob.class).resetJob("00 30 01 * * ?");
		try {
			assertEquals("00 30 01 * * ?", trigger().getCronExpression());
		} finally {
			// Puts the trigger back to the startup 02:00 cron, even if the assertion fails.
			bean(BaseDbBackupPlanJob.class).resetJob("00 00 02 * * ?");
		}
	}

	@Test
	public void aPlanJobIsMadeWhenTheSchedulerCannotBeHad() throws Exception {
		// a quartz.properties that is missing makes getDefaultScheduler fail
		System.setProperty("org.quartz.properties", "missing-quartz.properties");
		try {
			// Passes as long as the constructor returns without throwing while the scheduler
			// cannot be built.
			new BaseDbBackupPlanJob();
		} finally {
			System.clearProperty("org.quartz.properties");
		}
	}

	@Test
	public void theBackupFileIsCopiedToTheFtpServer() throws Exception {
		File home = Files.createTempDirectory("ftphome").toFile();
		// a backup folder without spaces: the path handed over is the file's own path
		File backup = new File(Files.createTempDirectory("dbbackup").toFile(), "db_20260101000000.psql");
		Files.write(backup.toPath(), "-- backup".getBytes("UTF-8"));
		int port;
		// Port 0 lets the system pick a free port, which is released again before the FTP server
		// binds it.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(port);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("backup");
		user.setPassword("secret");
		user.setHomeDirectory(home.getPath());
		// Write permission lets the user create the target directories and store the file.
		user.setAuthorities(Arrays.asList(new WritePermission()));
		factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
		factory.getUserManager().save(user);
		FtpServer server = factory.createServer();
		server.start();
		PropertiesUtil.setProperty("base.ftpPort", String.valueOf(port));
		PropertiesUtil.setProperty("base.ftpUsername", "backup");
		PropertiesUtil.setProperty("base.ftpPwd", "secret");
		// The upload directory is taken relative to the FTP user's home, so the copy is expected
		// under home/db/plan.
		PropertiesUtil.setProperty("base.ftpDir", "/db/plan");
		try {
			// the copy that a backup makes when base.dbBackupRemote is true
			Method remoteBackupFile = BaseDbBackupUtil.class.getDeclaredMethod("remoteBackupFile", String.class);
			// The method is private and static, so it is opened by reflection and invoked with a
			// null target.
			remoteBackupFile.setAccessible(true);
			assertEquals(true, remoteBackupFile.invoke(null, backup.getPath()));
			assertArrayEquals(Files.readAllBytes(backup.toPath()), Files.readAllBytes(new File(home, "db/plan/" + backup.getName()).toPath()));
		} finally {
			// Restores the default FTP settings and stops the server, even when the copy fails.
			PropertiesUtil.setProperty("base.ftpPort", "21");
			PropertiesUtil.setProperty("base.ftpUsername", "");
			PropertiesUtil.setProperty("base.ftpPwd", "");
			PropertiesUtil.setProperty("base.ftpDir", "/");
			server.stop();
		}
	}

	@Test
	public void theScheduledBackupRecordsItsFailure() throws Exception {
		Scheduler scheduler = StdSchedulerFactory.getDefaultScheduler();
		IBaseDbBackupBiz biz = bean(IBaseDbBackupBiz.class);
		int rows = biz.getAll().size();
		// The job runs on a scheduler thread, so the test polls up to 100 times at 100 ms until a
		// new record appears.
		scheduler.triggerJob(JobKey.jobKey("dbBackupPlanTime", "DEFAULT"));
		List<BaseDbBackup> all = biz.getAll();
		for (int i = 0; i < 100 && all.size() == rows; i++) {
			Thread.sleep(100);
			all = biz.getAll();
		}
		// The test takes the last row of getAll as the record the job just wrote.
		BaseDbBackup record = all.get(all.size() - 1);
		assertEquals(rows + 1, all.size());
		assertEquals(Boolean.FALSE, record.getIsImme());
		assertEquals(Short.valueOf((short) 2), record.getBackupResult());
		// The planned run is expected to be recorded as not immediate, with result code 2 and the
		// admin user.
		assertEquals("admin", record.getUser().getUsername());
	}

	@Test
	public void listsAndDeletesBackupRecords() throws Exception {
		IBaseDbBackupBiz biz = bean(IBaseDbBackupBiz.class);
		BaseDbBackup kept = new BaseDbBackup();
		kept.setStartTime(new Timestamp(System.currentTimeMillis()));
		kept.setIsImme(true);
		kept.setBackupResult((short) 1);
		biz.save(kept);
		BaseDbBackup deleted = new BaseDbBackup();
		deleted.setStartTime(new Timestamp(System.currentTimeMillis()));
		biz.save(deleted);

		// A large page size puts both new records on one page.
		String list = run("/baseDbBackup_getAll.action", "pager.pageSize", "1000");
		// The trailing comma keeps an id such as 12 from matching 123.
		assertTrue(list, list.contains("\"id\":" + kept.getId() + ",") && list.contains("\"id\":" + deleted.getId() + ","));
		JsonObject reply = JsonParser.parseString(run("/baseDbBackup_del.action", "ids", String.valueOf(deleted.getId()))).getAsJsonObject();
		assertEquals("ok", reply.get("ret").getAsString());
		assertEquals(null, biz.get(deleted.getId()));
		// a failure that sets no message of its own says so
		assertEquals("{\"ret\":\"400\",\"msg\":\"Operation failed.\"}", run("/baseDbBackup_del.action", "ids", "987654"));
		// The failed delete must leave the other record in place.
		assertEquals(kept.getId(), biz.get(kept.getId()).getId());
	}
}
