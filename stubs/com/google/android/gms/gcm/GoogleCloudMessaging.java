// Stand-in for Google Cloud Messaging (not served by a registry): the constant the app reads.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
