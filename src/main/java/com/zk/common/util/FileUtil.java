/*
 * Small file-system helpers plus a zip download. downLoadFiles first writes the whole archive to
 * zipFilePath through the recursive addToZip, then streams that file to the servlet response with
 * headers built by contentDisposition. The boolean helpers report whether the wanted end state
 * holds, not whether they changed anything.
 */
package com.zk.common.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URLEncoder;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * 文件与目录的创建、删除、写文本, 以及打包成zip下载
 */
public class FileUtil {

	private static Logger logger = Logger.getLogger(FileUtil.class);

	/** 新建空文件(父目录不存在时一并创建), 已存在时不动; 成功或已存在为true */
	public static boolean CreateFile(String filePath) {
		File file = new File(filePath);
		if (file.exists()) {
			// An existing directory at this path gives false, not true.
			return file.isFile();
		}
		try {
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				// The mkdirs result is not checked; if it fails, createNewFile throws and false is
				// returned.
				parent.mkdirs();
			}
			return file.createNewFile();
		} catch (IOException e) {
			logger.error("create file [" + filePath + "] failed", e);
			return false;
		}
	}

	/** 逐级创建目录; 成功或已存在为true */
	public static boolean createDir(String dirPath) {
		File dir = new File(dirPath);
		// isDirectory is checked first, so an existing directory returns true without calling
		// mkdirs; an existing plain file gives false.
		return dir.isDirectory() || dir.mkdirs();
	}

	/** 删除目录及其下所有内容; 删除后不存在为true */
	public static boolean deleteDirectory(String dirPath) {
		File dir = new File(dirPath);
		if (!dir.exists()) {
			return true;
		}
		if (!dir.isDirectory()) {
			// A plain file at this path is left alone and reported as failure.
			return false;
		}
		FileUtils.deleteQuietly(dir);
		// deleteQuietly swallows errors, so success is judged by whether the directory is gone.
		return !dir.exists();
	}

	/** 删除单个文件; 删除后不存在为true */
	public static boolean deleteFile(String filePath) {
		File file = new File(filePath);
		if (!file.exists()) {
			return true;
		}
		// A directory at this path is not deleted and gives false.
		return file.isFile() && file.delete();
	}

	/**
	 * 把文本写入目录下的文件(覆盖), 目录不存在时创建
	 * @param dirPath 目录
	 * @param fileName 文件名
	 * @param text 内容
	 * @param encoding 字符集, 如utf-8
	 */
	public static void writeText(String dirPath, String fileName, String text, String encoding) throws IOException {
		File dir = new File(dirPath);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("can not create directory " + dirPath);
		}
		// FileOutputStream truncates any existing file; a blank encoding falls back to UTF-8 and
		// null text writes an empty file.
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(new File(dir, fileName)),
				StringUtils.defaultIfBlank(encoding, "UTF-8"))) {
			writer.write(text == null ? "" : text);
		}
	}

	/** 把文件(目录则连同其内容)打包成zipFilePath, 再作为附件写给浏览器 */
	public static void downLoadFiles(String zipFilePath, File[] files, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		downLoadFiles(zipFilePath, files, request, response, null);
	}

	/**
	 * 把文件(目录则连同其内容)打包成zipFilePath, 再作为附件写给浏览器; 下载名为zip的文件名
	 * @param comment zip注释, 可为null
	 */
	public static void downLoadFiles(String zipFilePath, File[] files, HttpServletRequest request,
			HttpServletResponse response, String comment) throws IOException {
		File zipFile = new File(zipFilePath);
		// getAbsoluteFile lets a bare name such as "out.zip" resolve its parent to the working
		// directory instead of null.
		File parent = zipFile.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		// The archive is finished and closed before the response starts, so its length is known
		// for Content-Length.
		try (ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)))) {
			if (files != null) {
				for (File file : files) {
					// Each top-level item is entered by its own name; two items with the same name
					// make ZipOutputStream throw a ZipException.
					addToZip(zos, file, "");
				}
			}
			if (comment != null) {
				zos.setComment(comment);
			}
		}

		// Clears headers and buffered body already set; the servlet API throws
		// IllegalStateException here if the response is already committed.
		response.reset();
		response.setContentType("application/zip");
		response.setHeader("Content-Disposition", contentDisposition(zipFile.getName(), request));
		response.setHeader("Content-Length", String.valueOf(zipFile.length()));
		// The zip file stays at zipFilePath after it is sent.
		try (InputStream in = new FileInputStream(zipFile)) {
			OutputStream out = response.getOutputStream();
			IOUtils.copy(in, out);
			out.flush();
		}
	}

	private static void addToZip(ZipOutputStream zos, File file, String base) throws IOException {
		String name = base + file.getName();
		if (file.isDirectory()) {
			// Directories get their own entry ending in "/" so empty folders survive; a folder
			// "report" holding "a.txt" yields "report/" then "report/a.txt".
			zos.putNextEntry(new ZipEntry(name + "/"));
			zos.closeEntry();
			File[] children = file.listFiles();
			// listFiles returns null on an I/O error, and then only the directory entry is
			// written.
			if (children != null) {
				for (File child : children) {
					addToZip(zos, child, name + "/");
				}
			}
			return;
		}
		zos.putNextEntry(new ZipEntry(name));
		try (InputStream in = new FileInputStream(file)) {
			IOUtils.copy(in, zos);
		}
		zos.closeEntry();
	}

	/** 附件头, 文件名按UTF-8编码, 兼容IE */
	private static String contentDisposition(String fileName, HttpServletRequest request) throws IOException {
		// URLEncoder uses form encoding, where a space is "+", so it is swapped for "%20": "my
		// report.zip" gives "my%20report.zip".
		String encoded = URLEncoder.encode(fileName, "UTF-8").replace("+", "%20");
		String agent = request == null ? null : request.getHeader("User-Agent");
		// Internet Explorer user agents contain MSIE or Trident, and they get only the
		// percent-encoded name.
		if (agent != null && (agent.contains("MSIE") || agent.contains("Trident"))) {
			return "attachment; filename=\"" + encoded + "\"";
		}
		// Other browsers get the raw UTF-8 bytes carried as ISO-8859-1 characters in filename,
		// plus the filename* parameter with the percent-encoded UTF-8 name.
		return "attachment; filename=\"" + new String(fileName.getBytes("UTF-8"), "ISO-8859-1")
				+ "\"; filename*=UTF-8''" + encoded;
	}
}
