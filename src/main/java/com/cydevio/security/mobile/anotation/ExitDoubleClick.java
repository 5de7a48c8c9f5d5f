/*
 * Marker annotation without members, kept at runtime for reflective lookup.
 */
package com.cydevio.security.mobile.anotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ExitDoubleClick {
}
