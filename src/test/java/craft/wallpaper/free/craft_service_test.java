/*
 * Checks the wallpaper through wallpaper_host and gl_watcher: the frames it draws, how drags tilt
 * and turn the cube, how size, visibility and destroy calls reach the GL thread, the tilt's
 * limits, and DefaultWindowSurfaceFactory's retries. The touch fields of craft_service and
 * craft_renderer.done are static, so each test saves them first and restores them afterwards,
 * stopping any running host before the restore.
 */
package craft.wallpaper.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(gl_runner.class)
public class craft_service_test
{
	private int[] _touch;
	private boolean _done;
	private wallpaper_host _host;

	@Before
	public void keep_statics()
	{
		_touch = new int[] { craft_service.state_y, craft_service.state_x, craft_service.last_y, craft_service.last_x };
		_done = craft_renderer.done;
	}

	@After
	public void restore_statics()
	{
		// The host is stopped before the statics are written back, so its GL thread has ended by
		// then; a test that stops its own host sets _host to null.
		if(_host != null)
			_host.stop();
		craft_service.state_y = _touch[0];
		craft_service.state_x = _touch[1];
		craft_service.last_y = _touch[2];
		craft_service.last_x = _touch[3];
		craft_renderer.done = _done;
	}

	/** A counter of the EGL stand-in, which the sandbox can only reach through reflection. */
	private static int egl_count(String name) throws Exception
	{
		Object egl = EGLContext.getEGL();
		return egl.getClass().getField(name).getInt(egl);
	}

	/** Whether some frame after the first `from` turned pitch (or yaw) by delta from the one before. */
	private static boolean turned(List<gl_watcher.frame> frames, int from, boolean pitch, float delta)
	{
		// Starts at 1 or above because each frame is compared with the one before it; the 0.001
		// tolerance absorbs float rounding.
		for(int i = Math.max(1, from); i < frames.size(); i++)
		{
			gl_watcher.frame a = frames.get(i - 1), b = frames.get(i);
			if(Math.abs((pitch ? b.pitch - a.pitch : b.yaw - a.yaw) - delta) < 0.001f)
				return true;
		}
		return false;
	}

	@Test
	public void wallpaper_draws_six_textured_faces_and_turns_by_itself() throws Exception
	{
		int swaps = egl_count("swaps");
		_host = new wallpaper_host(480, 800);
		List<gl_watcher.frame> frames = _host.wait_frames(10);
		for(gl_watcher.frame frame : frames)
		{
			assertEquals(6, frame.faces);
			assertEquals(6, frame.textures.size());
		}
		// Every completed frame has been swapped, so the swaps made since the host started are at
		// least the number of frames.
		assertTrue(egl_count("swaps") - swaps >= frames.size());
		// With no touch, the yaw moves 0.03 between frames, in either direction.
		assertEquals(0.03f, Math.abs(frames.get(9).yaw - frames.get(8).yaw), 0.0001f);
	}

	@Test
	public void drag_tilts_and_turns_then_eases_back() throws Exception
	{
		_host = new wallpaper_host(480, 800);
		int from = _host.wait_frames(3).size();
		// Moves more than 10 px apart are no step
		for(int i = 0; i < 3; i++)
			_host.step(0, 40);
		List<gl_watcher.frame> frames = _host.wait_frames(1);
		assertFalse(turned(frames, from, true, 0.75f));
		assertFalse(turned(frames, from, false, 1.2f));

		from = frames.size();
		for(int i = 0; i < 4; i++)
			_host.step(0, 5);
		// The four 5 px vertical steps must give some frame whose pitch grew by 0.75 over the
		// frame before it.
		assertTrue(turned(_host.wait_frames(1), from, true, 0.75f));
		from = _host.wait_frames(2).size();
		for(int i = 0; i < 4; i++)
			_host.step(5, 0);
		assertTrue(turned(_host.wait_frames(1), from, false, 1.2f));

		from = _host.watcher.completed().size();
		wallpaper_host.wait_until(() -> craft_renderer.done, "The tilt did not ease back to 0 in 10 s");
		frames = _host.wait_frames(3);
		// After done is set, some frame must show the pitch falling by 0.1 and some frame must
		// show it at exactly 0, and the yaw is back to 0.03 per frame.
		assertTrue(turned(frames, from, true, -0.1f));
		assertTrue(frames.subList(from, frames.size()).stream().anyMatch(frame -> frame.pitch == 0.0f));
		int last = frames.size() - 1;
		assertEquals(0.03f, Math.abs(frames.get(last).yaw - frames.get(last - 1).yaw), 0.0001f);
	}

