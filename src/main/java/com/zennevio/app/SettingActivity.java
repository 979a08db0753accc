/*
 * Binds four switches to four SDK settings: each switch shows whether its setting is on and writes
 * "Y" or "N" back whenever it is toggled.
 */
package com.zennevio.app;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Switch;

import tms.sdk.core.common.util.PrefWriter;

public class SettingActivity extends Activity {
    private static final String[] KEYS = {"noti_flag", "alert_flag", "ring_flag", "vibe_flag"};
    /**
     * Must stay the same length and order as KEYS, because index i links a key to its switch.
     */
    private static final int[] SWITCHES = {R.id.notiSwitch, R.id.alertSwitch, R.id.ringSwitch, R.id.vibeSwitch};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        for (int i = 0; i < KEYS.length; i++) {
            String key = KEYS[i];
            String value = PrefWriter.prefs(this).getString(key, "");
            Switch s = findViewById(SWITCHES[i]);
            // An unset setting (empty string) counts as on, and any value other than "Y" shows as
            // off. The listener is added afterwards, so this first setChecked writes nothing back.
            s.setChecked(value.isEmpty() || "Y".equals(value));
            s.setOnCheckedChangeListener((b, on) -> PrefWriter.write(this, key, on ? "Y" : "N"));
        }
    }
}
