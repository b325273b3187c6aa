/*
 * Serves list exports in two steps on the same request thread. First, packageHQL turns page query
 * conditions into an HQL string with ? placeholders and stores the values in a thread-local map
 * keyed by that exact string. Then getDataSource looks the values up and passes them with the HQL
 * to ICommonGenericBiz.findPage. exportReportToFile reads each entity's columns by getter, applies
 * value maps and date formatting, and streams the rows to the response as a UTF-8 CSV or an HSSF
 * xls workbook.
 */
package com.zk.common.util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.codehaus.jettison.json.JSONObject;

import com.zk.common.biz.generic.ICommonGenericBiz;

/**
 * 列表数据导出为Excel(xls)或CSV:
 * <li>packageHQL按页面查询条件拼接HQL(值作为参数, 与HQL一起留在当前线程), getDataSource分页取数</li>
 * <li>exportReportToFile按jsonColumn({字段:列标题}, 顺序即列顺序)把数据写给浏览器</li>
 */
public class ExportUtil {

	private static Logger logger = Logger.getLogger(ExportUtil.class);

	/** 查询条件中实体属性的前缀 */
	private static final String ENTITY_PREFIX = "entity.";

	/** 未指定条数时最多导出的行数 */
	private static final int MAX_EXPORT_ROWS = 40000;

	/**
	 * Only dotted Java-style identifiers pass, such as "name" or "authSystem.code"; condition keys
	 * and sort names that fail are dropped before reaching the HQL.
	 */
	private static final Pattern PROPERTY = Pattern.compile("[A-Za-z_]\\w*(\\.[A-Za-z_]\\w*)*");

	/**
	 * Captures the word after "from <entity>" with an optional "as" between them, which is used as
	 * the alias prefix for generated conditions.
	 */
	private static final Pattern FROM_ALIAS = Pattern.compile(
			"(?i)\\bfrom\\s+[\\w.]+(?:\\s+as)?\\s+(\\w+)");

	private static final Pattern WHERE = Pattern.compile("(?i)\\bwhere\\b");

	/** packageHQL最近生成的HQL -> 其参数值, 由同一线程的getDataSource取走 */
	private static final ThreadLocal<Map<String, Object[]>> HQL_VALUES = new ThreadLocal<Map<String, Object[]>>();

	/**
	 * 按页面查询条件(形如entity.name=a&entity.ret=0&sortName=id&sortOrder=desc)拼接HQL:
	 * entity.开头的非空条件追加为and条件, 在fuzzyParams中的用like '%值%', 其它按文本相等;
	 * sortName/sortOrder生成order by。条件值不拼入HQL, 作为参数由getDataSource带上
	 * @param queryConditions 页面查询条件
	 * @param fuzzyParams 模糊查询的条件名(带前缀, 如entity.opSys)
	 * @param hql 基础HQL(不带order by)
	 * @return 拼好的HQL
	 */
	public static String packageHQL(String queryConditions, List<String> fuzzyParams, String hql) {
		// Worked example: hql "from Item t", conditions
		// "entity.opSys=a&entity.ret=0&entity.ret=1&sortName=id&sortOrder=desc" with fuzzy
		// "entity.opSys". The result is "from Item t where t.opSys like ? and (str(t.ret) = ? or
		// str(t.ret) = ?) order by t.id desc", with values ["%a%", "0", "1"].
		Map<String, List<String>> conditions = parseConditions(queryConditions);
		String alias = getAlias(hql);
		String base = hql.trim();
		StringBuilder result = new StringBuilder(base);
		// When the base HQL already has a where clause, the first added condition joins it with
		// and instead of adding a second where.
		boolean hasWhere = WHERE.matcher(base).find();
		List<Object> values = new ArrayList<Object>();
		String sortName = null;
		String sortOrder = null;
		for (Map.Entry<String, List<String>> entry : conditions.entrySet()) {
			String key = entry.getKey();
			if ("sortName".equals(key)) {
				sortName = firstNotBlank(entry.getValue());
				continue;
			}
			if ("sortOrder".equals(key)) {
				sortOrder = firstNotBlank(entry.getValue());
				continue;
			}
			if (!key.startsWith(ENTITY_PREFIX)) {
				continue;
			}
			String property = key.substring(ENTITY_PREFIX.length());
			if (!PROPERTY.matcher(property).matches()) {
				logger.warn("ignore export condition [" + key + "]");
				continue;
			}
			// A fuzzy name may be listed with or without the entity. prefix.
			boolean fuzzy = fuzzyParams != null && (fuzzyParams.contains(key) || fuzzyParams.contains(property));
			List<String> parts = new ArrayList<String>();
			for (String value : entry.getValue()) {
				if (StringUtils.isBlank(value)) {
					continue;
				}
				if (fuzzy) {
					parts.add(alias + property + " like ?");
					values.add("%" + value.trim() + "%");
				} else {
					// str() compares the property as text, so numeric or enum columns match the
					// raw string sent by the page.
					parts.add("str(" + alias + property + ") = ?");
					values.add(value.trim());
				}
			}
			if (parts.isEmpty()) {
				continue;
			}
			result.append(hasWhere ? " and " : " where ");
			hasWhere = true;
			// Several values for one key are OR-ed inside parentheses so they do not break the
			// surrounding and chain.
			result.append(parts.size() == 1 ? parts.get(0) : "(" + StringUtils.join(parts, " or ") + ")");
		}
		if (sortName != null && PROPERTY.matcher(sortName).matches()) {
			// Any sortOrder other than "desc" (case-insensitive), including none, sorts ascending.
			result.append(" order by ").append(alias).append(sortName)
					.append("desc".equalsIgnoreCase(sortOrder) ? " desc" : " asc");
		}
		String packaged = result.toString();
		Map<String, Object[]> map = HQL_VALUES.get();
		if (map == null) {
			map = new HashMap<String, Object[]>();
			HQL_VALUES.set(map);
		}
		// 只保留本线程最近一次的, 未被取走的不会越积越多
		map.clear();
		map.put(packaged, values.toArray());
		return packaged;
	}

