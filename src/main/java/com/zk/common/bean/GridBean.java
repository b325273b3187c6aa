/*
 * Plain mutable bean with a getter and setter for each of its seven string properties and no logic
 * of its own. Every value, width included, is kept as text exactly as set, and unset properties
 * stay null.
 */
package com.zk.common.bean;

/**
 * 表格列的配置(id、标题、宽度、单元格类型、排序方式、对齐), 序列化为JSON交给前台表格
 */
public class GridBean {

	private String id;

	private String label;

	/** 像素宽度, "*"表示占满剩余宽度 */
	private String width;

	/** 单元格类型, 如ro(只读) */
	private String type;

	/** 排序方式, na为不排序 */
	private String sort;

	private String align;

	private String valign;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public String getAlign() {
		return align;
	}

	public void setAlign(String align) {
		this.align = align;
	}

	public String getValign() {
		return valign;
	}

	public void setValign(String valign) {
		this.valign = valign;
	}
}
