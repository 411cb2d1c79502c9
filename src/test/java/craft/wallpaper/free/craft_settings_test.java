/*
 * Opens the settings activity named by the wallpaper's meta-data, then checks the rows of its list
 * and that clicking a checkbox stores the new value in the craft_settings preferences.
 */
package craft.wallpaper.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class craft_settings_test
{
	@Test
	public void settings_named_by_the_wallpaper_store_a_change() throws Exception
	{
		PreferenceActivity settings = wallpaper_host.open_settings();
		ListView list = settings.getListView();
		// Two categories and their six preferences
		assertEquals(8, list.getCount());
		CheckBoxPreference cycle = (CheckBoxPreference)list.getItemAtPosition(1);
		assertTrue(cycle.isChecked());
		// Clicking row 1 turns the checkbox off, so getBoolean reads false even though its default
		// is true.
		list.performItemClick(null, 1, 1);
		assertFalse(settings.getSharedPreferences("craft_settings", Context.MODE_PRIVATE).getBoolean("cycle", true));
	}
}
