/*
 * Method annotation grouping several LogDBItem entries, each naming an entity, its fields and an
 * id parameter.
 */
package com.zk.common.aop.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 操作日志: 内容取自数据库中多种实体的字段
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface LogDB {
	LogDBItem[] items();
}
