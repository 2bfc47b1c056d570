/*
 * Static pass-through helpers: one builds a NotificationChannel from an id, a name and an
 * importance, and the other attaches a scroll-change listener to an ObservableWebView.
 */
package com.talmetia.vachnamrut;

import android.app.NotificationChannel;
import android.view.View;

public final class ApiCompat {

    public static NotificationChannel createNotificationChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    public static void setOnScrollChangeListener(ObservableWebView webview, View.OnScrollChangeListener onScrollChangeListener) {
        webview.setOnScrollChangeListener(onScrollChangeListener);
    }
}
