package com.zk.base.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

/**
 * 区域, areas form a tree through parentArea.
 * Mapped on the getters, so a lazy proxy answers getId() without a session.
 */
@Entity
@Table(name = "base_area")
public class BaseArea implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;

	private String code;

	private String name;

	private String remark;

	private BaseArea parentArea;

	// transient: kept out of JSON rows and example queries; Hibernate maps it through the getter
	private transient List<BaseArea> childAreaList = new ArrayList<BaseArea>();

	public BaseArea() {
	}

	/**
	 * The id stays null until the identity column assigns it on insert. The parent stays null and
	 * the child list empty.
	 */
	public BaseArea(String code, String name, String remark) {
		this.code = code;
		this.name = name;
		this.remark = remark;
	}

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id")
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	@Column(name = "code", length = 50)
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	@Column(name = "name", length = 100)
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Column(name = "remark")
	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * The parent is itself an area with an eager parent and eager children, so loading one area
	 * can pull in much of the tree.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "parent_id")
	public BaseArea getParentArea() {
		return parentArea;
	}

	public void setParentArea(BaseArea parentArea) {
		this.parentArea = parentArea;
	}

	// Eager: BaseAreaAction walks the children after the biz call has returned.
	@OneToMany(mappedBy = "parentArea", fetch = FetchType.EAGER)
	@Fetch(FetchMode.SUBSELECT)
	public List<BaseArea> getChildAreaList() {
		return childAreaList;
	}

	/**
	 * mappedBy makes this the inverse side. Adding an area to this list does not write parent_id;
	 * only setParentArea on the child is stored.
	 */
	public void setChildAreaList(List<BaseArea> childAreaList) {
		this.childAreaList = childAreaList;
	}

}
