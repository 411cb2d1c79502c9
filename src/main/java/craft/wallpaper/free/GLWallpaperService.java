package craft.wallpaper.free;

import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

/**
 * Wallpaper service whose engines draw with OpenGL ES on a GL thread of their own.
 */
public abstract class GLWallpaperService extends WallpaperService
{
	public interface Renderer
	{
		void onSurfaceCreated(GL10 gl, EGLConfig config);
		void onSurfaceChanged(GL10 gl, int width, int height);
		void onDrawFrame(GL10 gl);
	}

	/**
	 * Hands the host's surface, visibility and destroy calls on to its GL thread. The state below is
	 * guarded by the engine itself, on which the GL thread waits.
	 */
	public class GLEngine extends Engine
	{
		private Renderer _renderer;
		private Thread _thread;
		private int _renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
		private GLWrapper _glWrapper;
		private final EGLConfigChooser _configChooser = new DefaultConfigChooser();
		private final EGLContextFactory _contextFactory = new DefaultContextFactory();
		private final EGLWindowSurfaceFactory _windowSurfaceFactory = new DefaultWindowSurfaceFactory();

		// Set while the host's surface has a size to draw at
		private SurfaceHolder _holder;
		private int _width;
		private int _height;
		private boolean _sizeChanged;
		private boolean _paused;
		private boolean _exit;

		// Set while the GL thread holds a display, context and window surface
		private EGL10 _egl;
		private EGLDisplay _display;
		private EGLConfig _config;
		private EGLContext _context;
		private EGLSurface _surface;
		private GL10 _gl;

		public void setRenderer(Renderer renderer)
		{
			_renderer = renderer;
			_thread = new Thread(this::guardedRun, "GLThread");
			_thread.start();
		}

		/**
		 * RENDERMODE_CONTINUOUSLY draws frame after frame; any other mode draws once after each size change.
		 */
		public synchronized void setRenderMode(int renderMode)
		{
			_renderMode = renderMode;
			notifyAll();
		}

		/**
		 * Takes effect when the GL thread next sets up EGL.
		 */
		public synchronized void setGLWrapper(GLWrapper glWrapper)
		{
			_glWrapper = glWrapper;
		}

		@Override
		public void onVisibilityChanged(boolean visible)
		{
			super.onVisibilityChanged(visible);
			synchronized(this)
			{
				_paused = !visible;
				notifyAll();
			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height)
		{
			super.onSurfaceChanged(holder, format, width, height);
			synchronized(this)
			{
				_holder = holder;
				_width = width;
				_height = height;
				_sizeChanged = true;
				notifyAll();
			}
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder)
		{
			super.onSurfaceDestroyed(holder);
			synchronized(this)
			{
				_holder = null;
				notifyAll();
				// The host frees the surface on return, so wait until the GL thread has let go of it
				try
				{
					while(_egl != null && _thread.isAlive())
						wait();
				}
				catch(InterruptedException e)
				{
					Thread.currentThread().interrupt();
				}
			}
		}

		@Override
		public void onDestroy()
		{
			super.onDestroy();
			synchronized(this)
			{
				_exit = true;
				notifyAll();
			}
			try
			{
				_thread.join();
			}
			catch(InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
		}

		private void guardedRun()
		{
			try
			{
				while(true)
				{
					boolean created = false;
					boolean changed;
					int width;
					int height;
					synchronized(this)
					{
						while(true)
						{
							if(_exit)
								return;
							if(_holder == null)
							{
								finishEgl();
								notifyAll();
							}
							if(_holder != null && !_paused && (_sizeChanged || _renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY))
								break;
							wait();
						}
						if(_egl == null)
						{
							startEgl();
							created = true;
						}
						changed = _sizeChanged;
						_sizeChanged = false;
						width = _width;
						height = _height;
					}
					if(created)
						_renderer.onSurfaceCreated(_gl, _config);
					if(changed)
						_renderer.onSurfaceChanged(_gl, width, height);
					_renderer.onDrawFrame(_gl);
					_egl.eglSwapBuffers(_display, _surface);
				}
			}
			catch(InterruptedException e)
			{
			}
			finally
			{
				synchronized(this)
				{
					finishEgl();
					notifyAll();
				}
			}
		}

		private void startEgl()
		{
			_egl = (EGL10)EGLContext.getEGL();
			_display = _egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
			_egl.eglInitialize(_display, new int[2]);
			_config = _configChooser.chooseConfig(_egl, _display);
			_context = _contextFactory.createContext(_egl, _display, _config);
			_surface = _windowSurfaceFactory.createWindowSurface(_egl, _display, _config, _holder);
			_egl.eglMakeCurrent(_display, _surface, _surface, _context);
			GL gl = _context.getGL();
			_gl = (GL10)(_glWrapper != null ? _glWrapper.wrap(gl) : gl);
		}

		private void finishEgl()
		{
			if(_egl == null)
				return;
			_egl.eglMakeCurrent(_display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			_windowSurfaceFactory.destroySurface(_egl, _display, _surface);
			_contextFactory.destroyContext(_egl, _display, _context);
			_egl.eglTerminate(_display);
			_egl = null;
		}
	}
}
