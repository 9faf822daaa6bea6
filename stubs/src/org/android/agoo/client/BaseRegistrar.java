/* Stand-in for the Agoo push client's BaseRegistrar: this device never registers, so its id is "". */
package org.android.agoo.client;

import android.content.Context;

public class BaseRegistrar {
    public static String getRegistrationId(Context context) {
        return "";
    }
}
