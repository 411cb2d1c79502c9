/*
 * Stand-in for the GPU driver's EGL, for the tests only: the real class needs native code that
 * Robolectric does not have. It hands out displays, contexts and window surfaces that draw nothing,
 * and answers eglChooseConfig from a small list of configs. Tests read its public counters through
 * reflection, since the Robolectric sandbox loads its own copy of this class.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EGLImpl implements EGL10
{
	/** Attribute and value pairs of each config the stand-in offers. */
	private static final int[][] CONFIGS = {
		{ EGL_RED_SIZE, 8, EGL_GREEN_SIZE, 8, EGL_BLUE_SIZE, 8, EGL_ALPHA_SIZE, 8, EGL_DEPTH_SIZE, 16 },
		{ EGL_RED_SIZE, 5, EGL_GREEN_SIZE, 6, EGL_BLUE_SIZE, 5, EGL_DEPTH_SIZE, 16 },
		{ EGL_RED_SIZE, 4, EGL_GREEN_SIZE, 4, EGL_BLUE_SIZE, 4, EGL_ALPHA_SIZE, 4 }
	};

	/** Displays initialized, contexts and surfaces created, and not yet released. */
	public int open;
	/** Buffers swapped. */
	public int swaps;
	private long _next_context = 1;

	private static int value(int[] attributes, int name)
	{
		for(int i = 0; i < attributes.length; i += 2)
			if(attributes[i] == name)
				return attributes[i + 1];
		return 0;
	}

	/** Sizes asked for are the least a config may have. */
	public boolean eglChooseConfig(EGLDisplay display, int[] attrib_list, EGLConfig[] configs, int config_size, int[] num_config)
	{
		int found = 0;
		for(int[] candidate : CONFIGS)
		{
			boolean fits = true;
			for(int i = 0; attrib_list[i] != EGL_NONE; i += 2)
				fits &= value(candidate, attrib_list[i]) >= attrib_list[i + 1];
			if(fits && configs != null && found < config_size)
				configs[found] = new EGLConfig() {};
			if(fits)
				found++;
		}
		num_config[0] = configs == null ? found : Math.min(found, config_size);
		return true;
	}

	public EGLDisplay eglGetDisplay(Object native_display)
	{
		return new EGLDisplay() {};
	}

	public synchronized boolean eglInitialize(EGLDisplay display, int[] major_minor)
	{
		major_minor[0] = 1;
		major_minor[1] = 0;
		open++;
		return true;
	}

	public synchronized boolean eglTerminate(EGLDisplay display)
	{
		open--;
		return true;
	}

	public synchronized EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share_context, int[] attrib_list)
	{
		open++;
		return new EGLContextImpl(_next_context++);
	}

	public synchronized boolean eglDestroyContext(EGLDisplay display, EGLContext context)
	{
		open--;
		return true;
	}

	public synchronized EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object native_window, int[] attrib_list)
	{
		open++;
		return new EGLSurface() {};
	}

	public synchronized boolean eglDestroySurface(EGLDisplay display, EGLSurface surface)
	{
		open--;
		return true;
	}

	public synchronized boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface)
	{
		swaps++;
		return true;
	}

	public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context)
	{
		return true;
	}

	public int eglGetError()
	{
		return EGL_SUCCESS;
	}

	// Not called by the wallpaper: these do nothing.
	public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int config_size, int[] num_config) { return false; }
	public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) { return false; }
	public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object native_pixmap) { return false; }
	public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attrib_list) { return EGL_NO_SURFACE; }
	public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object native_pixmap, int[] attrib_list) { return EGL_NO_SURFACE; }
	public EGLContext eglGetCurrentContext() { return EGL_NO_CONTEXT; }
	public EGLDisplay eglGetCurrentDisplay() { return EGL_NO_DISPLAY; }
	public EGLSurface eglGetCurrentSurface(int readdraw) { return EGL_NO_SURFACE; }
	public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) { return false; }
	public String eglQueryString(EGLDisplay display, int name) { return null; }
	public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) { return false; }
	public boolean eglReleaseThread() { return true; }
	public boolean eglWaitGL() { return true; }
	public boolean eglWaitNative(int engine, Object bindTarget) { return true; }
}
