/*
 * Generic base for single-entity CRUD actions. The constructor finds the entity class from the
 * subclass's generic superclass and creates a blank instance for entity.* request parameters to
 * fill. getAll passes that entity and the pager to authPageBiz for a paged JSON grid, while edit
 * and del delegate to the injected biz and then write the ret/msg JSON.
 */
package com.zk.common.web;

import java.lang.reflect.ParameterizedType;

import org.springframework.beans.factory.annotation.Autowired;

import com.zk.common.biz.generic.IBaseBiz;

/**
 * 单实体增删改查的Action基类; entity.*、id、ids由请求参数填入
 */
public class CrudAction<T, Biz extends IBaseBiz<T>> extends BaseAction {

	private static final long serialVersionUID = 1L;

	@Autowired
	protected Biz biz;

	protected Class<T> entityClass;

	protected T entity;

	protected Integer id;

	protected Integer[] idsArr = new Integer[0];

	@SuppressWarnings("unchecked")
	public CrudAction() {
		Class<?> c = getClass();
		// Climbs the hierarchy until a superclass is parameterized with a concrete class as its
		// first type argument, so subclasses that stay generic themselves are skipped.
		while (!(c.getGenericSuperclass() instanceof ParameterizedType)
				|| !(((ParameterizedType) c.getGenericSuperclass()).getActualTypeArguments()[0] instanceof Class)) {
			c = c.getSuperclass();
		}
		entityClass = (Class<T>) ((ParameterizedType) c.getGenericSuperclass()).getActualTypeArguments()[0];
		try {
			// The entity class needs an accessible no-arg constructor; any failure is rethrown as
			// IllegalStateException.
			entity = entityClass.newInstance();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** 按entity的非空属性与pager分页查询, 写回JSON表格数据 */
	public String getAll() {
		authPageBiz.responsePagerData(request, response, pager, entity, null);
		return null;
	}

	public String edit() {
		biz.edit(entity);
		writerRetResult(retStr, msgStr);
		return null;
	}

	public String del() {
		biz.deleteByIds(idsArr);
		writerRetResult(retStr, msgStr);
		return null;
	}

	/** 逗号分隔的id列表 */
	public void setIds(String ids) {
		// Null or blank input gives an empty array; e.g. "3, 5" gives [3, 5], and a non-numeric
		// part throws NumberFormatException.
		String[] parts = ids == null || ids.trim().isEmpty() ? new String[0] : ids.split(",");
		idsArr = new Integer[parts.length];
		for (int i = 0; i < parts.length; i++) {
			idsArr[i] = Integer.valueOf(parts[i].trim());
		}
	}

	public Class<T> getEntityClass() {
		return entityClass;
	}

	public T getEntity() {
		return entity;
	}

	public void setEntity(T entity) {
		this.entity = entity;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}
}
