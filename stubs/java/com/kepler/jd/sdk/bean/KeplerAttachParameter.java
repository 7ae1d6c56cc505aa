/*
 * Stand-in for the JD Kepler SDK (com.kepler.jd), not served by Maven Central: extra parameters
 * attached to a JD page (none are set by the project).
 */
package com.kepler.jd.sdk.bean;

import java.util.HashMap;
import java.util.Map;

public class KeplerAttachParameter {

    private final Map<String, String> params = new HashMap<>();

    public void putKeplerAttachParameter(String key, String value) {
        params.put(key, value);
    }

    @Override
    public String toString() {
        return "KeplerAttachParameter" + params;
    }
}
