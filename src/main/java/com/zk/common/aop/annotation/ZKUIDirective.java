/*
 * Runtime type annotation carrying an optional registration name, empty by default, so it can be
 * read by reflection.
 */
package com.zk.common.aop.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * FreeMarker指令, 以value(为空时为类名)注册到所有视图
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ZKUIDirective {
	String value() default "";
}
