/*
 * Helpers that every test uses to show windows and run child JVMs. Here show depends on waitFor:
 * it makes a window visible on the event thread, then polls until the bridge has recorded the
 * window's handle. runJava starts a child JVM that uses this JVM's java binary, class path and
 * library path, so the child finds the same JavaSupport and stub classes.
 */
package Citrix.PasswordManager;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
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
        // The deadline is 30 seconds. The condition is tested before any sleep, so one that
        // already holds returns at once, and a time-out fails the calling test through the
        // assertion.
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
        // GetHWND is called again on each poll because the window may not have a handle until it
        // has actually been shown.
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
        // Output goes to a file, so a child that hangs is caught by the time-out, not by a blocked read.
        File output = File.createTempFile("child", ".log");
        output.deleteOnExit();
        // Standard error is merged into the same file, so messages from both streams appear in
        // their printed order.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(output).start();
        boolean exited = process.waitFor(60, TimeUnit.SECONDS);
        // Forcing a stop after the wait kills a hung child before the assertion fails it; for a
        // child that has already exited it has no effect.
        process.destroyForcibly();
        assertTrue(exited, "child JVM did not exit");
        return Files.readString(output.toPath());
    }
}
