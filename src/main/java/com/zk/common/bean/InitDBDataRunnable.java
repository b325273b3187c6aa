/*
 * Contract for modules that supply seed entities along with a relative ordering value.
 */
package com.zk.common.bean;

import java.util.List;

/**
 * 数据库尚未初始化时, 按getInitOrder顺序保存其返回的实体
 */
public interface InitDBDataRunnable {
	List<?> getInitDBData();

	int getInitOrder();
}
