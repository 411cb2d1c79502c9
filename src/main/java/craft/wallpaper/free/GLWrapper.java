package craft.wallpaper.free;

import javax.microedition.khronos.opengles.GL;

/**
 * Hook to put another GL object in place of the given one.
 */
interface GLWrapper {
    /**
     * Wraps a gl interface in another gl interface.
     * @param gl a GL interface that is to be wrapped.
     * @return either the input argument or another GL object that wraps the input argument.
     */
    GL wrap(GL gl);
}
