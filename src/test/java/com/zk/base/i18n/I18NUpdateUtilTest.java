/*
 * Checks that I18NUpdateUtil.main copies keys missing from other language files of a module out of
 * its en_US properties file, leaving the values empty.
 */
package com.zk.base.i18n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

public class I18NUpdateUtilTest {

	/**
	 * Reads through a UTF-8 reader because Properties.load on a raw stream would use ISO-8859-1.
	 */
	static Properties load(File file) throws Exception {
		Properties properties = new Properties();
		try (InputStreamReader in = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
			properties.load(in);
		}
		return properties;
	}

	@Test
	public void padsOtherLanguagesWithTheEnglishKeys() throws Exception {
		// A throwaway module padtest is made under the com/zk class path directory with local
		// files for en_US (a, b), fr (a) and zh_CN (a), and is deleted afterwards.
		File module = new File(Thread.currentThread().getContextClassLoader().getResource("com/zk/").toURI().getPath(), "padtest");
		File local = new File(module, "local");
		try {
			FileUtils.writeStringToFile(new File(local, "padtest_en_US.properties"), "a=A\nb=B\n", "UTF-8");
			FileUtils.writeStringToFile(new File(local, "padtest_fr.properties"), "a=Un\n", "UTF-8");
			FileUtils.writeStringToFile(new File(local, "padtest_zh_CN.properties"), "a=一\n", "UTF-8");
			I18NUpdateUtil.main(new String[0]);
			Properties fr = load(new File(local, "padtest_fr.properties"));
			assertEquals("Un", fr.getProperty("a"));
			// fr gains b with an empty value and keeps its own a, zh_CN is not padded, and en_US
			// keeps exactly its two keys.
			assertEquals("", fr.getProperty("b"));
			assertFalse(load(new File(local, "padtest_zh_CN.properties")).containsKey("b"));
			assertEquals(2, load(new File(local, "padtest_en_US.properties")).size());
		} finally {
			FileUtils.deleteQuietly(module);
		}
	}
}
