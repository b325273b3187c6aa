// Stand-in for the chart library's JSON helper: serialises values with Gson (no HTML escaping,
// nulls kept).
package com.zk.echarts.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public final class EchartsGsonUtil {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private EchartsGsonUtil() {
    }

    /** JSON text of the value, for example {"a":"b"} for a map with one entry; "null" for null. */
    public static String format(Object value) {
        return GSON.toJson(value);
    }
}
