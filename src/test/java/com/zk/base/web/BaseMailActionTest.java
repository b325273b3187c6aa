/*
 * Tests the mail action and sending: settings, direct and queued sends, retries, expiry and the
 * mail records. A GreenMail SMTP server on the test SMTP port receives mail for the whole class
 * and is emptied before each test. Sends store a waiting record and queue the mail in Redis.
 * sendAndPoll polls in the same transaction, and other paths wait for the scheduled poll by
 * polling the record's result. Records can also be saved directly with a chosen result and commit
 * time for the expiry, grid and export tests.
 */
package com.zk.base.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.mail.internet.MimeMessage;

import org.codehaus.jettison.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.zk.base.biz.IBaseMailBiz;
import com.zk.base.biz.IBaseSendMailBiz;
import com.zk.base.biz.impl.BaseSendMailBiz;
import com.zk.base.email.SimpleMailService;
import com.zk.base.entity.BaseMail;
import com.zk.base.util.BaseConstUtil;
import com.zk.common.biz.generic.ICommonGenericBiz;
import com.zk.common.exception.ZKBusinessException;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.Redis;
import com.zk.test.ActionTestCase;

/** Mail settings, sending through the Redis queues to a GreenMail SMTP server on 3025, and the records. */
public class BaseMailActionTest extends ActionTestCase {

	/**
	 * Shared by all tests of the class: started once before them, stopped once after them.
	 */
	private static GreenMail smtp;

	@BeforeClass
	public static void startSmtp() {
		smtp = new GreenMail(ServerSetupTest.SMTP).withConfiguration(GreenMailConfiguration.aConfig().withUser("admin@localhost", "secret"));
		smtp.start();
	}

	@AfterClass
	public static void stopSmtp() {
		smtp.stop();
	}

	@Before
	public void purge() throws Exception {
		// Empties every mailbox, so received() sees only the current test's mail.
		smtp.purgeEmailFromAllMailboxes();
	}

	/** Stores the settings through the settings page: GreenMail, or another port. */
	private String setMail(String port, String sslAndTls) throws Exception {
		// The same flag goes to both SSL and TLS; the tests use "1" to reach the server over SSL
		// and "0" for plain SMTP.
		return run("/baseMail_edit.action", "serverHost", "127.0.0.1", "serverPort", port, "userName", "admin@localhost",
				"password", "secret", "mailName", "Base", "SSLSelect", sslAndTls, "TLSSelect", sslAndTls);
	}

	private static JsonObject json(String reply) {
		return JsonParser.parseString(reply).getAsJsonObject();
	}

	private static BaseMail mail(Integer id) {
		return bean(IBaseMailBiz.class).get(id);
	}

	private static List<BaseMail> mails(String subject) {
		// Records with the subject, oldest first by id.
		return bean(IBaseMailBiz.class).findEntity("from BaseMail where subject = ? order by id", subject);
	}

	/**
	 * Saves a record directly, without any send, with the given result and commit time.
	 */
	private static BaseMail record(String subject, Short ret, long commitTime) {
		BaseMail mail = new BaseMail();
		mail.setSubject(subject);
		mail.setRet(ret);
		mail.setCommitTime(new Timestamp(commitTime));
		bean(ICommonGenericBiz.class).save(mail);
		return mail;
	}

	/** The scheduled poll may send a mail too, so the record is awaited. */
	private static BaseMail await(Integer id, Short ret) throws InterruptedException {
		// Polls up to 100 times at 100 ms, stopping early once the record has the expected result.
		for (int i = 0; i < 100 && !ret.equals(mail(id).getRet()); i++) {
			Thread.sleep(100);
		}
		return mail(id);
	}

	/**
	 * Queues a mail, which is stored waiting, and polls at once, in one transaction: other test runs
	 * on this Redis poll the same queue.
	 */
	private static void sendAndPoll(String subject, Runnable send) {
		new TransactionTemplate(bean(PlatformTransactionManager.class)).execute(status -> {
			send.run();
			List<BaseMail> stored = mails(subject);
			// Before the poll, the newest record with this subject must still be waiting.
			assertEquals(BaseConstUtil.SEND_WAIT, stored.get(stored.size() - 1).getRet());
			bean(IBaseSendMailBiz.class).pollMail();
			return null;
		});
	}

	/** An entry of the MAIL_QUEUE list for pollingMail. */
	private static void queueJson(BaseMail record, String attachments) throws Exception {
		// The JSON keys as pollingMail reads them, spelled as they stand; a send count of 0 marks
		// a first try.
		Redis.getInstance().rpush(BaseConstUtil.MAIL_QUEUE, new JSONObject().put("MEDIA_ID", record.getId())
				.put("MEDIA_RECEIVER", "to@localhost").put("MEDIA_SUBJECT", record.getSubject()).put("MEDIA_CONTENT", "<b>json</b>")
				.put("MEDIA_ATTATCHMENTS", attachments).put("MEDIA_SEND_COUNT", 0).toString());
	}

