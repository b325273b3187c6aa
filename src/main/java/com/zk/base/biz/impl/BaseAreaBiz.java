/*
 * Builds the area tree and saves or deletes areas, telling the area inner-invoke bean about each
 * change. getAreaTree sorts the root areas by id, then buildNode walks each area's child list
 * recursively; one visited set is shared across the whole tree so an area appears only once. edit
 * and deleteAreaByIds look up the inner-invoke bean from the application context on every call and
 * pass it a BaseAreaBean copy of the area. Deletion notifies for each id first, then removes all
 * ids in one DAO call.
 */
package com.zk.base.biz.impl;

import com.zk.auth.entity.AuthUser;
import com.zk.base.biz.IBaseAreaBiz;
import com.zk.base.dao.IBaseAreaDao;
import com.zk.base.entity.BaseArea;
import com.zk.base.innerinvoke.BaseAreaInnerInvokeAbstract;
import com.zk.base.innerinvoke.bean.BaseAreaBean;
import com.zk.common.aop.annotation.SameSuperClassAnnotation;
import com.zk.common.bean.TreeBean;
import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.PageUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.aop.support.AopUtils;
import org.springframework.stereotype.Service;

/**
 * 区域业务: 区域树, 以及修改/删除时通知区域内部调用接口
 */
@Service
public class BaseAreaBiz extends BaseBiz<BaseArea, IBaseAreaDao> implements IBaseAreaBiz {

	private static Logger logger = Logger.getLogger(BaseAreaBiz.class);

	/** 树的根节点id */
	private static final String TREE_ROOT_ID = "0";

	/** 同级区域按id排列 */
	private static final Comparator<BaseArea> AREA_ORDER = new Comparator<BaseArea>() {
		@Override
		public int compare(BaseArea a1, BaseArea a2) {
			// An area with a null id sorts after every saved area; for example, ids 3, null and 1
			// end up in the order 1, 3, null.
			Integer id1 = a1.getId() == null ? Integer.MAX_VALUE : a1.getId();
			Integer id2 = a2.getId() == null ? Integer.MAX_VALUE : a2.getId();
			return id1.compareTo(id2);
		}
	};

	/**
	 * 本模块没有按用户划分的区域权限, 所以每个用户看到的都是全部区域.
	 */
	@Override
	public TreeBean getAreaTree(AuthUser user) {
		TreeBean root = new TreeBean();
		root.setId(TREE_ROOT_ID);
		// The DAO result is copied so that sorting never reorders the collection the DAO returned.
		List<BaseArea> rootAreas = new ArrayList<BaseArea>(dao.findRootArea());
		Collections.sort(rootAreas, AREA_ORDER);
		List<TreeBean> items = new ArrayList<TreeBean>();
		// One set serves the whole tree, so an area reached twice, whether under two parents or
		// through a cycle, is kept only at the first place it is met.
		Set<Integer> visited = new HashSet<Integer>();
		for (BaseArea area : rootAreas) {
			TreeBean node = buildNode(area, visited);
			if (node != null) {
				// 根区域默认展开
				node.setOpen("1");
				items.add(node);
			}
		}
		root.setItem(items);
		return root;
	}

	/**
	 * 区域及其下级区域的树节点; visited防止错误数据形成环时无限递归
	 */
	private TreeBean buildNode(BaseArea area, Set<Integer> visited) {
		// A null id is never recorded in the set, so such areas are always built; a repeated id
		// returns null, and the parent then leaves that node out.
		if (area.getId() != null && !visited.add(area.getId())) {
			return null;
		}
		TreeBean node = new TreeBean();
		node.setId(String.valueOf(area.getId()));
		node.setText(PageUtil.i18n(area.getName()));
		// The children are copied before sorting so the entity's own collection keeps its order; a
		// null child list counts as having no children.
		List<BaseArea> children = area.getChildAreaList() == null ? new ArrayList<BaseArea>()
				: new ArrayList<BaseArea>(area.getChildAreaList());
		if (!children.isEmpty()) {
			Collections.sort(children, AREA_ORDER);
			List<TreeBean> items = new ArrayList<TreeBean>();
			for (BaseArea child : children) {
				TreeBean childNode = buildNode(child, visited);
				if (childNode != null) {
					items.add(childNode);
				}
			}
			node.setItem(items);
		}
		return node;
	}

	/**
	 * 保存(新增或修改)区域, 然后把保存后的区域交给区域内部调用接口
	 */
	@Override
	public void edit(BaseArea area) {
		// A parent object without an id is cleared, so the area is saved as a root area instead of
		// referring to a parent row that has no id.
		if (area.getParentArea() != null && area.getParentArea().getId() == null) {
			area.setParentArea(null);
		}
		dao.save(area);
		// The inner-invoke bean is told only after the save call has returned.
		BaseAreaInnerInvokeAbstract innerInvoke = getInnerInvoke();
		if (innerInvoke != null) {
			innerInvoke.edit(toBean(area));
		}
	}

	/**
	 * 先逐个通知区域内部调用接口, 再一次删除; 仍有下级区域或被引用的区域删除时抛出数据完整性异常
	 */
	@Override
	public void deleteAreaByIds(Integer[] ids) {
		if (ids == null || ids.length == 0) {
			return;
		}
		// The bean is looked up once before the loop; when there is none, the areas are still
		// deleted, just with no one notified.
		BaseAreaInnerInvokeAbstract innerInvoke = getInnerInvoke();
		for (Integer id : ids) {
			BaseArea area = dao.get(id);
			// Ids that match no row are skipped for notification but are still passed to the bulk
			// delete below.
			if (area != null && innerInvoke != null) {
				innerInvoke.del(toBean(area));
			}
		}
		dao.deleteAreaByIds(ids);
	}

	private BaseAreaBean toBean(BaseArea area) {
		// A root area gives a null parentId in the bean.
		Integer parentId = area.getParentArea() == null ? null : area.getParentArea().getId();
		return new BaseAreaBean(area.getId(), area.getCode(), area.getName(), area.getRemark(), parentId);
	}

	/**
	 * 区域内部调用接口的实现: 外部程序的实现优先, 没有时用带SameSuperClassAnnotation的默认实现
	 */
	private BaseAreaInnerInvokeAbstract getInnerInvoke() {
		// Without an application context there is nothing to look up, so no one is notified.
		if (ApplicationContextUtil.getContext() == null) {
			return null;
		}
		Map<String, BaseAreaInnerInvokeAbstract> beans = ApplicationContextUtil.getContext()
				.getBeansOfType(BaseAreaInnerInvokeAbstract.class);
		BaseAreaInnerInvokeAbstract defaultInvoke = null;
		for (BaseAreaInnerInvokeAbstract bean : beans.values()) {
			// AopUtils.getTargetClass looks past Spring proxies so the annotation on the real
			// class is seen. The first bean without the annotation is returned at once; annotated
			// beans are only a fallback, and when there are several, the last one iterated is
			// kept.
			if (AopUtils.getTargetClass(bean).isAnnotationPresent(SameSuperClassAnnotation.class)) {
				defaultInvoke = bean;
			} else {
				return bean;
			}
		}
		if (defaultInvoke == null) {
			logger.warn("no BaseAreaInnerInvokeAbstract bean found");
		}
		return defaultInvoke;
	}
}