	/**
	 * 按HQL分页取导出数据; packageHQL生成的HQL会带上其参数值
	 * @param hql HQL
	 * @param first 开始行(0起)
	 * @param max 最多条数, 不大于0时取MAX_EXPORT_ROWS条
	 */
	public static List<?> getDataSource(String hql, int first, int max) {
		Object[] values = new Object[0];
		Map<String, Object[]> map = HQL_VALUES.get();
		if (map != null) {
			Object[] found = map.remove(hql);
			if (found != null) {
				values = found;
			}
			if (map.isEmpty()) {
				HQL_VALUES.remove();
			}
		}
		ICommonGenericBiz commonGenericBiz = (ICommonGenericBiz) ApplicationContextUtil.getBean("commonGenericBiz");
		// A negative first is clamped to 0, and max of 0 or less becomes 40000. HQL not produced
		// by packageHQL on this thread runs with no values.
		return commonGenericBiz.findPage(hql, Math.max(first, 0), max > 0 ? max : MAX_EXPORT_ROWS, values);
	}

	/**
	 * 把查询条件转成文件头的说明行("列标题: 值"), 只取jsonColumn中有列标题的非空条件
	 */
	public static List<String> getPageHeaderParam(String queryConditions, JSONObject jsonColumn) {
		List<String> headers = new ArrayList<String>();
		Map<String, String> labels = getColumns(jsonColumn);
		for (Map.Entry<String, List<String>> entry : parseConditions(queryConditions).entrySet()) {
			String key = entry.getKey();
			String field = key.startsWith(ENTITY_PREFIX) ? key.substring(ENTITY_PREFIX.length()) : key;
			String label = labels.get(field);
			if (label == null) {
				continue;
			}
			for (String value : entry.getValue()) {
				if (StringUtils.isNotBlank(value)) {
					headers.add(label + ": " + value.trim());
				}
			}
		}
		return headers;
	}

