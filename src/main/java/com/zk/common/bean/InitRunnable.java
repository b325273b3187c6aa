/*
 * Single no-argument, no-result hook; implementations do all their work inside init.
 */
package com.zk.common.bean;

/**
 * 启动时(数据初始化之后)执行的初始化
 */
public interface InitRunnable {
	void init();
}
