/*
 * Live wallpaper service whose engine drives craft_renderer with continuous rendering. Touch
 * events become direction codes in static fields, which craft_renderer.onDrawFrame reads and
 * resets, and each touch switches the renderer out of automatic drift.
 */
package craft.wallpaper.free;

import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

public class craft_service extends GLWallpaperService
    {
        /**
         * Value 1 means increase and 2 means decrease.
         */
        static public int state_y = 0;
        /**
         * Same coding as state_y: 1 means x grew, 2 means it shrank.
         */
        static public int state_x = 0;

        /**
         * Last touch position, compared against the next event. The renderer zeroes these while
         * easing the tilt back.
         */
        static public int last_y = 0;
        static public int last_x = 0;

        private craft_renderer _renderer;

        @Override
        public WallpaperService.Engine onCreateEngine()
        {
            // Must be assigned before the engine is constructed, because craft_engine's
            // constructor passes _renderer to setRenderer.
            _renderer = new craft_renderer(getResources());
            return new craft_engine();
        }

        @Override
        public void onDestroy()
        {
            super.onDestroy();
        }

        private class craft_engine extends GLEngine
        {
            public craft_engine()
            {
                super();
                setRenderer(_renderer);
                // Render continuously
                setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
                setTouchEventsEnabled(true);
            }

            @Override
            public void onTouchEvent(MotionEvent e)
            {
                // A move counts only if it lies within 10 px of the previous position. For
                // example, with last_y 100, y 105 sets state_y 1 but y 130 sets nothing. Even so,
                // done is still cleared and the position stored.
                int x = (int)e.getX();
                int y = (int)e.getY();
                 
                // Vertical drag tilts the view, horizontal drag turns it
                if(y > last_y - 10 && y < last_y + 10){
                    if(y > last_y)
                        state_y = 1;
                    else if(y < last_y)
                        state_y = 2;
                }
                if(x > last_x - 10 && x < last_x + 10){
                    if(x > last_x)
                        state_x = 1;
                    else if(x < last_x)
                        state_x = 2;
                }
                craft_renderer.done = false;
                last_y = y;
                last_x = x;
            }
        }
    }
