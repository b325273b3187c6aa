/*
 * Checks that the middle-data listener posts each saved row to the configured integration address
 * once, in order, and writes the outcome back to the row. A loopback HTTP server stands in for the
 * receiving program: it records every request's path and body, answers 500 to card paths and 200
 * to all others. The test first runs the listener with no record row, then inserts one so the next
 * pass resumes, and polls the record table until the last row is reached. The integration property
 * is restored and the server stopped in the end.
 */
package com.zk.base.web;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.sun.net.httpserver.HttpServer;
import com.zk.base.entity.BaseMiddleData;
import com.zk.base.entity.BaseMiddleDataRecord;
import com.zk.common.biz.generic.ICommonGenericBiz;
import com.zk.common.util.PropertiesUtil;
import com.zk.test.ActionTestCase;

public class BaseMiddleDataListenerTest extends ActionTestCase {

	/**
	 * Written by the server's handler thread while the test thread reads it, hence the
	 * copy-on-write list; arrival order is what the final assertion compares.
	 */
	private final List<String> received = new CopyOnWriteArrayList<String>();

	/**
	 * Saves the row so it gets an id, which the record polling and the opRet lookups rely on.
	 */
	private BaseMiddleData row(String objType, String opType, String dataContent) {
		BaseMiddleData data = new BaseMiddleData();
		data.setObjType(objType);
		data.setOpType(opType);
		data.setDataContent(dataContent);
		bean(ICommonGenericBiz.class).save(data);
		return data;
	}

	/**
	 * Polls every 100 ms, at most 250 times (about 25 seconds), until the first record row names
	 * this row's id. It returns quietly on timeout, so a late send shows up only as a failed
	 * assertion. get(0) throws if the record table is empty, which is why a record row is inserted
	 * before the first call.
	 */
	private void awaitSent(BaseMiddleData last) throws InterruptedException {
		for (int i = 0; i < 250 && !last.getId().equals(bean(ICommonGenericBiz.class).getAll(BaseMiddleDataRecord.class).get(0).getMiddleDataId()); i++) {
			Thread.sleep(100);
		}
	}

	/**
	 * Reloads the row from the store rather than reading the in-memory object, because the
	 * listener writes the result to its own copy.
	 */
	private short opRet(BaseMiddleData data) {
		return bean(ICommonGenericBiz.class).get(BaseMiddleData.class, data.getId()).getOpRet();
	}

	@Test
	public void sendsEachNewRowOnceAndRecordsTheResult() throws Exception {
		// the integrated program: accepts users, refuses cards
		HttpServer host = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		host.createContext("/", exchange -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = exchange.getRequestBody()) {
				// Reads the request body byte by byte until read returns -1.
				for (int b; (b = in.read()) >= 0;) {
					body.write(b);
				}
			}
			received.add(exchange.getRequestURI().getPath() + " " + body.toString("UTF-8"));
			// A length of -1 sends the status with no response body.
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().startsWith("/card") ? 500 : 200, -1);
			exchange.close();
		});
		host.start();
		// Port 0 in create picked a free port; the property now points at it.
		PropertiesUtil.setProperty("integate.path", "http://127.0.0.1:" + host.getAddress().getPort() + "/");
		try {
			// an old database without the record row: the first pass fails after sending the first row
			JdbcTemplate jdbc = new JdbcTemplate(bean(DataSource.class));
			// Clearing both tables gives the listener no record row to resume from, the case the
			// comment above describes.
			jdbc.update("delete from base_middle_data_record");
			jdbc.update("delete from base_middle_data");
			BaseMiddleData first = row("user", "add", "{\"pin\":\"0\"}");
			BaseMiddleData user = row("user", "add", "{\"pin\":\"1\"}");
			BaseMiddleData card = row("card", "add", "{\"no\":\"9\"}");
			// Its content is not JSON: the expected list has no request for it and its result
			// stays 0.
			BaseMiddleData broken = row("user", "edit", "not json");
			BaseMiddleData user2 = row("user", "del", "{\"pin\":\"2\"}");
			new BaseMiddleDataListener().contextInitialized(null);
			// Waits for the first request, then gives the failing first pass two seconds to
			// finish.
			while (received.isEmpty()) {
				Thread.sleep(100);
			}
			Thread.sleep(2000);
			// the next pass goes on from the row made again
			jdbc.update("insert into base_middle_data_record (middle_data_id) values (?)", first.getId());
			awaitSent(user2);
			BaseMiddleData later = row("user", "add", "{\"pin\":\"3\"}");
			awaitSent(later);

			// The broken row is missing between the card and the del request. The later row comes
			// last, sent by a later pass.
			assertEquals("[/user/add {\"pin\":\"0\"}, /user/add {\"pin\":\"1\"}, /card/add {\"no\":\"9\"}, /user/del {\"pin\":\"2\"}, /user/add {\"pin\":\"3\"}]", received.toString());
			assertEquals(1, opRet(user));
			// The server answered 500 to the card path, so its result stays 0, while the 200
			// answers give 1.
			assertEquals(0, opRet(card));
			assertEquals(0, opRet(broken));
			assertEquals(1, opRet(user2));
			assertEquals(1, opRet(later));
		} finally {
			// Resets to a fixed local address so later tests are not pointed at the stopped
			// server.
			PropertiesUtil.setProperty("integate.path", "http://127.0.0.1:8080/");
			host.stop(0);
		}
	}
}
