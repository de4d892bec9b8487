/*
 * Looks up layout and view ids by resource name; both methods pass the context and name through to
 * CheckUtils.
 */
package com.EldaLio.resource;

import android.content.Context;

import com.melrolor.sdk.util.CheckUtils;

public final class ResourceUtil {
    private ResourceUtil() {
    }

    public static int getLayoutId(Context context, String name) {
        return CheckUtils.getLayoutId(context, name);
    }

    public static int getId(Context context, String name) {
        return CheckUtils.getId(context, name);
    }
}
