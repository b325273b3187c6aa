/*
 * Only item has a getter, which lets code reach a node's child list after setting it. The other
 * four properties are write-only from Java and surface only through the JSON.
 */
package com.zk.common.bean;

import java.util.List;
import java.util.Map;

/**
 * 树节点, 以GsonUtil.toJson输出为前台树控件的JSON:
 * {id, text, item:[子节点...], open, userdata:[{name, content}]};
 * 根节点一般只有id(如"0")和item, 为null的属性不输出
 */
public class TreeBean {

	private String id;

	private String text;

	/** 子节点 */
	private List<TreeBean> item;

	/** "1"为展开 */
	private String open;

	/** 附加数据, 每项为{name, content} */
	private List<Map<String, String>> userdata;

	public void setId(String id) {
		this.id = id;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Null until setItem is called.
	 */
	public List<TreeBean> getItem() {
		return item;
	}

	public void setItem(List<TreeBean> item) {
		this.item = item;
	}

	public void setOpen(String open) {
		this.open = open;
	}

	public void setUserdata(List<Map<String, String>> userdata) {
		this.userdata = userdata;
	}
}
