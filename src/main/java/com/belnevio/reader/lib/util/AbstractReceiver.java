/*
 * Wraps a BroadcastReceiver so subclasses get the intent's action as a separate argument, and
 * registers or unregisters it with the in-process LocalBroadcastManager of the context given at
 * construction.
 */
package com.belnevio.reader.lib.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Receives the reader's local broadcasts (theme and page-turn mode changes) for the actions it is
 * registered with, and hands each one over with its action.
 */
public abstract class AbstractReceiver extends BroadcastReceiver {
    private final Context context;

    public AbstractReceiver(Context context) {
        this.context = context;
    }

    public abstract void onReceive(Context context, Intent intent, String action);

    @Override
    public void onReceive(Context context, Intent intent) {
        onReceive(context, intent, intent.getAction());
    }

    public void register(String... actions) {
        // Each call builds a new filter from all the given actions; calling it with none gives a
        // filter that matches no action.
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
    }

    public void unregister() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }
}
