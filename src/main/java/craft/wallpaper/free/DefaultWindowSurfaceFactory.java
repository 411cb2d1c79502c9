/*
 * Creates and destroys EGL window surfaces. createWindowSurface blocks until EGL returns a
 * non-null surface: it swallows every Throwable from the create call and every interrupt, and
 * sleeps 10 ms between attempts. So only a successful surface ends the loop, and the returned
 * value is never null. destroySurface hands the surface straight to eglDestroySurface on the same
 * display.
 */
package craft.wallpaper.free;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

class DefaultWindowSurfaceFactory implements EGLWindowSurfaceFactory {

    public EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display,
            EGLConfig config, Object nativeWindow) {

        EGLSurface result = null;

        // Keep retrying until a window surface could be created
        while(true)
        {
            try
            {
                try
                {
                    result = egl.eglCreateWindowSurface(display, config, nativeWindow, null);
                    
                    if(result != null)
                        break;
                }
                catch(Throwable t)
                {
                }

                Thread.sleep(10);
            }
            catch(InterruptedException e)
            {
            }
        }

        return result;
	}

    public void destroySurface(EGL10 egl, EGLDisplay display,
            EGLSurface surface) {
        egl.eglDestroySurface(display, surface);
    }
}
