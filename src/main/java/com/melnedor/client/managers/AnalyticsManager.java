/*
 * The client's own analytics type: constructing it runs AnalyticsMainManager's no-argument
 * constructor and adds nothing else.
 */
package com.melnedor.client.managers;

import android.content.Context;

import com.melnedor.liblib.managers.AnalyticsMainManager;

/**
 * Analytics of the client app. Screens and events are recorded by AnalyticsMainManager; there is
 * no client-specific tracker.
 */
public class AnalyticsManager extends AnalyticsMainManager {

    public AnalyticsManager(Context context) {
        super();
    }
}
