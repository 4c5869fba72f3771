/*
 * Runtime-retained field annotation carrying a view id and whether a click should be registered,
 * kept at runtime so reflection can read it.
 */
package com.telbenix.wec.request.kjFrame;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
* @decription view注入注解
* -------------------------------------------------------------------------
*/
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface BindView {
	public int id();

	public boolean click() default false;
}
