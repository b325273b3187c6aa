/*
 * Tests the operation log: that annotated actions write one log row each, how the grid lists rows
 * for admin and for an ordinary user, how clearing depends on the signed-in user, and how exports
 * behave. Helper methods create users and log rows through the generic biz, read back the newest
 * row as one pipe-joined string, and parse the grid's JSON. Each action is run through the test
 * base's run, with request parameters cleared in between so earlier ones do not leak into the next
 * call.
 */
package com.zk.base.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.sql.Timestamp;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Before;
import org.junit.Test;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zk.auth.entity.AuthUser;
import com.zk.base.entity.BaseMail;
import com.zk.base.entity.BaseOpLog;
import com.zk.common.biz.generic.ICommonGenericBiz;
import com.zk.common.web.ExportCrudAction;
import com.zk.test.ActionTestCase;

public class BaseOpLogActionTest extends ActionTestCase {

	/**
	 * Looked up before each test.
	 */
	private ICommonGenericBiz biz;

	@Before
	public void biz() {
		biz = bean(ICommonGenericBiz.class);
	}

	private AuthUser user() {
		AuthUser user = new AuthUser();
		// The nanoTime suffix keeps each username unique, so username filters match only this
		// call's rows. A non-superuser is used so the restricted list and clear paths are taken.
		user.setUsername("oplogUser" + System.nanoTime());
		user.setPassword("pw");
		user.setIsSuperuser(false);
		biz.save(user);
		return user;
	}

	private BaseOpLog log(Integer userId, String username, long time, int result) {
		BaseOpLog log = new BaseOpLog();
		log.setOpUserId(userId);
		log.setOpUsername(username);
		log.setOpTime(new Timestamp(time));
		log.setOpResult((short) result);
		biz.save(log);
		return log;
	}

	/**
	 * Takes the highest id as the newest row and joins its fields with "|" so one comparison
	 * checks them all; null fields appear as "null".
	 */
	private String last() {
		BaseOpLog l = (BaseOpLog) biz.findPage("from BaseOpLog order by id desc", 0, 1).get(0);
		return l.getOpType() + "|" + l.getOpObject() + "|" + l.getOpSys() + "|" + l.getContent() + "|" + l.getOpResult()
				+ "|" + l.getOpUsername() + "|" + l.getOpIp();
	}

	private long count() {
		// Cast to Number so the count does not depend on the exact numeric type the query returns.
		return ((Number) biz.find("select count(*) from BaseOpLog").get(0)).longValue();
	}

	private JsonObject grid() throws Exception {
		return JsonParser.parseString(run("/baseOpLog_getAll.action")).getAsJsonObject();
	}

	@Test
	public void logsAnnotatedActions() throws Exception {
		BaseMail mail = new BaseMail();
		mail.setSubject("oplog mail");
		biz.save(mail);
		// Deleting by id logs Delete with the mail's subject as content, result 0, the signed-in
		// admin and the loopback address.
		run("/baseMail_del.action", "ids", String.valueOf(mail.getId()));
		assertEquals("Delete|Mails|Base Platform|oplog mail|0|admin|127.0.0.1", last());

		request.removeAllParameters();
		run("/baseDateFormat_edit.action", "sysDateFmt", "yyyy-MM-dd", "sysTimeFmt", "HH:mm:ss", "dhxDateFmt",
				"%Y-%m-%d", "dhxTimeFmt", "%H:%i:%s");
		// The stored type, object and system are expected as these literal placeholders, with the
		// two formats joined by "/" as content.
		assertEquals("${base_operate_edit}|${base_resource_BaseDateFormat}|${base_name}|yyyy-MM-dd/HH:mm:ss|0|admin|127.0.0.1",
				last());

		request.removeAllParameters();
		// A 101-character code makes the edit fail; the row is still written, with result 1.
		run("/baseDictionary_edit.action", "entity.name", "oplog", "entity.code", StringUtils.repeat("x", 101));
		assertEquals("Edit|Dictionaries|Base Platform|oplog|1|admin|127.0.0.1", last());

		// the operation is the method's own, whatever a logMethod parameter names
		request.removeAllParameters();
		// Each call must add exactly one row, and the logged operation stays Delete; the content
		// is empty because no ids were given.
		long before = count();
		run("/baseMail_del.action", "ids", "", "logMethod", "unknownOperation");
		assertEquals(before + 1, count());
		assertEquals("Delete|Mails|Base Platform||0|admin|127.0.0.1", last());
		request.removeAllParameters();
		run("/baseDateFormat_edit.action", "sysDateFmt", "yyyy-MM-dd", "sysTimeFmt", "HH:mm:ss", "dhxDateFmt",
				"%Y-%m-%d", "dhxTimeFmt", "%H:%i:%s", "logMethod", "unknownOperation");
		assertEquals(before + 2, count());
	}

