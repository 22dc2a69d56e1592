/* Stand-in for Umeng push: a random device token, kept in SharedPreferences. */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushAgent {
    private final SharedPreferences preferences;

    private PushAgent(Context context) {
        preferences = context.getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
    }

    public static PushAgent getInstance(Context context) {
        // Builds a new agent on every call, where Umeng's getInstance hands back one shared agent.
        return new PushAgent(context);
    }

    public String getRegistrationId() {
        String token = preferences.getString("device_token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("device_token", token).apply();
        }
        return token;
    }
}
