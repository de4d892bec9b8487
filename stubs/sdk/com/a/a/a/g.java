/*
 * Stand-in for the outside channel reader (not served by any registry). It reads the channel that
 * a repackaged app carries in its own asset file gzyx_channel.properties (keys game_id_value,
 * channel_id_value, sign_key_value), and gives null when the app has none.
 */
package com.a.a.a;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public final class g {

    private g() {
    }

    public static b a(Context context) {
        try (InputStream in = context.getAssets().open("gzyx_channel.properties")) {
            Properties properties = new Properties();
            properties.load(in);
            Map<String, String> values = new HashMap<>();
            for (String key : properties.stringPropertyNames()) {
                values.put(key, properties.getProperty(key).trim());
            }
            return new b(values);
        } catch (IOException e) {
            return null;
        }
    }
}
