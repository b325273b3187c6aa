/*
 * Serves area management requests: saving an area under a license cap on the area count, deleting
 * areas, checking that a chosen parent does not lie inside the edited area's own subtree, and
 * returning areas as a flat JSON list or as a tree for the current user. The handlers write their
 * result to the response and return null, so no result view is chosen. The isItselfOrChild flag is
 * shared between isItself and the recursive isChild, and isChild can only set it to false.
 */
package com.zk.base.web;

import com.zk.auth.entity.AuthUser;
import com.zk.base.biz.IBaseAreaBiz;
import com.zk.base.entity.BaseArea;
import com.zk.common.aop.annotation.LogDB;
import com.zk.common.aop.annotation.LogDBItem;
import com.zk.common.aop.annotation.LogRequest;
import com.zk.common.auth.IAuthInfo;
import com.zk.common.bean.TreeBean;
import com.zk.common.exception.ZKBusinessException;
import com.zk.common.guard.LicenseUtil;
import com.zk.common.guard.license.bean.Module;
import com.zk.common.guard.license.bean.ModuleBean;
import com.zk.common.util.GsonUtil;
import com.zk.common.web.CrudAction;

import java.util.List;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class BaseAreaAction extends CrudAction<BaseArea, IBaseAreaBiz> {

	// 标识parentArea是否是当前area或者当前area的子area，默认常量为true
	private boolean isItselfOrChild = true;

	@Override
	@LogRequest(requestParams = "entity.name")
	public String edit() {
		// A parent that is missing or has no id is cleared to null rather than kept as an empty
		// reference.
		if (entity.getParentArea() == null || entity.getParentArea().getId() == null) {
			entity.setParentArea(null);
		}
		// 来自于区域管理 区域信息条数权限控制
		// 获取系统当前区域信息个数
		String hql = "select count(id) from BaseArea";
		// ct counts the areas already stored before this save. With a cap of 10, a ct of 10 still
		// passes and a ct of 11 throws, because only ct > count fails.
		Integer ct = biz.countByHql(hql);

		// 判断是否合法
		Boolean isPass = true;

		int count = 0;
		// A valid, unexpired license supplies the cap for the area module. Otherwise the trial cap
		// for the same module applies.
		ModuleBean moduleBean = LicenseUtil.getLicenseContext().getLicenseModule("systemarea");
		if (moduleBean.licenseAvaiable()) { // 判断是否licensed，并在有效期
			count = LicenseUtil.getLicenseContext().getControlCount(Module.MODULE_SYSTEM_AREA);
		} else {
			// 试用情况
			count = LicenseUtil.getTrialControlCount("systemarea");
		}
		if (ct > count) {
			isPass = false;
		}
		// 如果不合法
		if (!isPass) {
			throw new ZKBusinessException("${base_areaService_setArea11}");
		}

		biz.edit(entity);
		writerRetResult(retStr, msgStr);

		return null;

	}

	@Override
	@LogDB(items = { @LogDBItem(entityClass = "{entityClass}", entityFields = "name") })
	public String del() {
		try {
			// A DataIntegrityViolationException becomes a business message for an area that is
			// still in use. Any other exception keeps its message in msgStr and is rethrown
			// unchanged.
			biz.deleteAreaByIds(idsArr);
		} catch (Exception e) {
			// 当前选择的区域被用户使用时
			if (e instanceof DataIntegrityViolationException) {
				throw new ZKBusinessException("${base_areaService_deleteArea02}", e);
			}
			msgStr = e.getMessage();
			throw e;
		}

		writerRetResult(retStr, msgStr);

		return null;
	}

	/**
	 * Writes to the response whether the submitted parent may be used for area id, which requires
	 * entity.getParentArea() whenever id is set. A top-level parent that differs from id is
	 * accepted at once. Otherwise isChild walks the subtree rooted at id, and finding the parent
	 * there, id included, gives false. Without an id, the default true is written.
	 */
	public void isItself() {
		if (id != null) {
			BaseArea parentArea = biz.get(entity.getParentArea().getId());
			if (parentArea.getParentArea() == null && !parentArea.getId().equals(id)) {
				isItselfOrChild = true;
			} else {
				isChild(id);
			}

		}
		writerRetResult(isItselfOrChild);

	}

	/**
	 * Walks depth-first over every descendant of the given area, comparing each area's id with the
	 * submitted parent id. The flag only moves to false, so a single hit anywhere in the subtree
	 * decides the result.
	 */
	private boolean isChild(int id) {
		BaseArea area = biz.get(id);
		List<BaseArea> childAreas = area.getChildAreaList();
		if (childAreas.size() != 0) {
			for (BaseArea area1 : childAreas) {
				isChild(area1.getId());
			}
		}
		if (entity.getParentArea().getId().equals(area.getId())) {
			isItselfOrChild = false;
		}
		return isItselfOrChild;
	}

	@SuppressWarnings("deprecation")
	public void getAllJsonData() {

		try {
			List<BaseArea> areaList = biz.getAll();
			// The encoding is set before printWriter writes the array. Each element carries id,
			// areaCode and areaName.
			response.setCharacterEncoding("UTF-8");

			JSONArray jsonArray = new JSONArray();
			for (BaseArea tempArea : areaList) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("id", tempArea.getId());
				jsonObject.put("areaCode", tempArea.getCode());
				jsonObject.put("areaName", tempArea.getName());
				jsonArray.put(jsonObject);
			}
			printWriter(jsonArray);
		} catch (Exception e) {
			throw new ZKBusinessException(e);
		}
	}

	/** IOC */
	@Autowired
	private IAuthInfo authInfo;

	public void getAreaTreeJson() {
		// biz builds the tree from the current user, and Gson serializes it straight into the
		// response.
		AuthUser user = authInfo.getCurrentUser();
		TreeBean tree = biz.getAreaTree(user);
		printWriter(GsonUtil.toJson(tree));
	}

}
