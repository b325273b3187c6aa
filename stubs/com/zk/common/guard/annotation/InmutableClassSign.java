// Stand-in for the maker's licence-guard class marker annotation. It carries no data and no
// behaviour; it only marks a class (SysMenuDirective) as one the guard treats as fixed.
package com.zk.common.guard.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface InmutableClassSign {
}
