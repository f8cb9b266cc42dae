/*
 * Provides an init method whose body is empty, so calling it has no effect.
 */
package com.zaldelio.sdk.utils;

public class ServiceInfo {

    public static void init() {
    }
}
