/*
 * Turns an Excel sheet or a CSV file into a rectangular String[][]. Each reader collects rows from
 * startRow on into a list, addRow drops rows with no non-empty value, and toArray pads every row
 * to the widest one. Excel rows are counted by sheet row index and CSV rows by records ended with
 * a line break, so a newline inside quotes does not advance the count.
 */
package com.zk.common.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * 读取导入文件(Excel第一个工作表、CSV)为二维文本数组:
 * 从startRow(0起, 小于0按0)行开始, 跳过整行为空的行, 第一行一般为标题;
 * 每行补齐到同一列数, 空单元格为""
 */
public class ImportUtil {

	/**
	 * 读取Excel第一个工作表; .xls可直接读取, .xlsx需类路径上有poi-ooxml
	 * @param file Excel文件
	 * @param startRow 开始行(0起)
	 */
	public static String[][] getExcelData(File file, int startRow) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		Workbook workbook;
		try {
			// Opens read-only with no password; format and other non-I/O errors are rewrapped as
			// IOException so callers handle one exception type.
			workbook = WorkbookFactory.create(file, null, true);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("unsupported excel file: " + file.getName(), e);
		}
		try {
			if (workbook.getNumberOfSheets() == 0) {
				return new String[0][];
			}
			Sheet sheet = workbook.getSheetAt(0);
			DataFormatter formatter = new DataFormatter();
			FormulaEvaluator evaluator = workbook.getCreationHelper().createFormulaEvaluator();
			// startRow counts physical rows, blank or missing ones included, not data rows.
			for (int r = Math.max(startRow, 0); r <= sheet.getLastRowNum(); r++) {
				Row row = sheet.getRow(r);
				// getLastCellNum is one past the last cell index and -1 for a row without cells,
				// so such rows are skipped.
				if (row == null || row.getLastCellNum() <= 0) {
					continue;
				}
				String[] values = new String[row.getLastCellNum()];
				for (int c = 0; c < values.length; c++) {
					Cell cell = row.getCell(c);
					// With the evaluator, formulas give their computed value and numbers and dates
					// come out as displayed; missing cells become "".
					values[c] = cell == null ? "" : formatter.formatCellValue(cell, evaluator).trim();
				}
				addRow(rows, values);
			}
		} finally {
			// Closed in finally so the file is released even when reading throws.
			workbook.close();
		}
		return toArray(rows);
	}

	/**
	 * 读取UTF-8的CSV(支持双引号包围、字段内换行与""转义)
	 * @param file CSV文件
	 * @param startRow 开始行(0起)
	 * @param delimiter 分隔符, 为空时为逗号, "\t"为制表符
	 */
	public static String[][] getCsvData(File file, int startRow, String delimiter) throws IOException {
		// The whole file is read into memory at once.
		String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		char separator = toSeparator(delimiter);
		List<String[]> rows = new ArrayList<String[]>();
		List<String> fields = new ArrayList<String>();
		StringBuilder field = new StringBuilder();
		boolean inQuotes = false;
		int line = 0;
		int len = text.length();
		for (int i = 0; i < len; i++) {
			char ch = text.charAt(i);
			if (inQuotes) {
				if (ch == '"') {
					// Inside quotes a doubled quote is one literal quote: "a""b" gives a"b.
					if (i + 1 < len && text.charAt(i + 1) == '"') {
						field.append('"');
						i++;
					} else {
						// Characters after the closing quote keep appending to the same field.
						inQuotes = false;
					}
				} else {
					field.append(ch);
				}
			} else if (ch == '"' && field.length() == 0) {
				// A quote opens quoting only as the first character of a field; elsewhere it is
				// kept literally.
				inQuotes = true;
			} else if (ch == separator) {
				fields.add(field.toString().trim());
				field.setLength(0);
			} else if (ch == '\r' || ch == '\n') {
				// CRLF counts as one line end, so Windows files do not produce extra empty
				// records.
				if (ch == '\r' && i + 1 < len && text.charAt(i + 1) == '\n') {
					i++;
				}
				fields.add(field.toString().trim());
				field.setLength(0);
				// line counts every record, empty ones included, and is compared before it is
				// incremented; with startRow 1 the first record is dropped.
				if (line++ >= startRow) {
					addRow(rows, fields.toArray(new String[fields.size()]));
				}
				fields.clear();
			} else {
				field.append(ch);
			}
		}
		// Keeps a final record that lacks a trailing line break; a file ending in a newline leaves
		// nothing here.
		if (field.length() > 0 || !fields.isEmpty()) {
			fields.add(field.toString().trim());
			if (line >= startRow) {
				addRow(rows, fields.toArray(new String[fields.size()]));
			}
		}
		return toArray(rows);
	}

	/** 整行为空的不要 */
	private static void addRow(List<String[]> rows, String[] values) {
		for (String value : values) {
			if (value != null && value.length() > 0) {
				// The caller's array is kept as is; padding happens later in toArray.
				rows.add(values);
				return;
			}
		}
	}

	/** 补齐到最大列数 */
	private static String[][] toArray(List<String[]> rows) {
		int width = 0;
		for (String[] row : rows) {
			width = Math.max(width, row.length);
		}
		String[][] result = new String[rows.size()][];
		for (int i = 0; i < rows.size(); i++) {
			String[] row = rows.get(i);
			String[] full = new String[width];
			for (int c = 0; c < width; c++) {
				// Rows of lengths 2 and 3 both come out with 3 values, the missing one as ""; null
				// entries also become "".
				full[c] = (c < row.length && row[c] != null) ? row[c] : "";
			}
			result[i] = full;
		}
		return result;
	}

	private static char toSeparator(String delimiter) {
		if (delimiter == null || delimiter.isEmpty()) {
			return ',';
		}
		// Matches the two-character text backslash-t; a real tab character is handled by charAt(0)
		// below.
		if ("\\t".equals(delimiter)) {
			return '\t';
		}
		// Only the first character of a longer delimiter is used.
		return delimiter.charAt(0);
	}
}
