/*
 * Tests dictionary values: adding through editValue, the grid, moving values up and down, showing,
 * selecting, deleting, and the baseCode FreeMarker directive. Each test creates its own dictionary
 * with values a, b and c, and the field code keeps its code for the id and memory helpers. Changes
 * are checked both in the grid and in the in-memory dictionary map, whose key order follows the
 * sort order.
 */
package com.zk.base.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zk.base.biz.IBaseDictionaryBiz;
import com.zk.base.biz.IBaseDictionaryValueBiz;
import com.zk.base.entity.BaseDictionary;
import com.zk.common.freemarker.BaseCodeDirective;
import com.zk.common.util.DictionaryMemoryUtils;
import com.zk.test.ActionTestCase;

import freemarker.template.Configuration;
import freemarker.template.Template;

public class BaseDictionaryValueActionTest extends ActionTestCase {

	/**
	 * Code of the dictionary made by the latest dictionary() call; id() and memory() read it.
	 */
	private String code;

	/** A new dictionary with values a, b, c added through editValue; returns the dictionary id. */
	private String dictionary() throws Exception {
		code = "v" + System.nanoTime();
		BaseDictionary dict = new BaseDictionary();
		dict.setCode(code);
		bean(IBaseDictionaryBiz.class).edit(dict);
		// Each value is added after the last sort, so the grid lists them as a1, b2, c3.
		for (String c : new String[] { "a", "b", "c" }) {
			runFresh("/baseDictionaryValue_editValue.action", "entity.dictionary.id", dict.getId().toString(), "entity.code", c,
					"entity.dictValue", "${base_dictionary_yes}");
		}
		return dict.getId().toString();
	}

	private String id(String valueCode) {
		// get(0) throws when the current dictionary has no value with that code.
		return bean(IBaseDictionaryValueBiz.class).findEntity("from BaseDictionaryValue v where v.dictionary.code = ? and v.code = ?",
				code, valueCode).get(0).getId().toString();
	}

	private String memory() {
		// The in-memory keys joined with commas in map order, such as "a,c,b" after c moves up.
		return String.join(",", DictionaryMemoryUtils.getInstance().getMapByNickName(code).keySet());
	}

	/** The grid of the dictionary's values as code+sort in the order it lists them. */
	private String grid(String dictId) throws Exception {
		JsonObject grid = JsonParser.parseString(runFresh("/baseDictionaryValue_getAll.action", "entity.dictionary.id", dictId)).getAsJsonObject();
		List<String> rows = new ArrayList<String>();
		for (JsonElement e : grid.getAsJsonArray("rows")) {
			// Each row as its code followed by its sort, for example "a1".
			rows.add(e.getAsJsonObject().get("code").getAsString() + e.getAsJsonObject().get("sort").getAsInt());
		}
		// Total equal to the row count means every value of the dictionary came back on one page.
		assertEquals(rows.size(), grid.get("total").getAsInt());
		return rows.toString();
	}

	@Test
	public void addsAfterLastSortListsByDictionaryAndChanges() throws Exception {
		String dictId = dictionary();
		assertEquals("[a1, b2, c3]", grid(dictId));

		// Renames value b to b2 with new text; the in-memory map must follow with the new key in
		// the same place.
		runFresh("/baseDictionaryValue_editValue.action", "entity.id", id("b"), "entity.dictionary.id", dictId, "entity.code", "b2",
				"entity.dictValue", "Bee");
		assertEquals("a,b2,c", memory());
		assertEquals("Bee", DictionaryMemoryUtils.getInstance().getMapByNickName(code).get("b2"));

		// An editValue with no dictionary is refused with ret 400.
		String reply = runFresh("/baseDictionaryValue_editValue.action", "entity.code", "d");
		assertEquals("400", JsonParser.parseString(reply).getAsJsonObject().get("ret").getAsString());
	}

	@Test
	public void movesSwapWithNeighbourAndEndsStayPut() throws Exception {
		String dictId = dictionary();
		// Moving c up swaps it with its neighbour b.
		runFresh("/baseDictionaryValue_moveUp.action", "id", id("c"));
		assertEquals("a,c,b", memory());
		runFresh("/baseDictionaryValue_moveUp.action", "id", id("a"));
		runFresh("/baseDictionaryValue_moveDown.action", "id", id("b"));
		assertEquals("a,c,b", memory());
		// moveDown answers "true", and a swapping with c gives sorts 1 to 3 for c, a, b.
		assertEquals("true", runFresh("/baseDictionaryValue_moveDown.action", "id", id("a")));
		assertEquals("[c1, a2, b3]", grid(dictId));
	}

	@Test
	public void showsSelectsAndDeletesValues() throws Exception {
		String dictId = dictionary();
		String valueId = id("a");
		assertTrue(runFresh("/baseDictionaryValue_getById.action", "id", valueId).contains("value=\"Yes\""));
		// Select entries carry the id dictionaryId_valueId with the value's translated text.
		assertTrue(runFresh("/baseDictionaryValue_getSelect.action").contains("\"id\":\"" + dictId + "_" + valueId + "\",\"text\":\"Yes\""));
		runFresh("/baseDictionaryValue_delValue.action", "id", valueId);
		assertEquals("b,c", memory());
	}

	/**
	 * Renders an inline template with the directive shared as baseCode and no data model.
	 */
	private String render(String ftl) throws Exception {
		Configuration cfg = new Configuration(Configuration.VERSION_2_3_0);
		cfg.setSharedVariable("baseCode", new BaseCodeDirective());
		StringWriter out = new StringWriter();
		new Template("t", ftl, cfg).process(null, out);
		return out.toString();
	}

	@Test
	public void baseCodeRendersSelectOrTextInput() throws Exception {
		// Value '1' marks the matching option selected; the options come in the dictionary's order
		// with translated texts.
		assertEquals("<select name='s' ><option value=''>---------</option><option value='0'>Succeeded</option>"
				+ "<option value='1'selected='selected'>Waiting</option><option value='-1'>Failed</option>"
				+ "<option value='-2'>Resending</option></select>", render("<@baseCode type='mediaStatus' name='s' value='1' needDefault='false'/>"));
		assertTrue(render("<@baseCode type='yesOrNo' name='s' needDefault='true'/>").startsWith("<select name='s' ><option value='1'>Yes</option>"));
		// A type with no dictionary renders a text input holding the value.
		assertEquals("<input type='text' name='s' value='x' />", render("<@baseCode type='none' name='s' value='x'/>"));
		// Quote and angle brackets in the value are HTML-escaped in the rendered input.
		assertEquals("<input type='text' name='s' value='&#39;&gt;&lt;b&gt;' />", render("<@baseCode type='none' name='s' value=\"'><b>\"/>"));
	}
}
