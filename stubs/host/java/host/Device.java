// Stand-in for the device's GL surface under Robolectric: Robolectric's GLSurfaceView never renders, so this
// does its part for a libGDX AndroidApplication (surface created/changed, one onDrawFrame a frame) with GL10/GL20
// answers that report shaders compiled and framebuffers complete, and feeds touches and keys in window pixels.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.time.Duration;
import javax.microedition.khronos.opengles.GL10;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

public final class Device {
    public static final long FRAME_MS = 16;
    public final ActivityController<? extends Activity> controller;
    public final AndroidApplication app;
    public final AndroidGraphics graphics;
    public final int width, height;
    private final GL10 gl10 = proxy(GL10.class, this::gl);
    /** Frames paced at 60 per second of real time (see frame()). */
    public boolean realTime;
    private int ids;
    private long downTime, lastFrame;

    /** Builds the activity (create, start, resume, visible) and brings up its GL surface: create() and resize() run. */
    public static Device start(Class<? extends Activity> activity) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        return attach(Robolectric.buildActivity(activity).setup());
    }

    /** Brings up the GL surface of an activity already set up by the caller. */
    public static Device attach(ActivityController<? extends Activity> controller) {
        return new Device(controller);
    }

    private Device(ActivityController<? extends Activity> controller) {
        this.controller = controller;
        app = (AndroidApplication) controller.get();
        graphics = (AndroidGraphics) app.getGraphics();
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        width = dm.widthPixels;
        height = dm.heightPixels;
        graphics.onSurfaceCreated(gl10, null);
        graphics.setGL20(proxy(GL20.class, this::gl));
        graphics.onSurfaceChanged(gl10, width, height);
        idle();
    }

    /** One frame: input queued since the last frame, posted runnables, render(); then the main looper runs 16 ms on.
     * With realTime set, it first waits until 16 ms of real time have passed since the last frame (libGDX's delta time
     * is real time, the looper's clock is Robolectric's). */
    public void frame() {
        if (realTime) {
            long wait = lastFrame + FRAME_MS * 1_000_000 - System.nanoTime();
            try { if (wait > 0) Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000)); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        }
        lastFrame = System.nanoTime();
        graphics.onDrawFrame(gl10);
        idle();
    }

    public void frames(int n) {
        for (int i = 0; i < n; i++) frame();
    }

    /** Real-time frames for the given seconds, stopping early if the activity finishes. */
    public void run(double seconds) {
        boolean was = realTime;
        realTime = true;
        long end = System.nanoTime() + (long) (seconds * 1e9);
        while (System.nanoTime() < end && !finishing()) frame();
        realTime = was;
    }

    public void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /** Down at (x1,y1), eight moves along the line, up at (x2,y2), a frame after each. */
    public void drag(float x1, float y1, float x2, float y2) {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        for (int i = 1; i <= 8; i++) touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 8, y1 + (y2 - y1) * i / 8);
        touch(MotionEvent.ACTION_UP, x2, y2);
    }

    /** One touch event in window pixels (y down) dispatched to the activity, then a frame so the game sees it. */
    public void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) downTime = now;
        MotionEvent e = MotionEvent.obtain(downTime, now, action, x, y, 0);
        app.dispatchTouchEvent(e);
        e.recycle();
        frame();
    }

    public void back() {
        key(KeyEvent.KEYCODE_BACK);
    }

    public void key(int code) {
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        frame();
    }

    /** True once the activity called finish() (the back key uncaught, Gdx.app.exit()). */
    public boolean finishing() {
        return app.isFinishing() || app.isDestroyed();
    }

    /** finish(), then pause, stop and destroy while frames are drawn (see whileDrawing). */
    public void finish() {
        if (app.isDestroyed()) return;
        if (!app.isFinishing()) app.finish();
        whileDrawing(() -> controller.pause().stop().destroy());
    }

    /** Runs a lifecycle step (pause in particular) while a helper thread draws frames, as the GL thread would:
     * AndroidApplication.onPause waits until a frame has run the game's pause() (and dispose() when finishing),
     * so those run on the helper thread. */
    public void whileDrawing(Runnable step) {
        // A flag, not an interrupt, ends the drawing: the game's own joins would swallow an interrupt.
        java.util.concurrent.atomic.AtomicBoolean drawing = new java.util.concurrent.atomic.AtomicBoolean(true);
        Thread gl = new Thread(() -> {
            while (drawing.get()) {
                try {
                    graphics.onDrawFrame(gl10);
                    Thread.sleep(2);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }, "GLThread stand-in");
        gl.start();
        try {
            step.run();
        } finally {
            drawing.set(false);
            try { gl.join(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        }
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
    }

    /** GL10 and GL20 that draw nothing: names count up, shaders compile, programs link, framebuffers are complete. */
    private Object gl(Object p, java.lang.reflect.Method m, Object[] a) {
        String n = m.getName();
        if (m.getDeclaringClass() == Object.class) return object(p, m, a);
        IntBuffer out = a != null && a[a.length - 1] instanceof IntBuffer ? (IntBuffer) a[a.length - 1] : null;
        switch (n) {
            case "glGetShaderiv": case "glGetProgramiv": // status asked: done; counts and log lengths: none
                if (out != null) out.put(out.position(), (Integer) a[1] == GL20.GL_COMPILE_STATUS || (Integer) a[1] == GL20.GL_LINK_STATUS ? 1 : 0);
                return null;
            case "glGetIntegerv":
                int pname = (Integer) a[0];
                // A real driver reports its own limits; here the texture size is always 4096,
                // texture units and vertex attributes 16, and every other integer query 0.
                if (out != null) out.put(out.position(), pname == GL20.GL_MAX_TEXTURE_SIZE ? 4096
                        : pname == GL20.GL_MAX_TEXTURE_IMAGE_UNITS || pname == GL20.GL_MAX_VERTEX_ATTRIBS ? 16 : 0);
                return null;
            case "glGenTextures": case "glGenBuffers": case "glGenFramebuffers": case "glGenRenderbuffers":
                // One counter serves textures, buffers, framebuffers and renderbuffers, so names
                // are unique across kinds, where real GL numbers each kind on its own.
                for (int i = 0; out != null && i < (Integer) a[0]; i++) out.put(out.position() + i, ++ids);
                return null;
            case "glCheckFramebufferStatus": return GL20.GL_FRAMEBUFFER_COMPLETE;
            case "glGetString": return (Integer) a[0] == GL20.GL_VERSION ? "OpenGL ES 2.0 host stand-in" : "";
        }
        // glGetError therefore always gives 0, no error, and glGetUniformLocation and
        // glGetAttribLocation give 0 for every name, where real GL gives -1 for names it doesn't
        // find.
        if (m.getReturnType() == int.class) return n.startsWith("glGen") || n.startsWith("glCreate") ? ++ids : 0;
        return object(p, m, a);
    }

    private static Object object(Object p, java.lang.reflect.Method m, Object[] a) {
        switch (m.getName()) {
            case "equals": return p == a[0];
            case "hashCode": return System.identityHashCode(p);
            case "toString": return "GL stand-in";
        }
        Class<?> r = m.getReturnType();
        // Queries such as glIsEnabled or glIsTexture thus always answer false.
        return r == boolean.class ? Boolean.FALSE : r == int.class ? Integer.valueOf(0) : r == String.class ? "" : null;
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler h) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, h);
    }
}