	/**
	 * 导出数据写给浏览器。参数:
	 * <li>dataSource 实体列表</li>
	 * <li>jsonColumn 列定义JSONObject, {字段: 列标题}; 字段可为a.b的属性路径</li>
	 * <li>fieldConstraint 字段 -> 格式(dateLong日期时间)</li>
	 * <li>contentConver 字段 -> ["值=显示文本", ...]</li>
	 * <li>pageHeaderParam 文件头的说明行, tableName 标题</li>
	 * <li>reportType 含csv时为CSV, 否则为xls; fileNamePrefix 下载文件名(已按浏览器编码)</li>
	 * <li>response 输出目标</li>
	 */
	@SuppressWarnings("unchecked")
	public static void exportReportToFile(Map<String, Object> params) throws IOException {
		// response, jsonColumn and dataSource are read without null checks; the other entries may
		// be absent.
		HttpServletResponse response = (HttpServletResponse) params.get("response");
		Map<String, String> columns = getColumns((JSONObject) params.get("jsonColumn"));
		List<?> dataSource = (List<?>) params.get("dataSource");
		Map<String, String> fieldConstraint = (Map<String, String>) params.get("fieldConstraint");
		Map<String, List<String>> contentConver = (Map<String, List<String>>) params.get("contentConver");
		List<String> pageHeader = (List<String>) params.get("pageHeaderParam");
		String tableName = (String) params.get("tableName");
		String reportType = (String) params.get("reportType");
		boolean csv = reportType != null && reportType.toLowerCase().contains("csv");

		// Columns follow the order of the LinkedHashMap built from jsonColumn. Each row array
		// lines up with this field list and with the title list written after it.
		List<String> fields = new ArrayList<String>(columns.keySet());
		Map<String, Map<String, String>> converters = toConverters(contentConver);
		List<Object[]> rows = new ArrayList<Object[]>(dataSource.size());
		for (Object item : dataSource) {
			Object[] row = new Object[fields.size()];
			for (int c = 0; c < fields.size(); c++) {
				String field = fields.get(c);
				Object value = getValue(item, field);
				String constraint = fieldConstraint == null ? null : fieldConstraint.get(field);
				row[c] = convert(value, constraint, converters.get(field));
			}
			rows.add(row);
		}

		String fileName = StringUtils.defaultIfBlank((String) params.get("fileNamePrefix"), "export")
				+ "_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (csv ? ".csv" : ".xls");
		// The headers are set before the output stream is requested. The prefix is placed into the
		// file name unchanged, followed by a "_yyyyMMddHHmmss" timestamp and the extension.
		response.setHeader("Content-Disposition", "attachment; filename=\"" + fileName + "\"");
		OutputStream out = response.getOutputStream();
		if (csv) {
			response.setContentType("text/csv;charset=UTF-8");
			writeCsv(out, tableName, pageHeader, new ArrayList<String>(columns.values()), rows);
		} else {
			response.setContentType("application/vnd.ms-excel");
			writeExcel(out, tableName, pageHeader, new ArrayList<String>(columns.values()), rows);
		}
		// The stream is flushed but not closed here, leaving it to the container.
		out.flush();
	}

