/*
 * Keeps one lazily built Properties holding system.properties from the classpath overlaid with the
 * saved overrides file. setProperty changes that in-memory copy and rewrites the overrides file so
 * the change survives restarts. sendWebRequest reads its base address from the same store.
 */
package com.zk.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Properties;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONObject;

/**
 * 读取类路径下的system.properties; setProperty的修改保存在modifyConf/system.properties, 重启后仍有效
 */
public class PropertiesUtil {

	private static Logger logger = Logger.getLogger(PropertiesUtil.class);

	private static final String FILE_NAME = "system.properties";

	/**
	 * Null until the first load, then shared by every reader.
	 */
	private static Properties properties;

	private static synchronized Properties load() {
		if (properties == null) {
			Properties props = new Properties();
			try (InputStream in = PropertiesUtil.class.getClassLoader().getResourceAsStream(FILE_NAME)) {
				if (in != null) {
					props.load(new InputStreamReader(in, "UTF-8"));
				}
				// Read after the base file, so saved overrides replace shipped values.
				readModified(props);
			} catch (IOException e) {
				logger.error("load " + FILE_NAME + " failed", e);
			}
			// Set even after a failed load, so the error is logged once and not retried.
			properties = props;
		}
		return properties;
	}

	/** 把modifyConf中保存的修改读入props */
	private static void readModified(Properties props) throws IOException {
		File file = getModifyFile();
		if (file.exists()) {
			try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
				props.load(reader);
			}
		}
	}

	private static File getModifyFile() {
		return new File(ClassUtil.getClassPath() + "modifyConf" + File.separator + FILE_NAME);
	}

	/** 没有该项时为null */
	public static String getValue(String key) {
		return load().getProperty(key);
	}

	public static synchronized void setProperty(String key, String value) {
		// The in-memory change applies even if saving below fails; a null value is stored as "".
		load().setProperty(key, value == null ? "" : value);
		File file = getModifyFile();
		Properties modified = new Properties();
		try {
			// The file is re-read and only this key is added, so it holds just the overridden
			// keys, not the whole configuration.
			readModified(modified);
			modified.setProperty(key, value == null ? "" : value);
			// Creates the modifyConf directory on the first save.
			file.getParentFile().mkdirs();
			try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
				modified.store(writer, null);
			}
		} catch (IOException e) {
			logger.error("save " + key + " failed", e);
		}
	}

	/** 保存到配置文件, 重启后生效且保持 */
	public static void setPropertyToInit(String key, String value) {
		setProperty(key, value);
	}

	/**
	 * 向集成地址(integate.path)+path以POST发送JSON, 发送失败或回应不是2xx时抛出异常
	 */
	public static void sendWebRequest(String path, JSONObject json) throws IOException {
		// The address is the plain concatenation of integate.path and path.
		PostMethod post = new PostMethod(getValue("integate.path") + path);
		try {
			post.setRequestEntity(new StringRequestEntity(json.toString(), "application/json", "UTF-8"));
			int status = new HttpClient().executeMethod(post);
			// Only 2xx counts as success; a redirect such as 302 also throws.
			if (status < 200 || status >= 300) {
				throw new IOException("sendWebRequest " + path + " answered " + status);
			}
		} finally {
			// Releases the connection in every case, including when the status check throws.
			post.releaseConnection();
		}
	}
}
