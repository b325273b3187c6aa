/*
 * Deprecated runtime-retained annotation for types and methods holding one string;
 * BaseAnnotationParseUtil.parseMethod copies a non-empty value into its "req" key.
 */
package com.zk.base.util;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于保存删除切面所需的method值---已经废除
 * 
 */
@Documented
@Target({ ElementType.TYPE, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
@Deprecated
public @interface BaseAnnotationReq {
	@Deprecated
	String value();
}
