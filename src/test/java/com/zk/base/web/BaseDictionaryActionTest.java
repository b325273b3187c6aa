/*
 * Tests dictionary management: listing, showing, editing and the tree of dictionaries, then when
 * dictionary XML files are loaded into the database. Loading is driven by the dictionary.check
 * file on the class path, which stores each file name with a 32-hex-digit digest, and by two
 * development settings. The second test edits and deletes values of the mediaStatus dictionary,
 * then reinitialises to see which changes a load keeps or overwrites.
 */
package com.zk.base.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zk.base.biz.IBaseDictionaryBiz;
import com.zk.base.biz.IBaseDictionaryValueBiz;
import com.zk.base.entity.BaseDictionary;
import com.zk.base.entity.BaseDictionaryValue;
import com.zk.base.init.db.BaseDictionaryInit;
import com.zk.common.util.ClassUtil;
import com.zk.common.util.DictionaryMemoryUtils;
import com.zk.common.util.PropertiesUtil;
import com.zk.test.ActionTestCase;

public class BaseDictionaryActionTest extends ActionTestCase {

	/**
	 * Returns the first mediaStatus value with the given code, or null when the query finds none.
	 */
	private BaseDictionaryValue mediaStatus(String code) {
		IBaseDictionaryValueBiz biz = bean(IBaseDictionaryValueBiz.class);
		for (BaseDictionaryValue v : biz.findEntity("from BaseDictionaryValue v where v.dictionary.code = 'mediaStatus' and v.code = ?", code)) {
			return v;
		}
		return null;
	}

	@Test
	public void listsShowsEditsAndTreesDictionaries() throws Exception {
		// A code from nanoTime, so each run creates a new dictionary and the grid filter finds
		// exactly one row.
		String code = "d" + System.nanoTime();
		// The name is given as a translation key, which getById is then expected to show
		// translated.
		runFresh("/baseDictionary_edit.action", "entity.code", code, "entity.name", "${base_dictionary_yesOrNo}", "entity.allowModify", "true");
		JsonObject grid = JsonParser.parseString(runFresh("/baseDictionary_getAll.action", "entity.code", code)).getAsJsonObject();
		assertEquals(1, grid.get("total").getAsInt());
		JsonObject row = grid.getAsJsonArray("rows").get(0).getAsJsonObject();
		assertTrue(row.get("allowModify").getAsBoolean());
		String id = row.get("id").getAsString();

		assertTrue(runFresh("/baseDictionary_getById.action", "id", id).contains("value=\"Yes or no\""));

		// The edit sends no allowModify, and the stored dictionary then reads false.
		String reply = runFresh("/baseDictionary_edit.action", "entity.id", id, "entity.code", code, "entity.name", "Renamed");
		assertEquals("ok", JsonParser.parseString(reply).getAsJsonObject().get("ret").getAsString());
		BaseDictionary dict = bean(IBaseDictionaryBiz.class).get(Integer.valueOf(id));
		assertEquals("Renamed", dict.getName());
		assertFalse(dict.getAllowModify());

		JsonObject node = null;
		// Looks for the tree item whose id is the new dictionary; node stays null if none matches
		// and the assertion below then throws.
		for (JsonElement e : JsonParser.parseString(runFresh("/baseDictionary_getDictTreeJson.action")).getAsJsonObject().getAsJsonArray("item")) {
			if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
				node = e.getAsJsonObject();
			}
		}
		assertEquals("Renamed", node.get("text").getAsString());
	}

	@Test
	public void loadsFilesWhenUnsignedOrChangedOrForced() throws Exception {
		IBaseDictionaryValueBiz biz = bean(IBaseDictionaryValueBiz.class);
		BaseDictionaryValue success = mediaStatus("0");
		success.setDictValue("changed");
		biz.edit(success);
		// Value 0 is changed and value 1 deleted, so each later load shows whether it restores or
		// overwrites.
		biz.delete(mediaStatus("1").getId());

		new BaseDictionaryInit().getInitDBData();
		// With the check file as it stands, the load does not bring back the deleted value.
		assertNull(mediaStatus("1"));

		File check = new File(ClassUtil.getClassPath() + "dictionary.check");
		// A digest of "0" never matches the file's own, so the next load counts the file as
		// changed.
		FileUtils.writeStringToFile(check, "dictionary-base.xml::0\r\n", "UTF-8");
		new BaseDictionaryInit().getInitDBData();
		assertEquals("${base_media_waitSend}", mediaStatus("1").getDictValue());
		// A load for a changed file adds the missing value 1 but keeps the edited text of value 0.
		assertEquals("changed", mediaStatus("0").getDictValue());
		assertTrue(DictionaryMemoryUtils.getInstance().getMapByNickName("mediaStatus").containsKey("1"));
		// After the load the check file holds the real 32-hex-digit digest of the file.
		assertTrue(FileUtils.readFileToString(check, "UTF-8").matches("(?s).*dictionary-base.xml::[0-9a-f]{32}\r\n.*"));

		PropertiesUtil.setProperty("system.devMode", "true");
		PropertiesUtil.setProperty("base.dictionary.initial.eveytime.in.dev", "true");
		try {
			new BaseDictionaryInit().getInitDBData();
		} finally {
			PropertiesUtil.setProperty("system.devMode", "false");
			PropertiesUtil.setProperty("base.dictionary.initial.eveytime.in.dev", "false");
		}
		assertEquals("${base_media_success}", mediaStatus("0").getDictValue());
	}
}
