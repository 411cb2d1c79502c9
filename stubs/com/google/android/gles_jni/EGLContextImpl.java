/*
 * Stand-in for the GPU driver's EGL context, for the tests only: the real class needs native code
 * that Robolectric does not have. Its GL draws nothing: glGenTextures hands out fresh names, and
 * every other call does nothing and answers zero.
 */
package com.google.android.gles_jni;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

public class EGLContextImpl extends EGLContext
{
	private final GL _gl;
	private int _next_texture = 1;

	public EGLContextImpl(long context)
	{
		_gl = (GL)Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (proxy, method, args) ->
		{
			if(method.getName().equals("glGenTextures"))
			{
				int[] names = (int[])args[1];
				for(int i = 0; i < (int)args[0]; i++)
					names[(int)args[2] + i] = _next_texture++;
			}
			Class<?> type = method.getReturnType();
			return type == int.class ? 0 : type == boolean.class ? false : null;
		});
	}

	public GL getGL()
	{
		return _gl;
	}
}
