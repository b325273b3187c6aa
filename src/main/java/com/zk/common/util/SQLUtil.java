/*
 * Loads conf/sql.properties once, lazily and under a lock, and looks statements up by name; getHQL
 * reads the same store as getSQL.
 */
package com.zk.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 命名的SQL/HQL, 取自类路径下的conf/sql.properties
 */
public class SQLUtil {

	private static Properties statements;

	private static synchronized Properties load() {
		if (statements == null) {
			Properties props = new Properties();
			try (InputStream in = SQLUtil.class.getClassLoader().getResourceAsStream("conf/sql.properties")) {
				props.load(new InputStreamReader(in, "UTF-8"));
			} catch (IOException e) {
				// A read failure is rethrown unchecked and statements stays null, so the next call
				// tries again.
				throw new IllegalStateException(e);
			}
			statements = props;
		}
		return statements;
	}

	public static String getSQL(String name) {
		// Unknown names give null.
		return load().getProperty(name);
	}

	public static String getHQL(String name) {
		return getSQL(name);
	}
}
