// Stand-in for Google Cloud Messaging: registration hands back a new random id; no messages
// arrive.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging();
    }

    public String register(String... senderIds) throws IOException {
        return UUID.randomUUID().toString();
    }
}
