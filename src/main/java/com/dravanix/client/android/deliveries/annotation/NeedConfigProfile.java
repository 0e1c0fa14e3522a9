/*
 * Marker annotation for types with no members, kept at runtime so reflection can read it.
 */
package com.dravanix.client.android.deliveries.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface NeedConfigProfile {
}