	private static String received() throws Exception {
		StringBuilder all = new StringBuilder();
		// Whole messages with headers, so subjects, attachment names and Content-IDs can be
		// searched.
		for (MimeMessage message : smtp.getReceivedMessages()) {
			all.append(GreenMailUtil.getWholeMessage(message));
		}
		return all.toString();
	}

	@Test
	public void settingsAreStoredReloadedAndTested() throws Exception {
		assertEquals("ok", json(setMail("3025", "1")).get("ret").getAsString());
		String page = run("/baseMail_getMailParam.action");
		assertTrue(page.contains("value=\"admin@localhost\"") && page.contains("value=\"3025\"") && page.contains("checked"));
		try {
			// With SSL on against the plain server, the send must fail with the
			// wrong-address-or-port key.
			bean(SimpleMailService.class).sendTextMail("to@localhost", "ssl", "text");
			fail("plain SMTP server reached over SSL");
		} catch (ZKBusinessException e) {
			assertEquals("${base_mail_smtpAddressOrPortWrong}", e.getMessage());
		}
		setMail("3025", "0");
		// After SSL is switched off, the service sends with the new settings straight away.
		bean(SimpleMailService.class).sendTextMail("to@localhost", "reloaded", "text");

		assertEquals("ok", json(run("/baseMail_testSend.action")).get("ret").getAsString());
		// Two mails are awaited: the direct send and the test mail.
		assertTrue(smtp.waitForIncomingEmail(5000, 2));
		assertTrue(received().contains("Subject: Test mail"));
		assertTrue(received().contains("This is a test mail from " + ApplicationContextUtil.getValue("sysName")));
		// Overrides on the request change the target: port 1 gives the port error, an unresolvable
		// host the network error.
		assertEquals("Wrong SMTP address or port.", json(run("/baseMail_testSend.action", "serverPort", "1")).get("msg").getAsString());
		assertEquals("The network is not connected.",
				json(run("/baseMail_testSend.action", "serverHost", "nohost.invalid", "serverPort", "3025")).get("msg").getAsString());
	}

	@Test
	public void queuedMailIsSentByPollMail() throws Exception {
		setMail("3025", "0");
		File file = File.createTempFile("attached", ".txt");
		Files.write(file.toPath(), "attached".getBytes());
		String subject = "queued " + System.nanoTime();
		Map<String, String> context = Collections.singletonMap("content", "templated text");
		IBaseSendMailBiz sender = bean(IBaseSendMailBiz.class);
		// Three send paths, each queued and polled on its own; the HTML and template mails attach
		// the file.
		for (Runnable send : new Runnable[] { () -> sender.sendSampleTextMail("to@localhost", subject, "plain text"),
				() -> sender.sendSampleHtmlMail("to@localhost", subject, "<b>html text</b>", file),
				() -> sender.sendTemplateMail("to@localhost", subject, "baseMail.ftl", context, Collections.singletonMap("logo", file), file) }) {
			sendAndPoll(subject, send);
		}
		List<BaseMail> records = mails(subject);
		assertEquals(3, records.size());
		// The second record is the HTML mail; its attachments are stored as file names, each
		// followed by a comma.
		assertEquals(file.getName() + ",", records.get(1).getAttachments());
		assertTrue(smtp.waitForIncomingEmail(10000, 3));
		for (BaseMail record : records) {
			assertEquals(BaseConstUtil.SEND_SUCCESS, await(record.getId(), BaseConstUtil.SEND_SUCCESS).getRet());
		}
		String all = received();
		assertTrue(all.contains("plain text") && all.contains("html text") && all.contains("<p>templated text</p>"));
		// The logo of the template mail is embedded inline under the Content-ID logo.
		assertTrue(all.contains("filename=" + file.getName()) && all.contains("Content-ID: <logo>"));
	}

