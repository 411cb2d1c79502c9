/*
 * Creates and frees the EGL contexts that GLEngine makes current on its GL thread in startEgl and
 * releases in finishEgl.
 */
package craft.wallpaper.free;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Makes OpenGL ES 1.x contexts that share no objects with another context.
 */
class DefaultContextFactory implements EGLContextFactory
{
	public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig)
	{
		// EGL_NO_CONTEXT shares no textures or buffers with another context, and a null attribute
		// list leaves EGL's default client version.
		return egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, null);
	}

	public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context)
	{
		egl.eglDestroyContext(display, context);
	}
}
