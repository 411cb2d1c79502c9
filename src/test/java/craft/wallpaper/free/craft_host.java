/*
 * Drives one whole wallpaper session through wallpaper_host and prints a log. The log covers
 * frames before, during and after a drag, the viewport after a resize, frames drawn while hidden,
 * whether the GL thread ended, and each row of the settings list. Frame counts come from
 * gl_watcher, and _printed carries the print position from one phase to the next, so each frame is
 * printed once.
 */
package craft.wallpaper.free;

import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The start: plays the wallpaper host from finding the wallpaper to destroying it, then opens the
 * settings it names, and prints what was drawn and shown. Not a test: the README runs it by name.
 */
@RunWith(gl_runner.class)
public class craft_host
{
	/**
	 * The index of the first completed frame not yet printed; it only grows, since completed()
	 * keeps earlier frames in place.
	 */
	private int _printed;

	/** Prints the frames drawn since the last call. */
	private void print_frames(wallpaper_host host, String phase)
	{
		// completed() leaves out the frame still being drawn, so only frames whose calls are all
		// counted get printed.
		List<gl_watcher.frame> frames = host.watcher.completed();
		System.out.println(phase + ": " + (frames.size() - _printed) + " frames");
		for(; _printed < frames.size(); _printed++)
		{
			gl_watcher.frame frame = frames.get(_printed);
			System.out.printf("  frame %3d: %d faces, %d textures, pitch %6.2f, yaw %6.2f%n",
				_printed + 1, frame.faces, frame.textures.size(), frame.pitch, frame.yaw);
		}
	}

	@Test
	public void start() throws Exception
	{
		System.out.println("wallpaper service: " + wallpaper_host.wallpaper().serviceInfo.name);
		wallpaper_host host = new wallpaper_host(480, 800);
		System.out.println("surface 480x800 created and shown");
		Thread.sleep(1000);
		print_frames(host, "before the drag");
		// Each step sends two moves 5 px apart and then waits two frames; the vertical steps come
		// first, then two more frames pass.
		for(int i = 0; i < 6; i++)
			host.step(0, 5);
		host.wait_frames(2);
		for(int i = 0; i < 6; i++)
			host.step(5, 0);
		print_frames(host, "during the drag, 6 vertical steps then 6 horizontal");
		// Polls every 5 ms until craft_renderer.done is true, and fails after 10 s.
		wallpaper_host.wait_until(() -> craft_renderer.done, "The tilt did not ease back to 0 in 10 s");
		host.wait_frames(3);
		print_frames(host, "after the drag, until the tilt is back at 0 and the turn resumes");

		host.resize(800, 480);
		host.wait_frames(3);
		System.out.println("surface resized, viewport now " + host.watcher.width + "x" + host.watcher.height);
		print_frames(host, "after the size change");
		host.engine.onVisibilityChanged(false);
		// The first 100 ms lets any frame already begun finish, so only frames started while
		// hidden are counted over the next 500 ms.
		Thread.sleep(100);
		int drawn = host.watcher.frames.size();
		Thread.sleep(500);
		System.out.println("hidden for 0.5 s: " + (host.watcher.frames.size() - drawn) + " frames drawn");
		host.stop();
		System.out.println("surface and engine destroyed, GL thread " + (wallpaper_host.gl_thread_running() ? "still running" : "ended"));

		PreferenceActivity settings = wallpaper_host.open_settings();
		System.out.println("settings activity: " + settings.getClass().getName() + ", titled \"" + settings.getTitle() + "\"");
		ListView list = settings.getListView();
		for(int i = 0; i < list.getCount(); i++)
		{
			Preference preference = (Preference)list.getItemAtPosition(i);
			// Checkboxes print their checked state and text fields their text; any other row, such
			// as a category, prints only its title in brackets.
			Object value = preference instanceof CheckBoxPreference ? ((CheckBoxPreference)preference).isChecked()
				: preference instanceof EditTextPreference ? ((EditTextPreference)preference).getText() : null;
			System.out.println(value == null ? "  [" + preference.getTitle() + "]"
				: "  " + preference.getTitle() + " (" + preference.getKey() + "): " + value);
		}
	}
}