	@Test
	public void failedSendIsRetriedThenRecordedFailed() throws Exception {
		AtomicInteger tries = new AtomicInteger();
		try (ServerSocket closing = new ServerSocket(0)) {
			// A server that accepts and closes every connection at once and counts each try.
			// Closing the socket at the end of the try block makes accept throw and ends the
			// thread.
			Thread server = new Thread(() -> {
				try {
					while (true) {
						closing.accept().close();
						tries.incrementAndGet();
					}
				} catch (Exception e) {
					// closed
				}
			});
			server.setDaemon(true);
			server.start();
			setMail(String.valueOf(closing.getLocalPort()), "0");
			String subject = "failing " + System.nanoTime();
			// One mail goes through the JSON queue and one through the send API, so both queues'
			// retries are counted.
			BaseMail polled = record(subject, BaseConstUtil.SEND_WAIT, System.currentTimeMillis());
			queueJson(polled, "");
			bean(BaseSendMailBiz.class).pollingMail();
			sendAndPoll(subject, () -> bean(IBaseSendMailBiz.class).sendSampleTextMail("to@localhost", subject, "text"));
			// The second record with this subject is the one created by the send API.
			BaseMail queued = mails(subject).get(1);
			for (BaseMail record : new BaseMail[] { queued, polled }) {
				BaseMail failed = await(record.getId(), BaseConstUtil.SEND_FAILED);
				assertEquals(BaseConstUtil.SEND_FAILED, failed.getRet());
				assertEquals("${base_mail_smtpAddressOrPortWrong}", failed.getRetMessage());
			}
			// each mail: the first try and SEND_MAX_COUNT retries
			assertEquals(2 * (1 + BaseConstUtil.SEND_MAX_COUNT), tries.get());
		}
	}

	@Test
	public void theScheduledPollingMailSendsTheJsonQueue() throws Exception {
		setMail("3025", "0");
		File first = File.createTempFile("first", ".txt");
		File second = File.createTempFile("second", ".txt");
		BaseMail record = record("json " + System.nanoTime(), BaseConstUtil.SEND_WAIT, System.currentTimeMillis());
		// Two attachment paths joined by "| |", both expected as attachments of the sent mail.
		queueJson(record, first.getPath() + "| |" + second.getPath());

		// Nothing polls here, so only the scheduled polling can send the mail.
		assertEquals(BaseConstUtil.SEND_SUCCESS, await(record.getId(), BaseConstUtil.SEND_SUCCESS).getRet());
		String all = received();
		assertTrue(all.contains("<b>json</b>") && all.contains(first.getName()) && all.contains(second.getName()));
	}

	@Test
	public void cleanMailFailsWaitingMailPastTheExpiry() throws Exception {
		// 31 minutes against 1 minute old: the expiry must fall between them.
		BaseMail expired = record("expired", BaseConstUtil.SEND_WAIT, System.currentTimeMillis() - 31 * 60000L);
		BaseMail recent = record("recent", BaseConstUtil.SEND_WAIT, System.currentTimeMillis() - 60000L);
		bean(IBaseSendMailBiz.class).cleanMail();
		assertEquals(BaseConstUtil.SEND_FAILED, mail(expired.getId()).getRet());
		assertEquals("${base_mail_sendTimeout}", mail(expired.getId()).getRetMessage());
		assertEquals(BaseConstUtil.SEND_WAIT, mail(recent.getId()).getRet());
	}

	@Test
	public void recordsAreListedExportedAndDeleted() throws Exception {
		String subject = "record " + System.nanoTime();
		// Commit times in the future put these records first in the grid, the newer one on top.
		BaseMail older = record(subject, BaseConstUtil.SEND_SUCCESS, System.currentTimeMillis() + 30000);
		BaseMail newer = record(subject, BaseConstUtil.SEND_CONTINUE_FOR_FAILED, System.currentTimeMillis() + 60000);
		JsonObject grid = json(run("/baseMail_getAll.action"));
		assertEquals(newer.getId().intValue(), grid.getAsJsonArray("rows").get(0).getAsJsonObject().get("id").getAsInt());
		assertEquals(older.getId().intValue(), grid.getAsJsonArray("rows").get(1).getAsJsonObject().get("id").getAsInt());

		// Exports as CSV only the records with this subject, with the columns given as JSON.
		String csv = run("/baseMail_export.action", "queryConditions", "entity.subject=" + subject, "exportType", "1",
				"reportType", "csv", "jsonColumn", "{\"subject\":\"Subject\",\"ret\":\"Result\"}", "tableNameParam", "mail");
		assertTrue(csv.contains("Subject: " + subject));
		// Rows come newest first, and each result code is written as its translated text.
		assertTrue(csv.endsWith("Subject,Result\r\n" + subject + ",Resending\r\n" + subject + ",Succeeded\r\n"));
		// the page reads the result, after which the next export is not refused
		run("/baseMail_getExportResult.action");
		// a column definition that cannot be read fails the export, and the page reads that
		assertEquals("400", json(run("/baseMail_export.action", "jsonColumn", "{")).get("ret").getAsString());
		// After the failed export, the result read by the page is "2".
		assertEquals("2", run("/baseMail_getExportResult.action"));

		// Deleting by id removes only the newer record.
		assertEquals("ok", json(run("/baseMail_del.action", "ids", String.valueOf(newer.getId()))).get("ret").getAsString());
		assertEquals(null, mail(newer.getId()));
		assertEquals(subject, mail(older.getId()).getSubject());
	}
}
