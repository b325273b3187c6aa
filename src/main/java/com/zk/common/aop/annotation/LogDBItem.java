/*
 * Method annotation naming an entity class, the fields to record, and the request parameter that
 * holds the ids, which defaults to ids.
 */
package com.zk.common.aop.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 操作日志: 内容取自实体(按请求中的id)的字段; entityClass可写作{属性名}
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface LogDBItem {
	String entityClass();

	String[] entityFields();

	/** 请求中id列表参数的名称 */
	String idsNameInReq() default "ids";
}
