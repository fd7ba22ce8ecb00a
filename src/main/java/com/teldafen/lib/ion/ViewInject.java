/*
 * Field-level counterpart of ContentView: one int per annotated field, readable through reflection
 * at runtime.
 */
package com.teldafen.lib.ion;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

// 标记所有需要注入的属性
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
    int value();
}
