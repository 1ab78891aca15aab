/*
 * Runs JavaSupport's main in a child JVM to check that its start, version and stop messages appear
 * in that order, and checks that a shown JFrame's handle is recognised while a shifted handle is
 * not.
 */
package Citrix.PasswordManager;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JFrame;
import org.junit.jupiter.api.Test;

/** The bridge starts and stops, and tracks Java windows by handle. */
class BridgeTest {

    @Test
    void mainStartsTheBridgeAndShutsItDownAtExit() throws Exception {
        String output = Gui.runJava("Citrix.PasswordManager.JavaSupport");
        int started = output.indexOf("JavaBridge started");
        int version = output.indexOf("Java Version: " + System.getProperty("java.version"));
        int stopped = output.indexOf("JavaBridge stopped");
        // A missing message gives indexOf -1, which breaks the chain of comparisons. The version
        // must match this JVM's, because runJava starts the child with the same java.home binary.
        assertTrue(started >= 0 && started < version && version < stopped, output);
    }

    @Test
    void shownWindowIsRecordedByItsHandle() throws Exception {
        JFrame frame = Gui.show(new JFrame("tracked"));
        int hWnd = JavaSupportImpl.GetHWND(frame);
        assertNotEquals(0, hWnd);
        assertTrue(JavaSupportImpl.IsJavaWindow(hWnd));
        assertFalse(JavaSupportImpl.IsJavaWindow(hWnd + 0x1000000));
        frame.dispose();
    }
}
