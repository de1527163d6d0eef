/*
 * Turns five power and battery broadcasts into calls on one PowerStateListener. registerListener
 * stores the listener and registers this receiver at runtime on the given context.
 * unregisterListener undoes both, and onReceive drops broadcasts once the listener is cleared.
 * Registration and unregistration happen on the context passed to the constructor.
 */
package com.melrivel.wallpager.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 电源状态监听：接通/断开电源、电量变化、电量低/恢复，动态注册
 */
public class PowerStateReceiver extends BroadcastReceiver {
    private final Context context;
    private PowerStateListener listener;

    public interface PowerStateListener {
        void onStatePowerConnected();

        void onStatePowerDisconnected();

        void onStateChanged();

        void onStateLow();

        void onStateOkay();
    }

    public PowerStateReceiver(Context context) {
        this.context = context;
    }

    public void registerListener(PowerStateListener listener) {
        this.listener = listener;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        // Battery-changed is a sticky broadcast, so registering delivers the current state to
        // onReceive right away, and onStateChanged fires at once.
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_BATTERY_LOW);
        filter.addAction(Intent.ACTION_BATTERY_OKAY);
        context.registerReceiver(this, filter);
    }

    public void unregisterListener() {
        // The listener doubles as the registered flag, so a second unregister call does nothing
        // instead of throwing.
        if (listener != null) {
            context.unregisterReceiver(this);
            listener = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null action or a missing listener makes the broadcast a no-op; an unlisted action
        // falls through the switch.
        if (listener == null || intent.getAction() == null) {
            return;
        }
        switch (intent.getAction()) {
            case Intent.ACTION_POWER_CONNECTED:
                listener.onStatePowerConnected();
                break;
            case Intent.ACTION_POWER_DISCONNECTED:
                listener.onStatePowerDisconnected();
                break;
            case Intent.ACTION_BATTERY_CHANGED:
                listener.onStateChanged();
                break;
            case Intent.ACTION_BATTERY_LOW:
                listener.onStateLow();
                break;
            case Intent.ACTION_BATTERY_OKAY:
                listener.onStateOkay();
                break;
        }
    }
}
