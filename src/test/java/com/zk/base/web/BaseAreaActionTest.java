/*
 * Integration tests of the area actions. A recording hook registered as a Spring singleton
 * observes edit and delete calls while the first test builds a three-level tree, checks parent
 * validation, the JSON list and tree, and refusal to delete an area that still has a child. The
 * second test checks that adding or renaming an area through the edit action is refused with code
 * 400 and leaves the rows untouched.
 */
package com.zk.base.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.context.ConfigurableApplicationContext;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zk.base.biz.IBaseAreaBiz;
import com.zk.base.entity.BaseArea;
import com.zk.base.innerinvoke.BaseAreaInnerInvokeAbstract;
import com.zk.base.innerinvoke.bean.BaseAreaBean;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.test.ActionTestCase;

public class BaseAreaActionTest extends ActionTestCase {

	/** An outside module's hook, as it would override the default one. */
	static class RecordingHook extends BaseAreaInnerInvokeAbstract {
		List<String> calls = new ArrayList<String>();

		@Override
		public void edit(BaseAreaBean bean) {
			calls.add("edit " + bean.getCode() + " " + bean.getParentAreaId());
		}

		@Override
		public void del(BaseAreaBean bean) {
			calls.add("del " + bean.getCode());
		}
	}

	private BaseArea byCode(String code) {
		return bean(IBaseAreaBiz.class).findUniqueBy("code", code);
	}

	private String ret(String reply) {
		// Return code of a JSON reply, e.g. ok or 400.
		return JsonParser.parseString(reply).getAsJsonObject().get("ret").getAsString();
	}

	/** Saves an area through the area biz, as the start-up puts its areas. */
	private BaseArea put(String code, String name, BaseArea parent) {
		// Saves through the biz rather than the edit action, which refuses adds in these tests as
		// the second test shows.
		BaseArea area = new BaseArea(code, name, null);
		area.setParentArea(parent);
		bean(IBaseAreaBiz.class).edit(area);
		return byCode(code);
	}

	@Test
	public void listsChecksParentsAndDeletes() throws Exception {
		DefaultListableBeanFactory factory = (DefaultListableBeanFactory) ((ConfigurableApplicationContext) ApplicationContextUtil
				.getContext()).getBeanFactory();
		RecordingHook hook = new RecordingHook();
		// Registered by hand and destroyed in finally so the hook does not reach other tests.
		factory.registerSingleton("recordingAreaHook", hook);
		try {
			BaseArea root = byCode("1");
			assertEquals("Headquarters", root.getName());
			BaseArea north = put("t1", "North", root);
			BaseArea town = put("t2", "Town", north);
			// Both saves called the hook in order, each with its parent's id.
			assertEquals("[edit t1 " + root.getId() + ", edit t2 " + north.getId() + "]", hook.calls.toString());
			assertTrue(runFresh("/baseArea_getAll.action").contains("\"name\":\"Headquarters\""));

			// a parent below the area itself is refused, one elsewhere is not
			assertEquals("false", runFresh("/baseArea_isItself.action", "id", north.getId().toString(),
					"entity.parentArea.id", town.getId().toString()));
			assertEquals("false", runFresh("/baseArea_isItself.action", "id", north.getId().toString(),
					"entity.parentArea.id", north.getId().toString()));
			// Moving Town under the root is accepted because the root is not below Town.
			assertEquals("true", runFresh("/baseArea_isItself.action", "id", town.getId().toString(),
					"entity.parentArea.id", root.getId().toString()));

			assertTrue(runFresh("/baseArea_getAllJsonData.action").contains(
					"{\"id\":" + town.getId() + ",\"areaCode\":\"t2\",\"areaName\":\"Town\"}"));
			// The tree has a top node with id 0 holding the root, whose first child is North.
			JsonObject tree = JsonParser.parseString(runFresh("/baseArea_getAreaTreeJson.action")).getAsJsonObject();
			assertEquals("0", tree.get("id").getAsString());
			JsonObject top = tree.getAsJsonArray("item").get(0).getAsJsonObject();
			assertEquals(root.getId().toString(), top.get("id").getAsString());
			assertEquals("North", top.getAsJsonArray("item").get(0).getAsJsonObject().get("text").getAsString());

			// an area that still has a child is in use
			String refused = runFresh("/baseArea_del.action", "ids", north.getId().toString());
			assertEquals("400", ret(refused));
			assertTrue(refused.contains("The area is in use"));
			// Deleting child before parent in one request succeeds, and the hook sees the child's
			// deletion.
			assertEquals("ok", ret(runFresh("/baseArea_del.action", "ids", town.getId() + "," + north.getId())));
			assertNull(byCode("t1"));
			assertTrue(hook.calls.contains("del t2"));
		} finally {
			factory.destroySingleton("recordingAreaHook");
		}
	}

	@Test
	public void addingOrRenamingAnAreaIsRefusedWithoutALicence() throws Exception {
		// Counted first to prove neither refused edit added or changed a row.
		int areas = bean(IBaseAreaBiz.class).getAll().size();
		String refused = runFresh("/baseArea_edit.action", "entity.code", "n1", "entity.name", "North");
		assertEquals("400", ret(refused));
		assertTrue(refused.contains("exceeds the licensed limit"));
		BaseArea root = byCode("1");
		// Renaming an existing area is refused as well, and its name stays.
		assertEquals("400", ret(runFresh("/baseArea_edit.action", "entity.id", root.getId().toString(), "entity.code",
				"1", "entity.name", "Renamed")));
		assertEquals("Headquarters", byCode("1").getName());
		assertNull(byCode("n1"));
		assertEquals(areas, bean(IBaseAreaBiz.class).getAll().size());
	}
}
