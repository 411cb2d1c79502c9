/*
 * Preference screen from R.xml.preferences, stored in the shared-preferences file named
 * "craft_settings" because the name is set before loading.
 */
package craft.wallpaper.free;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class craft_settings extends PreferenceActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPreferenceManager().setSharedPreferencesName("craft_settings");
        addPreferencesFromResource(R.xml.preferences);
    }
}
