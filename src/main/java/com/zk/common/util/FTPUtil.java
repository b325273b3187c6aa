/*
 * Uploads one local file to an FTP server in a single connect, login, change directory, store and
 * logout sequence, in passive mode with binary transfer. changeToDir moves the session's working
 * directory and creates missing levels, so the store that follows lands there under the file's own
 * name. Each failure is logged and returned as false rather than thrown, and finally drops the
 * connection on every path.
 */
package com.zk.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.log4j.Logger;

/**
 * FTP上传(commons-net, 被动模式, 二进制传输)
 */
public class FTPUtil {

	private static Logger logger = Logger.getLogger(FTPUtil.class);

	/**
	 * Milliseconds, used for both the connect timeout and the data-channel timeout.
	 */
	private static final int TIMEOUT = 30000;

	/**
	 * 把本地文件以原文件名上传到FTP服务器的ftpDir目录, 目录不存在时逐级创建
	 * @param ftpDir 远程目录, 为空时用登录后的当前目录
	 * @param host 服务器地址
	 * @param port 端口
	 * @param userName 用户名
	 * @param password 密码, 匿名登录时为null
	 * @param filePath 本地文件全路径
	 * @return 上传成功为true
	 */
	public static boolean ftpUploadFile(String ftpDir, String host, int port, String userName, String password, String filePath) {
		File file = new File(filePath);
		// Rejects missing paths and directories before any network work.
		if (!file.isFile()) {
			logger.error("ftp upload: local file not found [" + filePath + "]");
			return false;
		}
		FTPClient ftp = new FTPClient();
		ftp.setControlEncoding("UTF-8");
		ftp.setConnectTimeout(TIMEOUT);
		ftp.setDataTimeout(Duration.ofMillis(TIMEOUT));
		try {
			ftp.connect(host, port);
			// The socket can connect while the server answers with a refusal code, so the greeting
			// reply is checked.
			if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
				logger.error("ftp server refused connection: " + ftp.getReplyString());
				return false;
			}
			// A null password is sent as an empty string.
			if (!ftp.login(userName, password == null ? "" : password)) {
				logger.error("ftp login failed: " + ftp.getReplyString());
				return false;
			}
			ftp.enterLocalPassiveMode();
			ftp.setFileType(FTP.BINARY_FILE_TYPE);
			// A blank or null ftpDir leaves the session in the login directory.
			if (StringUtils.isNotBlank(ftpDir) && !changeToDir(ftp, ftpDir.trim())) {
				logger.error("ftp can not enter directory [" + ftpDir + "]: " + ftp.getReplyString());
				return false;
			}
			boolean stored;
			try (InputStream in = new FileInputStream(file)) {
				// Only the file name is sent, so the file is stored relative to the current
				// working directory.
				stored = ftp.storeFile(file.getName(), in);
			}
			if (!stored) {
				logger.error("ftp store file failed: " + ftp.getReplyString());
			}
			ftp.logout();
			return stored;
		} catch (IOException e) {
			logger.error("ftp upload [" + filePath + "] to " + host + ":" + port + " failed", e);
			return false;
		} finally {
			// Also runs after the early false returns, so those paths still close the socket.
			if (ftp.isConnected()) {
				try {
					ftp.disconnect();
				} catch (IOException e) {
					logger.debug("ftp disconnect", e);
				}
			}
		}
	}

	/** 进入目录, 不存在的逐级创建 */
	private static boolean changeToDir(FTPClient ftp, String dir) throws IOException {
		// Backslashes become slashes, so "a\b" and "a/b" are treated alike.
		String path = dir.replace('\\', '/');
		if (ftp.changeWorkingDirectory(path)) {
			return true;
		}
		// Absolute paths are walked from the root, relative ones from the current directory.
		if (path.startsWith("/") && !ftp.changeWorkingDirectory("/")) {
			return false;
		}
		for (String part : path.split("/")) {
			// Leading, trailing and doubled slashes give empty segments, which are skipped.
			if (part.isEmpty()) {
				continue;
			}
			if (!ftp.changeWorkingDirectory(part)) {
				// For "/data/in" with only /data present, it enters data, fails on in, creates it
				// and enters it; a false return leaves the session at the last level reached.
				if (!ftp.makeDirectory(part) || !ftp.changeWorkingDirectory(part)) {
					return false;
				}
			}
		}
		return true;
	}
}
