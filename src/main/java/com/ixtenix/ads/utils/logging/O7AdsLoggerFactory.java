/*
 * Builds loggers; for a class the tag is its simple name, e.g. O7Banners.
 */
package com.ixtenix.ads.utils.logging;

public class O7AdsLoggerFactory {

    public static O7AdsLogger getO7AdsLogger(String name) {
        return new O7AdsLogger(name);
    }

    public static O7AdsLogger getO7AdsLogger(Class<?> clazz) {
        return getO7AdsLogger(clazz.getSimpleName());
    }
}
