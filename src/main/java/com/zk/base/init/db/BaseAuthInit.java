/*
 * Builds the permission seed data for the base system: one AuthSystem, one AuthResource per row of
 * RESOURCES, and one AuthOperate per distinct operation code. Each operate is linked to every
 * resource that lists it. Names are ${...} placeholders built from the codes. The returned list
 * holds the system first, then the resources in table order, then the operates in the order they
 * were first seen.
 */
package com.zk.base.init.db;

import com.zk.auth.entity.AuthOperate;
import com.zk.auth.entity.AuthResource;
import com.zk.auth.entity.AuthSystem;
import com.zk.common.bean.InitDBDataRunnable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 操作日志用到的系统base、其资源(Action类名中Action之前的部分)与操作(方法名); 名称为国际化键
 */
public class BaseAuthInit implements InitDBDataRunnable {

	/** 资源编码, 其后为带日志注解的操作编码 */
	private static final String[][] RESOURCES = { { "BaseArea", "edit", "del" }, { "BaseDictionary", "edit" },
			{ "BaseDictionaryValue", "editValue", "delValue", "moveUp", "moveDown" }, { "BaseSysParam", "edit" },
			{ "BaseMail", "edit", "del" }, { "BaseDbBackup", "immeBackup", "planBackup", "del" },
			{ "BaseDataClean", "edit", "immediateClean" }, { "BaseHint", "doEnd" }, { "BaseDateFormat", "edit" },
			{ "BaseOpLog", "clearData", "export" } };

	@Override
	public List<Object> getInitDBData() {
		List<Object> data = new ArrayList<Object>();
		AuthSystem system = new AuthSystem();
		system.setCode("base");
		system.setName("${base_name}");
		data.add(system);
		// Keyed by operation code so a shared code yields a single operate; for example edit
		// appears under six resources and ends up with all six in its resource set.
		Map<String, AuthOperate> operates = new LinkedHashMap<String, AuthOperate>();
		for (String[] codes : RESOURCES) {
			AuthResource resource = new AuthResource();
			resource.setCode(codes[0]);
			resource.setName("${base_resource_" + codes[0] + "}");
			resource.setAuthSystem(system);
			data.add(resource);
			for (int i = 1; i < codes.length; i++) {
				AuthOperate operate = operates.get(codes[i]);
				if (operate == null) {
					operate = new AuthOperate();
					operate.setCode(codes[i]);
					operate.setName("${base_operate_" + codes[i] + "}");
					operates.put(codes[i], operate);
				}
				operate.getAuthResourceSet().add(resource);
			}
		}
		data.addAll(operates.values());
		return data;
	}

	@Override
	public int getInitOrder() {
		return 45;
	}
}
