package com.zk.base.innerinvoke.bean;

import java.io.Serializable;

/**
 * 地域信息, a plain copy of a BaseArea handed to BaseAreaInnerInvokeAbstract on edit and delete,
 * so outside programs see no Hibernate entity.
 */
public class BaseAreaBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;

	private String code;

	private String name;

	private String remark;

	/** 上级区域id, null for a root area */
	private Integer parentAreaId;

	/**
	 * The bean has no setters, so the copy keeps the values it had when built, whatever later
	 * happens to the area.
	 */
	public BaseAreaBean(Integer id, String code, String name, String remark, Integer parentAreaId) {
		this.id = id;
		this.code = code;
		this.name = name;
		this.remark = remark;
		this.parentAreaId = parentAreaId;
	}

	public Integer getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getRemark() {
		return remark;
	}

	public Integer getParentAreaId() {
		return parentAreaId;
	}

}
