package me.welretor.events;

import de.greenrobot.event.EventBus;

/**
 * An event posted when the asset proxy setting is toggled.
 */
public class ProxySettingChangeEvent {

    public final boolean areAssetsProxied;

    public ProxySettingChangeEvent(boolean areAssetsProxied) {
        this.areAssetsProxied = areAssetsProxied;
    }

    /**
     * Posts on the default EventBus, so only subscribers registered on that bus receive the new
     * setting.
     */
    public static void post(boolean areAssetsProxied) {
        EventBus.getDefault().post(new ProxySettingChangeEvent(areAssetsProxied));
    }
}
