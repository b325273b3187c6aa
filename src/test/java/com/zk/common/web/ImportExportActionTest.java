package com.zk.common.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.struts2.ServletActionContext;
import org.apache.struts2.dispatcher.Dispatcher;
import org.junit.Test;
import org.springframework.context.annotation.Scope;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.stereotype.Controller;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.opensymphony.xwork2.ActionContext;
import com.zk.base.biz.IBaseOpLogBiz;
import com.zk.base.entity.BaseOpLog;
import com.zk.common.biz.generic.ICommonGenericBiz;
import com.zk.common.util.ExportUtil;
import com.zk.test.ActionTestCase;

/** The smallest import action and deprecated export action, mapped in struts-importExportTest.xml. */
public class ImportExportActionTest extends ActionTestCase {

	/**
	 * Session scope lets the upload, grid header and grid data calls of one test reach the same
	 * action instance.
	 */
	@Controller("testImportAction")
	@Scope("session")
	public static class ImportAction extends ImportCrudAction<BaseOpLog, IBaseOpLogBiz> {
		/**
		 * Keys are positions in the grid's column list; the test finds "User name" at index 2 of
		 * columnList.
		 */
		public String getGridHeader() {
			Map<Integer, String> labels = new HashMap<Integer, String>();
			labels.put(1, "IP address");
			labels.put(2, "User name");
			return getGridHeader(labels);
		}
	}

	@Controller("testExportAction")
	@Scope("prototype")
	public static class ExportLogAction extends ExportAction {
		public String export() throws Exception {
			// The test's unique user name in queryConditions narrows the export to the one row it
			// saved.
			String hql = ExportUtil.packageHQL(request.getParameter("queryConditions"), null, "from BaseOpLog e");
			return exportNew(getDataSource(hql), null, null, null);
		}
	}

	@Override
	protected String getConfigPath() {
		// Loaded in this order, so the test mapping comes last and can build on the packages of
		// struts.xml.
		return "struts-plugin.xml,struts.xml,struts-importExportTest.xml";
	}

	/** Posts the content as the multipart file field "file", as the upload form does. */
	private String upload(String uri, String fileName, byte[] content, String... params) throws Exception {
		// The boundary here and in the content type below must match, with CRLF line ends, or the
		// upload is not parsed.
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(("--boundary\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		body.write(content);
		body.write("\r\n--boundary--\r\n".getBytes("UTF-8"));
		request.setMethod("POST");
		request.setContentType("multipart/form-data; boundary=boundary");
		request.setContent(body.toByteArray());
		// Parameters go in name/value pairs; an odd count throws. They add to the request's
		// earlier parameters rather than replacing them.
		for (int i = 0; i < params.length; i += 2) {
			request.setParameter(params[i], params[i + 1]);
		}
		request.setRequestURI(uri);
		ActionContext.setContext(null);
		request.removeAttribute(ServletActionContext.STRUTS_VALUESTACK_KEY);
		response = new MockHttpServletResponse();
		// The wrapper parses the multipart body so the file field reaches the action;
		// cleanUpRequest then removes the parsed upload's temporary files.
		HttpServletRequest multipart = Dispatcher.getInstance().wrapRequest(request);
		Dispatcher.getInstance().serviceAction(multipart, response, getActionMapping(request));
		Dispatcher.getInstance().cleanUpRequest(multipart);
		return response.getContentAsString();
	}

	@Test
	public void readsCsvHeaderThenGridOfChosenColumns() throws Exception {
		// With ignoreRows 2, the second line is the header: "report" is skipped, User and IP
		// become columns 0 and 1, and two data rows follow (dataSize 2).
		String csv = "report\r\nUser;IP\r\n<b>ann</b>;1.2.3.4\r\nbob;5.6.7.8\r\n";
		assertEquals("[{\"value\":\"0\",\"text\":\"User\"},{\"value\":\"1\",\"text\":\"IP\"},{\"dataSize\":2}]",
				upload("/testImport_getFileHeader.action", "a.csv", csv.getBytes("UTF-8"), "fileType", "CSV",
						"ignoreRows", "2", "delimiter", ";"));

		// "1-0" picks file column 1 (IP), then column 0 (User); they fill grid positions 1 and 2.
		JsonObject header = JsonParser.parseString(
				run("/testImport_getGridHeader.action", "selectedCellHeadStr", "1-0")).getAsJsonObject();
		assertEquals("40,60,60", header.get("minWidthBuffer").getAsString());
		assertEquals("User name", JsonParser.parseString(header.get("columnList").getAsString()).getAsJsonArray().get(2)
				.getAsJsonObject().get("label").getAsString());

		JsonObject row = JsonParser.parseString(run("/testImport_getGridData.action")).getAsJsonObject()
				.getAsJsonArray("rows").get(0).getAsJsonObject();
		assertEquals("1.2.3.4", row.getAsJsonArray("data").get(1).getAsString());
		// Cell text comes back HTML-escaped.
		assertEquals("&lt;b&gt;ann&lt;/b&gt;", row.getAsJsonArray("data").get(2).getAsString());
	}

	@Test
	public void readsExcelHeaderAndRefusesABadFile() throws Exception {
		HSSFWorkbook workbook = new HSSFWorkbook();
		Sheet sheet = workbook.createSheet();
		Row row = sheet.createRow(0);
		row.createCell(0).setCellValue("User");
		row.createCell(1).setCellValue("IP");
		// Only one row below the header, so dataSize is 1.
		sheet.createRow(1).createCell(1).setCellValue(7);
		ByteArrayOutputStream xls = new ByteArrayOutputStream();
		workbook.write(xls);
		assertEquals("[{\"value\":\"0\",\"text\":\"User\"},{\"value\":\"1\",\"text\":\"IP\"},{\"dataSize\":1}]",
				upload("/testImport_getFileHeader.action", "a.xls", xls.toByteArray(), "fileType", "Excel"));

		// No parameters are passed, but fileType Excel is still set on the shared request from the
		// call above, so this text is read as a workbook and refused.
		assertEquals("{\"data\":\"${common_prompt_fileOrNumberError}\",\"state\":\"error\"}",
				upload("/testImport_getFileHeader.action", "a.xls", "User,IP".getBytes("UTF-8")));
	}

	@Test
	public void deprecatedExportActionExportsForASubclass() throws Exception {
		BaseOpLog log = new BaseOpLog();
		// A unique name, so the filter matches only this row on a shared database.
		log.setOpUsername("exporter" + System.nanoTime());
		log.setOpIp("1.2.3.4");
		bean(ICommonGenericBiz.class).save(log);
		// Expected: a byte order mark, a title line, the labels of jsonColumn as the header, then
		// the one row, all CRLF-ended.
		assertEquals("\uFEFFUser: " + log.getOpUsername() + "\r\nUser,IP\r\n" + log.getOpUsername() + ",1.2.3.4\r\n",
				run("/testExport_export.action", "reportType", "csv", "exportType", "1", "jsonColumn",
						"{\"opUsername\":\"User\",\"opIp\":\"IP\"}", "queryConditions",
						"entity.opUsername=" + log.getOpUsername()));
		// The parameters of the call above stay set; only jsonColumn is now malformed.
		assertTrue(run("/testExport_export.action", "jsonColumn", "{").startsWith("{\"ret\":\"400\""));
	}
}
