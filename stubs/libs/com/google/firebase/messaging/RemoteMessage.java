// Stand-in for Firebase's RemoteMessage: a registry serves Firebase's client, but its token and
// push service needs Google's servers, which can't be reached from here. Built from a Bundle: "from" is the sender, every other String extra
// is data.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final String from;
    private final Map<String, String> data = new HashMap<>();

    public RemoteMessage(Bundle extras) {
        from = extras == null ? null : extras.getString("from");
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object v = extras.get(key);
                if (!"from".equals(key) && v instanceof String) data.put(key, (String) v);
            }
        }
    }

    public String getFrom() { return from; }

    public Map<String, String> getData() { return data; }
}
