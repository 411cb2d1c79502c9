package craft.wallpaper.free;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Service;
import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.preference.PreferenceActivity;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the wallpaper host's part, which nothing in Robolectric does: finds the wallpaper through
 * the manifest, creates its engine, hands it a surface and passes on touches and lifecycle calls.
 */
class wallpaper_host
{
	final gl_watcher watcher = new gl_watcher();
	final WallpaperService.Engine engine;

	wallpaper_host(int width, int height) throws Exception
	{
		Class<? extends Service> type = Class.forName(wallpaper().serviceInfo.name).asSubclass(Service.class);
		engine = ((WallpaperService)Robolectric.setupService(type)).onCreateEngine();
		((GLWallpaperService.GLEngine)engine).setGLWrapper(watcher);
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		resize(width, height);
		engine.onVisibilityChanged(true);
	}

	/** The service that answers the wallpaper intent, with its meta-data. */
	static ResolveInfo wallpaper()
	{
		Intent intent = new Intent(WallpaperService.SERVICE_INTERFACE);
		return RuntimeEnvironment.getApplication().getPackageManager()
			.queryIntentServices(intent, PackageManager.GET_META_DATA).get(0);
	}

	/** Opens the settings activity named by the wallpaper's meta-data, as the wallpaper picker does. */
	static PreferenceActivity open_settings() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		String name = new WallpaperInfo(context, wallpaper()).getSettingsActivity();
		return (PreferenceActivity)Robolectric.setupActivity(Class.forName(name).asSubclass(Activity.class));
	}

	static boolean gl_thread_running()
	{
		return Thread.getAllStackTraces().keySet().stream().anyMatch(thread -> thread.getName().equals("GLThread"));
	}

	void resize(int width, int height)
	{
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBX_8888, width, height);
	}

	void move(int x, int y)
	{
		MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0);
		engine.onTouchEvent(event);
		event.recycle();
	}

	/**
	 * Sends two moves dx, dy apart at once, since a step needs both between two frames, then lets
	 * two frames pass.
	 */
	void step(int dx, int dy) throws InterruptedException
	{
		move(240, 400);
		move(240 + dx, 400 + dy);
		wait_frames(2);
	}

	/** Waits until count more frames are drawn, and gives all that are. */
	List<gl_watcher.frame> wait_frames(int count) throws InterruptedException
	{
		int wanted = watcher.completed().size() + count;
		wait_until(() -> watcher.completed().size() >= wanted, "The wallpaper drew too few frames in 10 s");
		return watcher.completed();
	}

	static void wait_until(BooleanSupplier condition, String failure) throws InterruptedException
	{
		long deadline = System.currentTimeMillis() + 10000;
		while(!condition.getAsBoolean())
		{
			if(System.currentTimeMillis() > deadline)
				fail(failure);
			Thread.sleep(5);
		}
	}

	void stop()
	{
		engine.onVisibilityChanged(false);
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		engine.onDestroy();
	}
}
