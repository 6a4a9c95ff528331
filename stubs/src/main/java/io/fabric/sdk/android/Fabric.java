// Stand-in for Fabric, the kit host of Twitter Kit, which cannot be had here: it keeps the kits
// it is handed.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class Fabric {

    private static final Map<Class<? extends Kit>, Kit> KITS = new HashMap<>();

    /**
     * Context is ignored here, unlike Fabric.
     */
    public static synchronized void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            KITS.put(kit.getClass(), kit);
        }
    }

    public static synchronized <T extends Kit> T getKit(Class<T> type) {
        return type.cast(KITS.get(type));
    }
}
