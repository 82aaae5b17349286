/*
 * Shows the preferences from R.xml.settings and copies two of them, the sleep time and the
 * notification switch, into GlobalParameter. The copy happens when the screen opens and again on
 * every change, through the listener registered in onCreate. Opening the screen also stops any
 * running sleep timer held by MainActivity and drops the reference to it.
 */
package com.c19.diradio;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.MenuItem;

public class SettingsActivity extends PreferenceActivity implements
    SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Default shared preferences; static, so it stays null until this screen has been opened once.
     */
    public static SharedPreferences sharedPref;
    // Preference keys
    public static String KEY_PREF_SLEEP_TIME = "prefSleepTime";
    public static String KEY_NOTIF = "prefNotif";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        Preference sleepPref = findPreference(KEY_PREF_SLEEP_TIME);
        Preference notifPref = findPreference(KEY_NOTIF);

        sleepPref.setSummary(sharedPref.getString(KEY_PREF_SLEEP_TIME, "0"));

        // The notification switch counts as on when it has never been stored.
        GlobalParameter.NOTIFON = sharedPref.getBoolean(KEY_NOTIF, true);
        MainActivity.mlog.i("Setting", "NOTIF ON " + GlobalParameter.NOTIFON);
        if (GlobalParameter.NOTIFON) {
            notifPref.setSummary(((CheckBoxPreference) notifPref).getSummaryOff());
        } else {
            notifPref.setSummary(((CheckBoxPreference) notifPref).getSummaryOn());
        }

        // Replaces the raw stored value shown at first with the label of the selected list entry.
        sleepPref.setSummary(((ListPreference) sleepPref).getEntry());
        sharedPref.getString(KEY_PREF_SLEEP_TIME, "");
        // Set up a listener whenever a key changes
        sharedPref.registerOnSharedPreferenceChangeListener(this);
        notifPref.setSummary(((CheckBoxPreference) notifPref).getSummaryOn());
        // Any running sleep timer is stopped and released as soon as this screen opens.
        if (MainActivity.mTidurTimer!=null){
            MainActivity.mTidurTimer.stoptimertask();
            MainActivity.mTidurTimer = null;
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        switch (menuItem.getItemId()) {

            case android.R.id.home: {
                finish();
                return true;
            }

            default:
                return super.onOptionsItemSelected(menuItem);

        }

    }

    /**
     * Closes without a transition animation.
     */
    @Override public void onBackPressed() {
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // This literal is the same as the current value of KEY_PREF_SLEEP_TIME.
        if (key.equals("prefSleepTime")) {
            Preference sleepPref = findPreference(key);
            // Set summary to be the user-description for the selected value
            GlobalParameter.SLEEP_TIME = Integer.parseInt(sharedPreferences.getString(key, "0"));
            sleepPref.setSummary(sharedPreferences.getString(key, "0"));
            // Like onCreate, the summary ends up showing the entry label rather than the raw
            // value.
            sleepPref.setSummary(((ListPreference) sleepPref).getEntry());
        }

        if (key.equals(KEY_NOTIF)) {
            Preference notifPref = findPreference(key);
            // A missing value counts as on.
            GlobalParameter.NOTIFON = sharedPreferences.getBoolean(key, true);
            notifPref.setSummary(((CheckBoxPreference) notifPref).getSummaryOn());

        }


    }
}
