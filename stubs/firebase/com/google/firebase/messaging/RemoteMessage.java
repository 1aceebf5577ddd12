/*
 * Stand-in for Firebase's RemoteMessage (stubs/): a push message read from an Intent's extras,
 * where gcm.notification.title and gcm.notification.body make the notification and every other
 * string extra is data.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    public RemoteMessage(Bundle extras) {
        Bundle bundle = extras == null ? new Bundle() : extras;
        String title = bundle.getString("gcm.notification.title");
        String body = bundle.getString("gcm.notification.body");
        notification = title == null && body == null ? null : new Notification(title, body);
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Only gcm.notification. keys are kept out of data here, while Firebase also keeps out
            // reserved keys such as from and collapse_key.
            if (!key.startsWith("gcm.notification.") && value instanceof String) data.put(key, (String) value);
        }
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
