/*
 * Runtime-retained field annotation that carries a view id (default -1), an onClick flag (default
 * false) and a visiable flag (default true).
 */
package com.vellezo.happytao.utils.annotate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectView {
    int id() default -1;

    boolean onClick() default false;

    boolean visiable() default true;
}
