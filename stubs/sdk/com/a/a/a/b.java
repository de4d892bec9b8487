/*
 * Stand-in for the outside channel reader (not served by any registry): the channel data it found.
 */
package com.a.a.a;

import java.util.Map;

public class b {
    private final Map<String, String> values;

    b(Map<String, String> values) {
        this.values = values;
    }

    public Map<String, String> a() {
        return values;
    }
}
