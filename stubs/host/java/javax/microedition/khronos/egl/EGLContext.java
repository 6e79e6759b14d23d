// Stand-in for Android's EGLContext under Robolectric: the real class loads outside the sandbox and builds
// EGLImpl, whose JNI does not exist here. This one hands out an EGL10 that finds one config and succeeds at the rest.
package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;
import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
    /**
     * Unlike Android's EGLImpl, which calls into the driver, nothing here does any work:
     * eglChooseConfig reports one config, eglGetConfigAttrib fails, and calls returning objects
     * give null.
     */
    private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
            new Class<?>[] {EGL10.class}, (proxy, m, a) -> {
                switch (m.getName()) {
                    case "eglChooseConfig": if (a[4] != null) ((int[]) a[4])[0] = 1; return true;
                    case "eglGetConfigAttrib": return false;
                    case "equals": return proxy == a[0];
                    case "hashCode": return System.identityHashCode(proxy);
                    case "toString": return "EGL stand-in";
                }
                Class<?> r = m.getReturnType();
                return r == boolean.class ? Boolean.TRUE : r == int.class ? Integer.valueOf(EGL10.EGL_SUCCESS) : null;
            });

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();
}
