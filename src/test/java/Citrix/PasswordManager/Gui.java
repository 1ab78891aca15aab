package Citrix.PasswordManager;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import javax.swing.SwingUtilities;

/**
 * Test helpers: the AWT Toolkit loads JavaSupport as the assistive technology (surefire's argLine),
 * so showing a window is what starts the bridge in the test JVM.
 */
final class Gui {

    /** Polls until the condition holds, with a generous time-out for slow machines. */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out waiting for " + what);
            Thread.sleep(10);
        }
    }

    /** Shows the window and waits until the bridge has recorded its handle. */
    static <W extends Window> W show(W window) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            window.setSize(300, 300);
            window.setVisible(true);
        });
        waitFor("the window's handle to be recorded", () -> JavaSupportImpl.IsJavaWindow(JavaSupportImpl.GetHWND(window)));
        return window;
    }

    /** Runs a main class in a child JVM with the stand-in libraries and returns what it printed. */
    static String runJava(String... args) throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        List<String> command = new ArrayList<>(List.of(java,
            "-Djava.library.path=" + System.getProperty("java.library.path"),
            "-cp", System.getProperty("java.class.path")));
        command.addAll(List.of(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        assertTrue(process.waitFor(60, TimeUnit.SECONDS), "child JVM did not exit");
        return output;
    }
}
