/*
 * Holds paging and sorting parameters bound from pager.* request fields, defaulting to page 1 of
 * 20 rows in ascending order with no sort column. connectHql collects extra query text for the
 * query built from these values.
 */
package com.zk.common.web;

/**
 * 列表分页与排序参数(请求参数pager.*), connectHql为追加的查询条件
 */
public class Pager {

	private int pageIndex = 1;

	private int pageSize = 20;

	private String orderBy = "";

	private String orderType = "asc";

	private String connectHql = "";

	public void putConnectHql(String hql) {
		// Appends with no separator, so each caller must supply its own leading space or keyword,
		// and repeated calls add up.
		connectHql += hql;
	}

	public String getConnectHql() {
		return connectHql;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public String getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}
}
