package com.zk.base.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据清理配置项, not persisted: one <bean> of modifyConf/scheduling-*.xml, built by
 * BaseDataCleanInit. Each <property> other than keptMonthValues is set by name through the
 * setter of the field of that name, so those fields must be Strings.
 */
public class BaseXmlDataClean implements Serializable {

	private static final long serialVersionUID = 1L;

	/** bean id, also the name of its job and trigger */
	private String id;

	/** scheduling xml file name */
	private String xmlFilePath;

	/** 模块, the file name between "scheduling-" and the first dot */
	private String module;

	/** 同一文件内排序, larger first */
	private int orderNumber;

	/** false puts the item in the hidden map */
	private boolean display;

	/** keptMonthValues: choices of the kept-month select */
	private List<String> selectKeptMonthList = new ArrayList<String>();

	/** 数据保留月数 */
	private String keptMonth;

	/** 执行时间 */
	private String time;

	/** 显示名, an i18n key */
	private String text;

	/** 立即清理提示, an i18n key */
	private String immeCleanTip;

	/** 表名 for a table clean (contains "_"), or tomcat / dbbackup for a file clean */
	private String name;

	/** 时间列 of the table clean */
	private String columnName;

	/** text resolved for the page */
	private String textI18N;

	/** immeCleanTip resolved for the page */
	private String immeCleanTipI18N;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getXmlFilePath() {
		return xmlFilePath;
	}

	public void setXmlFilePath(String xmlFilePath) {
		this.xmlFilePath = xmlFilePath;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	/**
	 * Items are sorted by this value within one file, larger first. An item left at the default 0
	 * sorts after any positive value.
	 */
	public int getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(int orderNumber) {
		this.orderNumber = orderNumber;
	}

	/**
	 * display is a primitive, so an item that never sets it stays false and lands in the hidden
	 * map.
	 */
	public boolean isDisplay() {
		return display;
	}

	public void setDisplay(boolean display) {
		this.display = display;
	}

	/**
	 * The list starts empty, not null. Callers may add choices straight to the returned list,
	 * which is the item's own list.
	 */
	public List<String> getSelectKeptMonthList() {
		return selectKeptMonthList;
	}

	/**
	 * The given list is kept as is, not copied, so later changes to it show up in this item.
	 */
	public void setSelectKeptMonthList(List<String> selectKeptMonthList) {
		this.selectKeptMonthList = selectKeptMonthList;
	}

	/**
	 * Kept as text as read from the xml. Parse it before using it as a number of months.
	 */
	public String getKeptMonth() {
		return keptMonth;
	}

	public void setKeptMonth(String keptMonth) {
		this.keptMonth = keptMonth;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getImmeCleanTip() {
		return immeCleanTip;
	}

	public void setImmeCleanTip(String immeCleanTip) {
		this.immeCleanTip = immeCleanTip;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getTextI18N() {
		return textI18N;
	}

	public void setTextI18N(String textI18N) {
		this.textI18N = textI18N;
	}

	public String getImmeCleanTipI18N() {
		return immeCleanTipI18N;
	}

	public void setImmeCleanTipI18N(String immeCleanTipI18N) {
		this.immeCleanTipI18N = immeCleanTipI18N;
	}

}
