/*
 * Stand-in for the JD Kepler SDK (com.kepler.jd), not served by Maven Central: settings shared by
 * every page opened through Kepler.
 */
package com.kepler.jd.sdk.bean;

public class KeplerGlobalParameter {

    private static final KeplerGlobalParameter SINGLETON = new KeplerGlobalParameter();

    private String[] goBackIgnoredUrl = new String[0];

    public static KeplerGlobalParameter getSingleton() {
        return SINGLETON;
    }

    /** URLs that Back skips over in the JD page. */
    public void setGoBackIgnoredUrl(String[] urls) {
        this.goBackIgnoredUrl = urls == null ? new String[0] : urls.clone();
    }

    public String[] getGoBackIgnoredUrl() {
        return goBackIgnoredUrl.clone();
    }
}
