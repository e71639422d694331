// Stand-in for Google Cloud Messaging's InstanceID (not served by a registry): the members the app calls.
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
    private final Context context;

    private InstanceID(Context context) {
        this.context = context;
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    /** A token that stays the same for this app and sender. */
    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        String key = context.getPackageName() + "/" + authorizedEntity + "/" + scope;
        return UUID.nameUUIDFromBytes(key.getBytes("UTF-8")).toString();
    }
}
