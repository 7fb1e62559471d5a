package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * The app's one preferences file: the default SharedPreferences, which the settings screen writes
 * and every pref_key_* is read from.
 */
public final class PrefsHelper {
    private PrefsHelper() {
    }

    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
