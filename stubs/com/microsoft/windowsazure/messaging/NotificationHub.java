// Stand-in for the Azure Notification Hubs client (not served): registers a device's push handle
// with a hub, the registration id naming the hub and the handle.
package com.microsoft.windowsazure.messaging;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class NotificationHub {
    private final String hubPath;

    public NotificationHub(String hubPath, String connectionString, Context context) {
        this.hubPath = hubPath;
    }

    public Registration register(String pnsHandle, String... tags) throws Exception {
        String key = hubPath + "/" + pnsHandle + "/" + String.join(",", tags);
        return new Registration(UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString());
    }
}
