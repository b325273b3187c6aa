/*
 * Checks that the SMS grid lists rows newest first by commit time, and that deleting by id replies
 * ok and drops the row from the list.
 */
package com.zk.base.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;

import org.junit.Test;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zk.base.entity.BaseSMS;
import com.zk.common.biz.generic.ICommonGenericBiz;
import com.zk.test.ActionTestCase;

public class BaseSMSActionTest extends ActionTestCase {

	private JsonObject list() throws Exception {
		return JsonParser.parseString(run("/baseSMS_getAll.action")).getAsJsonObject();
	}

	@Test
	public void listsNewestFirstAndDeletesByIds() throws Exception {
		ICommonGenericBiz biz = bean(ICommonGenericBiz.class);
		BaseSMS older = new BaseSMS();
		// One minute earlier than the next row, so the two commit times have a fixed order.
		older.setCommitTime(new Timestamp(System.currentTimeMillis() - 60000));
		biz.save(older);
		BaseSMS newer = new BaseSMS();
		newer.setCommitTime(new Timestamp(System.currentTimeMillis()));
		biz.save(newer);

		JsonObject grid = list();
		JsonArray rows = grid.getAsJsonArray("rows");
		// Only checked as at least two, since the listing is not limited to the rows saved here.
		assertTrue(grid.get("total").getAsInt() >= 2);
		assertEquals(newer.getId().intValue(), rows.get(0).getAsJsonObject().get("id").getAsInt());
		assertEquals(older.getId().intValue(), rows.get(1).getAsJsonObject().get("id").getAsInt());

		// Once the newer row is deleted, the older one must head the list.
		String reply = run("/baseSMS_delByIds.action", "ids", String.valueOf(newer.getId()));
		assertEquals("ok", JsonParser.parseString(reply).getAsJsonObject().get("ret").getAsString());
		assertEquals(older.getId().intValue(), list().getAsJsonArray("rows").get(0).getAsJsonObject().get("id").getAsInt());
	}
}
