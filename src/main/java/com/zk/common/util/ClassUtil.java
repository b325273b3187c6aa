/*
 * Classpath helpers: the location ClassUtil itself was loaded from, and a Spring classpath scan
 * under the com.zk package for classes carrying a given annotation.
 */
package com.zk.common.util;

import java.io.File;
import java.lang.annotation.Annotation;
import java.util.LinkedHashSet;
import java.util.Set;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.util.ClassUtils;

public class ClassUtil {

	/** 编译输出目录(类路径根), 以分隔符结尾 */
	public static String getClassPath() {
		try {
			// Uses the code source location of ClassUtil; any failure, such as a missing code
			// source or a bad URI, is rethrown as IllegalStateException.
			File dir = new File(ClassUtil.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			return dir.getAbsolutePath() + File.separator;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** com.zk下带有该注解的类 */
	public static Set<Class<?>> getTypesAnnotatedWith(Class<? extends Annotation> annotation) {
		// Passing false turns off Spring's default @Component filters, so only the given
		// annotation matches. The scan returns the candidate classes Spring's provider accepts,
		// resolved with this class's loader, in scan order.
		ClassPathScanningCandidateComponentProvider provider = new ClassPathScanningCandidateComponentProvider(false);
		provider.addIncludeFilter(new AnnotationTypeFilter(annotation));
		Set<Class<?>> types = new LinkedHashSet<Class<?>>();
		for (BeanDefinition definition : provider.findCandidateComponents("com.zk")) {
			types.add(ClassUtils.resolveClassName(definition.getBeanClassName(), ClassUtil.class.getClassLoader()));
		}
		return types;
	}
}
