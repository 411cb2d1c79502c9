package craft.wallpaper.free;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.opengles.GL;

/**
 * Watches, through the engine's GLWrapper hook, what each frame draws: the pitch and yaw the cube
 * is turned to (its first two glRotatef angles, less the fixed 15 degree tilt), the faces drawn and
 * the textures bound.
 */
class gl_watcher implements GLWrapper
{
	static class frame
	{
		float pitch;
		float yaw;
		int faces;
		final Set<Integer> textures = new HashSet<>();
		private int _rotations;
	}

	/** Frames in the order drawn; the last one may still be drawing. */
	final List<frame> frames = new CopyOnWriteArrayList<>();
	volatile int width;
	volatile int height;
	private frame _frame;

	public GL wrap(GL gl)
	{
		// Held as an Object: naming GL inside the sandbox would load its own copy of GL
		Object target = gl;
		return gl_runner.proxy((proxy, method, args) ->
		{
			watch(method.getName(), args);
			return method.invoke(target, args);
		});
	}

	private void watch(String name, Object[] args)
	{
		if(name.equals("glViewport"))
		{
			width = (int)args[2];
			height = (int)args[3];
		}
		else if(name.equals("glClear"))
		{
			_frame = new frame();
			frames.add(_frame);
		}
		else if(_frame == null)
			return;
		else if(name.equals("glRotatef") && _frame._rotations++ < 2)
		{
			if(_frame._rotations == 1)
				_frame.pitch = (float)args[0] - 15.0f;
			else
				_frame.yaw = (float)args[0];
		}
		else if(name.equals("glBindTexture") && (int)args[1] != 0)
			_frame.textures.add((int)args[1]);
		else if(name.equals("glDrawElements"))
			_frame.faces++;
	}

	/** The frames drawn to the end so far. */
	List<frame> completed()
	{
		List<frame> all = new ArrayList<>(frames);
		return all.subList(0, Math.max(0, all.size() - 1));
	}
}