	@Test
	public void listsNewestFirstAndOnlyOwnRowsForOtherUsers() throws Exception {
		AuthUser user = user();
		long now = System.currentTimeMillis();
		BaseOpLog older = log(user.getId(), user.getUsername(), now - 60000, 0);
		BaseOpLog newer = log(user.getId(), user.getUsername(), now, 0);
		log(1, "admin", now, 0);
		// As admin, filtering by the user's id returns only that user's two rows, not admin's.
		request.setParameter("entity.opUserId", String.valueOf(user.getId()));
		assertEquals(2, grid().get("total").getAsInt());

		request.removeAllParameters();
		// Signed in as the ordinary user with no filter, the total is still 2, so only own rows
		// are listed. The newer row comes first because the older one is 60000 ms earlier.
		signIn(user.getUsername(), "pw");
		JsonObject grid = grid();
		JsonArray rows = grid.getAsJsonArray("rows");
		assertEquals(2, grid.get("total").getAsInt());
		assertEquals(newer.getId().intValue(), rows.get(0).getAsJsonObject().get("id").getAsInt());
		assertEquals(older.getId().intValue(), rows.get(1).getAsJsonObject().get("id").getAsInt());
	}

	@Test
	public void clearsOwnRowsForOtherUsersAndAllForTheSuperuser() throws Exception {
		AuthUser user = user();
		BaseOpLog own = log(user.getId(), user.getUsername(), System.currentTimeMillis(), 0);
		BaseOpLog admins = log(1, "admin", System.currentTimeMillis(), 0);
		signIn(user.getUsername(), "pw");
		// The ordinary user's clear removes only their own row, logs a Clear row under their name,
		// and leaves admin's row.
		assertTrue(run("/baseOpLog_clearData.action").contains("\"ret\":\"ok\""));
		assertNull(biz.get(BaseOpLog.class, own.getId()));
		assertEquals("Clear|Operation log|Base Platform|Clear|0|" + user.getUsername() + "|127.0.0.1", last());
		assertEquals(admins.getId(), biz.get(BaseOpLog.class, admins.getId()).getId());

		// Admin's clear removes every row; only the Clear row that admin's own call logs remains.
		signIn("admin", "admin");
		run("/baseOpLog_clearData.action");
		List<?> left = biz.find("select opUsername from BaseOpLog");
		assertEquals("[admin]", left.toString());
	}

	@Test
	public void exportsTheQueryAsCsvOrExcelOneAtATime() throws Exception {
		String name = user().getUsername();
		long time = Timestamp.valueOf("2026-01-02 03:04:05").getTime();
		log(2, name, time, 1);
		log(2, name, time, 0);
		// CSV export titled "Log" with three columns mapped to headers. The query filters on the
		// user and sorts by opResult ascending, so result 0 ("Succeeded") comes before result 1
		// ("Failed") although it was saved second.
		String[] params = { "reportType", "csv", "exportType", "1", "tableNameSearch", "Log", "jsonColumn",
				"{\"opUsername\":\"User\",\"opTime\":\"Time\",\"opResult\":\"Result\"}", "queryConditions",
				"entity.opUsername=" + name + "&sortName=opResult&sortOrder=asc" };
		try {
			// A byte-order mark, the title, the filter line and the header come first, each ending
			// in CRLF.
			assertEquals("\uFEFFLog\r\nUser: " + name + "\r\nUser,Time,Result\r\n" + name
					+ ",2026-01-02 03:04:05,Succeeded\r\n" + name + ",2026-01-02 03:04:05,Failed\r\n",
					run("/baseOpLog_export.action", params));
			// After a finished export the result flag reads 1.
			assertEquals("1", run("/baseOpLog_getExportResult.action"));

			// Only reportType is passed, yet the sheet shows the same query, so the earlier
			// parameters still apply. Sheet rows are title, filter, header and then the two data
			// rows; row 4, cell 2 is the second row's result.
			run("/baseOpLog_export.action", "reportType", "xls");
			Sheet sheet = new HSSFWorkbook(new ByteArrayInputStream(response.getContentAsByteArray())).getSheetAt(0);
			assertEquals("User: " + name, sheet.getRow(1).getCell(0).getStringCellValue());
			assertEquals("Failed", sheet.getRow(4).getCell(2).getStringCellValue());

			// With the shared static flag at 3, a new export is refused with ret 400 and the flag
			// is left at 3.
			ExportCrudAction.exportResult = 3;
			assertTrue(run("/baseOpLog_export.action").startsWith("{\"ret\":\"400\""));
			assertEquals("3", run("/baseOpLog_getExportResult.action"));
		} finally {
			// The flag is static and shared by all tests, so it is reset whatever happened.
			ExportCrudAction.exportResult = 0;
		}
	}
}
