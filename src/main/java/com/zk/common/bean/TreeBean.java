package com.zk.common.bean;

import java.util.List;
import java.util.Map;

/**
 * 树节点, 以GsonUtil.toJson输出为前台树控件的JSON:
 * {id, text, item:[子节点...], open, child, checked, im0/im1/im2, userdata:[{name, content}]};
 * 根节点一般只有id(如"0")和item, 为null的属性不输出
 */
public class TreeBean {

	private String id;

	private String text;

	/** 子节点 */
	private List<TreeBean> item;

	/** "1"为展开 */
	private String open;

	/** "1"表示有子节点(动态加载时用) */
	private String child;

	/** "1"为勾选 */
	private String checked;

	/** 叶子、展开、收起时的图标 */
	private String im0;

	private String im1;

	private String im2;

	/** 附加数据, 每项为{name, content} */
	private List<Map<String, String>> userdata;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public List<TreeBean> getItem() {
		return item;
	}

	public void setItem(List<TreeBean> item) {
		this.item = item;
	}

	public String getOpen() {
		return open;
	}

	public void setOpen(String open) {
		this.open = open;
	}

	public String getChild() {
		return child;
	}

	public void setChild(String child) {
		this.child = child;
	}

	public String getChecked() {
		return checked;
	}

	public void setChecked(String checked) {
		this.checked = checked;
	}

	public String getIm0() {
		return im0;
	}

	public void setIm0(String im0) {
		this.im0 = im0;
	}

	public String getIm1() {
		return im1;
	}

	public void setIm1(String im1) {
		this.im1 = im1;
	}

	public String getIm2() {
		return im2;
	}

	public void setIm2(String im2) {
		this.im2 = im2;
	}

	public List<Map<String, String>> getUserdata() {
		return userdata;
	}

	public void setUserdata(List<Map<String, String>> userdata) {
		this.userdata = userdata;
	}
}
