package co.elvetix.loja.android.activities;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

/**
 * Holds the user's settings, kept in the default shared preferences.
 */
public class CustomizeActivity extends AppCompatActivity {

    public static void saveToPreferences(Context context, String preferenceName, int preferenceValue) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(preferenceName, preferenceValue).apply();
    }

    /**
     * Gives defaultValue when nothing is stored under preferenceName.
     */
    public static int readFromPreferences(Context context, String preferenceName, int defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(preferenceName, defaultValue);
    }
}
