// Stand-in for Google Play services' InstanceID: GCM's token service can't be reached here.
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.util.UUID;

public class InstanceID {

    private static final String sId = UUID.randomUUID().toString();

    public static InstanceID getInstance(Context context) {
        return new InstanceID();
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) {
        // Unlike Play services, no network call.
        return authorizedEntity + ":" + sId;
    }
}