	@Test
	public void size_change_visibility_and_destroy_reach_the_gl_thread() throws Exception
	{
		int open = egl_count("open");
		_host = new wallpaper_host(480, 800);
		List<gl_watcher.frame> frames = _host.wait_frames(3);
		// The yaw step per frame before the resize; once 480x800 becomes 800x480, the same step
		// must appear with its sign flipped.
		float turn = frames.get(2).yaw - frames.get(1).yaw;
		_host.resize(800, 480);
		frames = _host.wait_frames(3);
		assertEquals(800, _host.watcher.width);
		assertEquals(480, _host.watcher.height);
		int last = frames.size() - 1;
		assertEquals(-turn, frames.get(last).yaw - frames.get(last - 1).yaw, 0.0001f);

		_host.engine.onVisibilityChanged(false);
		// 100 ms lets a frame in progress finish; after that, no frame may start during the 300 ms
		// while hidden.
		Thread.sleep(100);
		int drawn = _host.watcher.frames.size();
		Thread.sleep(300);
		assertEquals(drawn, _host.watcher.frames.size());
		_host.engine.onVisibilityChanged(true);
		_host.wait_frames(2);

		_host.stop();
		_host = null;
		// stop() must release each display, context and surface the engine opened, bringing the
		// count back to its value at the start.
		assertEquals(open, egl_count("open"));
		assertFalse(wallpaper_host.gl_thread_running());
	}

	@Test
	public void tilt_stops_near_its_limits() throws Exception
	{
		gl_watcher watcher = new gl_watcher();
		// Drives the renderer directly on this thread, with a context from EGLContext.getEGL
		// wrapped by the watcher, so no engine or GL thread takes part.
		GL10 gl = (GL10)watcher.wrap(((EGL10)EGLContext.getEGL()).eglCreateContext(null, null, null, null).getGL());
		craft_renderer renderer = new craft_renderer(RuntimeEnvironment.getApplication().getResources());
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, 480, 800);
		craft_renderer.done = false;
		float highest = 0.0f;
		for(int i = 0; i < 45; i++)
		{
			craft_service.state_y = 1;
			renderer.onDrawFrame(gl);
			highest = Math.max(highest, watcher.frames.get(i).pitch);
		}
		// The pitch must pass 30 but stay under 30.751, which is less than one 0.75 step beyond
		// 30; the loop below checks -25 the same way.
		assertTrue(highest > 30.0f && highest < 30.751f);
		float lowest = 0.0f;
		for(int i = 45; i < 130; i++)
		{
			craft_service.state_y = 2;
			renderer.onDrawFrame(gl);
			lowest = Math.min(lowest, watcher.frames.get(i).pitch);
		}
		assertTrue(lowest < -25.0f && lowest > -25.751f);
	}

	@Test
	public void window_surface_factory_retries_until_egl_gives_a_surface()
	{
		EGLSurface surface = new EGLSurface() {};
		int[] calls = { 0 };
		// Each call is counted: the first throws, the second returns null, and later ones return
		// the surface.
		EGL10 egl = (EGL10)Proxy.newProxyInstance(EGL10.class.getClassLoader(), new Class<?>[] { EGL10.class }, (proxy, method, args) ->
		{
			calls[0]++;
			if(calls[0] == 1)
				throw new IllegalStateException("no window yet");
			return calls[0] == 2 ? null : surface;
		});
		assertSame(surface, new DefaultWindowSurfaceFactory().createWindowSurface(egl, null, null, null));
		// Three calls mean one retry after the exception and one after the null result.
		assertEquals(3, calls[0]);
	}
}
