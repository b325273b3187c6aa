/*
 * JPA entity, mapped on its getters to base_middle_data_record, whose rows each hold one
 * middle-data id as a sync marker.
 */
package com.zk.base.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 中间表同步记录, holds the id of the last BaseMiddleData row sent.
 */
@Entity
@Table(name = "base_middle_data_record")
public class BaseMiddleDataRecord implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;

	/** 最后同步的中间数据id */
	private Integer middleDataId;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id")
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * This is a plain Integer column, not a mapped relation, so no foreign key to base_middle_data
	 * is declared.
	 */
	@Column(name = "middle_data_id")
	public Integer getMiddleDataId() {
		return middleDataId;
	}

	public void setMiddleDataId(Integer middleDataId) {
		this.middleDataId = middleDataId;
	}

}
