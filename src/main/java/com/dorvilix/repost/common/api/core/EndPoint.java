/*
 * Runtime-retained annotation giving a service interface's base URL, which ServiceHandler reads by
 * reflection when it builds the client.
 */
package com.dorvilix.repost.common.api.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.TYPE })
public @interface EndPoint {
    String value();
}
