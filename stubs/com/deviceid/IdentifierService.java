// Stand-in for the device's identifier service (OAID/AAID/VAID), a part of the device: it makes the ids once per
// device, keeps them, and answers them on a background thread as a real service answers later.
package com.deviceid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class IdentifierService {

    public interface Listener {
        void onIds(String aaid, String oaid, String vaid);
    }

    public static void request(final Context context, final Listener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sp = context.getSharedPreferences("device_identifier_service", Context.MODE_PRIVATE);
                if (!sp.contains("oaid")) {
                    sp.edit().putString("aaid", UUID.randomUUID().toString()).putString("oaid", UUID.randomUUID().toString())
                            .putString("vaid", UUID.randomUUID().toString()).commit();
                }
                listener.onIds(sp.getString("aaid", ""), sp.getString("oaid", ""), sp.getString("vaid", ""));
            }
        }).start();
    }
}