	/** 解析a=1&b=2, 同名的值按顺序收集; 键值按UTF-8解码 */
	private static Map<String, List<String>> parseConditions(String queryConditions) {
		Map<String, List<String>> result = new LinkedHashMap<String, List<String>>();
		if (StringUtils.isBlank(queryConditions)) {
			return result;
		}
		String text = queryConditions.trim();
		// A leading "?" is skipped, so a full query string such as "?a=1" is accepted.
		if (text.startsWith("?")) {
			text = text.substring(1);
		}
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int index = pair.indexOf('=');
			String key = decode(index < 0 ? pair : pair.substring(0, index)).trim();
			// A pair without '=' gets an empty value, and pairs with an empty key are ignored.
			String value = index < 0 ? "" : decode(pair.substring(index + 1));
			if (key.isEmpty()) {
				continue;
			}
			List<String> values = result.get(key);
			if (values == null) {
				values = new ArrayList<String>();
				result.put(key, values);
			}
			values.add(value);
		}
		return result;
	}

	private static String decode(String text) {
		try {
			// URLDecoder also turns '+' into a space. Malformed escapes leave the text undecoded
			// rather than failing the export.
			return URLDecoder.decode(text, "UTF-8");
		} catch (IllegalArgumentException e) {
			return text;
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	private static String firstNotBlank(List<String> values) {
		for (String value : values) {
			if (StringUtils.isNotBlank(value)) {
				return value.trim();
			}
		}
		return null;
	}

	/** HQL中实体的别名加"."; 没有别名时为空串 */
	private static String getAlias(String hql) {
		Matcher matcher = FROM_ALIAS.matcher(hql);
		return matcher.find() ? matcher.group(1) + "." : "";
	}

	/** 列定义: 字段 -> 列标题(保持顺序) */
	private static Map<String, String> getColumns(JSONObject jsonColumn) {
		Map<String, String> columns = new LinkedHashMap<String, String>();
		// optString gives an empty title when a key has no string value.
		Iterator<?> keys = jsonColumn.keys();
		while (keys.hasNext()) {
			String field = String.valueOf(keys.next());
			columns.put(field, jsonColumn.optString(field));
		}
		return columns;
	}

	/** ["0=成功", ...] -> {0: 成功} */
	private static Map<String, Map<String, String>> toConverters(Map<String, List<String>> contentConver) {
		Map<String, Map<String, String>> converters = new HashMap<String, Map<String, String>>();
		if (contentConver == null) {
			return converters;
		}
		for (Map.Entry<String, List<String>> entry : contentConver.entrySet()) {
			Map<String, String> map = new HashMap<String, String>();
			if (entry.getValue() != null) {
				for (String item : entry.getValue()) {
					int index = item == null ? -1 : item.indexOf('=');
					if (index >= 0) {
						// Splits at the first '=', so "a=b=c" maps key "a" to "b=c". Keys are
						// trimmed but values are not; items without '=' are skipped.
						map.put(item.substring(0, index).trim(), item.substring(index + 1));
					}
				}
			}
			converters.put(entry.getKey(), map);
		}
		return converters;
	}

	/** 取实体某字段的值, 字段为属性路径, 按getter取 */
	private static Object getValue(Object item, String field) {
		Object current = item;
		// Example: field "authSystem.code" calls getAuthSystem() and then getCode(). A null link
		// part way through makes the whole value null.
		for (String name : field.split("\\.")) {
			if (current == null) {
				return null;
			}
			current = getProperty(current, name);
		}
		return current;
	}

	private static Object getProperty(Object bean, String name) {
		try {
			// Only public get-prefixed getters are found. A missing method, an invocation error or
			// an empty name all give null, logged at debug level.
			Method method = bean.getClass().getMethod("get" + Character.toUpperCase(name.charAt(0)) + name.substring(1));
			return method.invoke(bean);
		} catch (Exception e) {
			logger.debug("read property " + name + " failed", e);
			return null;
		}
	}

	/** 按格式与取值转换成导出值: 文本, 或未转换的数字 */
	private static Object convert(Object value, String constraint, Map<String, String> converter) {
		if (value == null) {
			return "";
		}
		// The mapped text is checked first, so a converter entry wins over date formatting. A
		// value 0 with entry "0=OK" exports as "OK".
		if (converter != null && converter.containsKey(String.valueOf(value))) {
			return converter.get(String.valueOf(value));
		}
		if (constraint != null) {
			// Any non-null constraint, not only dateLong, formats the value as a Date with the
			// system date and time patterns.
			return new SimpleDateFormat(PropertiesUtil.getValue("date.sysDateFmt") + " "
					+ PropertiesUtil.getValue("date.sysTimeFmt")).format((Date) value);
		}
		if (value instanceof Number) {
			// Numbers are kept as objects so writeExcel can store them as numeric cells.
			return value;
		}
		return String.valueOf(value);
	}

	/** CSV: UTF-8带BOM(Excel可直接打开), 标题行与条件说明行之后为列标题行, CRLF换行 */
	private static void writeCsv(OutputStream out, String tableName, List<String> pageHeader, List<String> labels,
			List<Object[]> rows) throws IOException {
		Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
		// The byte-order mark comes first so that spreadsheet programs detect UTF-8.
		writer.write('\uFEFF');
		if (StringUtils.isNotBlank(tableName)) {
			writeCsvLine(writer, new Object[] { tableName });
		}
		if (pageHeader != null) {
			for (String line : pageHeader) {
				writeCsvLine(writer, new Object[] { line });
			}
		}
		writeCsvLine(writer, labels.toArray());
		for (Object[] row : rows) {
			writeCsvLine(writer, row);
		}
		writer.flush();
	}

	private static void writeCsvLine(Writer writer, Object[] values) throws IOException {
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				writer.write(',');
			}
			String text = values[i] == null ? "" : String.valueOf(values[i]);
			if (text.indexOf(',') >= 0 || text.indexOf('"') >= 0 || text.indexOf('\n') >= 0 || text.indexOf('\r') >= 0) {
				// Example: He said "hi", ok is written as "He said ""hi"", ok", with quotes
				// doubled inside the enclosing quotes.
				text = "\"" + text.replace("\"", "\"\"") + "\"";
			}
			writer.write(text);
		}
		writer.write("\r\n");
	}

	/** xls: 标题行、条件说明行、列标题行、数据 */
	private static void writeExcel(OutputStream out, String tableName, List<String> pageHeader, List<String> labels,
			List<Object[]> rows) throws IOException {
		Workbook workbook = new HSSFWorkbook();
		try {
			Sheet sheet = workbook.createSheet();
			int r = 0;
			if (StringUtils.isNotBlank(tableName)) {
				sheet.createRow(r++).createCell(0).setCellValue(tableName);
			}
			if (pageHeader != null) {
				for (String line : pageHeader) {
					sheet.createRow(r++).createCell(0).setCellValue(line);
				}
			}
			// The title row is inserted at the front of the caller's row list so the same loop
			// writes titles and data; numbers become double cells and everything else becomes
			// text.
			rows.add(0, labels.toArray());
			for (Object[] values : rows) {
				Row row = sheet.createRow(r++);
				for (int c = 0; c < values.length; c++) {
					Cell cell = row.createCell(c);
					if (values[c] instanceof Number) {
						cell.setCellValue(((Number) values[c]).doubleValue());
					} else {
						cell.setCellValue(values[c] == null ? "" : values[c].toString());
					}
				}
			}
			workbook.write(out);
		} finally {
			// close runs in finally so the workbook is released even if writing fails.
			workbook.close();
		}
	}
}
