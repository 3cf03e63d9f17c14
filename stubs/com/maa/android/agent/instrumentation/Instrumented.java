// Stand-in for the network-monitoring agent's class marker (com.maa.android.agent.instrumentation): not installed here; marks nothing at run time.
package com.maa.android.agent.instrumentation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class whose network and web-view calls go through the instrumentation.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface Instrumented {
}
