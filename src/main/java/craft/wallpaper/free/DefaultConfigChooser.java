package craft.wallpaper.free;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Takes the first config with at least the colour channels the renderer draws; it needs no depth,
 * since the cube's faces are drawn from inside without depth testing.
 */
class DefaultConfigChooser implements EGLConfigChooser
{
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display)
	{
		int[] attributes = {
			EGL10.EGL_RED_SIZE, 5,
			EGL10.EGL_GREEN_SIZE, 6,
			EGL10.EGL_BLUE_SIZE, 5,
			EGL10.EGL_NONE
		};
		EGLConfig[] configs = new EGLConfig[1];
		int[] count = new int[1];
		if(!egl.eglChooseConfig(display, attributes, configs, 1, count) || count[0] < 1)
			throw new IllegalArgumentException("No EGL config has the colour channels the renderer needs");
		return configs[0];
	}
}
