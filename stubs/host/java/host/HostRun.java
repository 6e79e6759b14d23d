// Stand-in for the phone running the game: starts the activity (-Dhost.activity, default the game's launcher) on the
// GL device stand-in under Robolectric, draws frames for -Dhost.seconds, prints the Android log, applies the touches
// typed on standard input ("tap X Y", "drag X1 Y1 X2 Y2", "back"; window pixels, y down) and ends it cleanly.
package host;

import android.app.Activity;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.ConcurrentLinkedQueue;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HostRun {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(HostRun.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1); // Robolectric's and the game's threads would keep the JVM up
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        ConcurrentLinkedQueue<String> commands = new ConcurrentLinkedQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) commands.add(line.trim());
            } catch (Exception ignored) {
                // standard input closed
            }
        }, "stdin");
        reader.setDaemon(true);
        reader.start();

        String name = System.getProperty("host.activity", "com.ixdebex.bookworm.pro.AndroidLauncher");
        Device device = Device.start(Class.forName(name).asSubclass(Activity.class));
        device.realTime = true;
        long end = System.nanoTime() + (long) (Double.parseDouble(System.getProperty("host.seconds", "20")) * 1e9);
        while (System.nanoTime() < end && !device.finishing()) {
            String command = commands.poll();
            if (command == null) device.frame();
            else apply(device, command);
        }
        device.finish();
        System.out.println("host: finished");
    }

    private static void apply(Device device, String command) {
        String[] w = command.split("\\s+");
        try {
            if (w[0].equals("tap") && w.length == 3) {
                device.tap(Float.parseFloat(w[1]), Float.parseFloat(w[2]));
            } else if (w[0].equals("drag") && w.length == 5) {
                device.drag(Float.parseFloat(w[1]), Float.parseFloat(w[2]), Float.parseFloat(w[3]), Float.parseFloat(w[4]));
            } else if (w[0].equals("back") && w.length == 1) {
                device.back();
            } else {
                if (!command.isEmpty()) System.out.println("host: unknown command: " + command);
                device.frame();
            }
        } catch (NumberFormatException e) {
            System.out.println("host: not a number in: " + command);
        }
    }
}
