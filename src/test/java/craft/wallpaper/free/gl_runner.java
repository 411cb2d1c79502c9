package craft.wallpaper.free;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner, with this class left outside the sandbox. The sandbox loads its own
 * javax.microedition.khronos.opengles.GL but not GL10, so code inside it can't make a GL object
 * that EGLContext.getGL's callers accept; this class, loaded beside GL10, makes it for gl_watcher.
 */
public class gl_runner extends RobolectricTestRunner
{
	public gl_runner(Class<?> test) throws InitializationError
	{
		super(test);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method)
	{
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
			.doNotAcquireClass(gl_runner.class).build();
	}

	/** A GL10 that hands every call to the handler. */
	public static GL proxy(InvocationHandler handler)
	{
		return (GL)Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, handler);
	}
}
