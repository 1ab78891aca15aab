/*
 * Checks the applet calls against the container shapes the browser plug-in builds: a
 * WEmbeddedFrame holding an AppletPanel. Each test moves the panel through the stages empty,
 * holding a non-applet child, holding an applet, and applet active. A test then asks
 * GetAppletLoadStatus or GetAppletControl what each stage reports. The main method is only run by
 * the last test, in a child JVM that loads JavaSupport, so that RegisterForAppletLoad notices can
 * be counted in its printed output.
 */
package Citrix.PasswordManager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Label;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.swing.JFrame;
import org.junit.jupiter.api.Test;
import sun.applet.AppletPanel;
import sun.awt.windows.WEmbeddedFrame;

/** An applet in an AppletPanel inside a WEmbeddedFrame, found, reported and announced. */
class AppletTest {

    /** A shown WEmbeddedFrame holding an empty AppletPanel, as the browser plug-in builds it. */
    static AppletPanel showAppletPanel() throws Exception {
        // Gui.show returns only after the bridge has recorded the frame's handle, so GetHWND on
        // the panel's parent is valid straight after this call.
        WEmbeddedFrame frame = Gui.show(new WEmbeddedFrame());
        AppletPanel panel = new AppletPanel();
        frame.add(panel);
        return panel;
    }

    /**
     * Asserts a zero return code before reading the integer, so every status compared below comes
     * from a successful call.
     */
    static int status(int hWnd) {
        JavaSupportResult result = JavaSupportImpl.GetAppletLoadStatus(hWnd);
        assertEquals(0, result.GetReturnCode());
        return result.GetInteger();
    }

    /**
     * Only isActive matters here: Applet.isActive asks its stub, and true is what moves the status
     * from 2 to 1.
     */
    static class ActiveStub implements AppletStub {
        public boolean isActive() { return true; }
        public URL getDocumentBase() { return null; }
        public URL getCodeBase() { return null; }
        public String getParameter(String name) { return null; }
        public AppletContext getAppletContext() { return null; }
        public void appletResize(int width, int height) {}
    }

    @Test
    void loadStatusFollowsTheApplet() throws Exception {
        AppletPanel panel = showAppletPanel();
        int hWnd = JavaSupportImpl.GetHWND(panel.getParent());
        // Adding 0x1000000 gives a handle the bridge has not recorded. An unknown handle, a frame
        // with no applet panel and an empty panel all report 4; a non-applet child gives 3, an
        // inactive applet 2 and an active applet 1.
        assertEquals(4, status(hWnd + 0x1000000));
        assertEquals(4, status(JavaSupportImpl.GetHWND(Gui.show(new JFrame("no applet")))));
        assertEquals(4, status(hWnd));
        Label label = new Label("loading");
        panel.add(label);
        assertEquals(3, status(hWnd));
        panel.remove(label);
        Applet applet = new Applet();
        panel.add(applet);
        assertEquals(2, status(hWnd));
        applet.setStub(new ActiveStub());
        assertEquals(1, status(hWnd));
    }

    @Test
    void appletControlIsFoundFromTheFrameHandle() throws Exception {
        AppletPanel panel = showAppletPanel();
        int hWnd = JavaSupportImpl.GetHWND(panel.getParent());
        // The failures are told apart: an unknown handle gives ObjectNotFound, a frame with no
        // panel gives UnsupportedType, and an empty panel gives IndexOutOfRange.
        assertSame(JavaSupportResult.ObjectNotFound, JavaSupportImpl.GetAppletControl(hWnd + 0x1000000));
        assertSame(JavaSupportResult.UnsupportedType, JavaSupportImpl.GetAppletControl(JavaSupportImpl.GetHWND(Gui.show(new JFrame("no applet")))));
        assertSame(JavaSupportResult.IndexOutOfRange, JavaSupportImpl.GetAppletControl(hWnd));
        Label label = new Label("loading");
        panel.add(label);
        assertSame(JavaSupportResult.UnsupportedType, JavaSupportImpl.GetAppletControl(hWnd));
        panel.remove(label);
        Applet applet = new Applet();
        panel.add(applet);
        JavaSupportResult result = JavaSupportImpl.GetAppletControl(hWnd);
        assertEquals(0, result.GetReturnCode());
        assertSame(applet, ((JavaControl)result.GetObject()).GetControlObject());
    }

    /** Child JVM: process 111 registers before the applet arrives, process 222 after. */
    public static void main(String[] args) throws Exception {
        AppletPanel panel = showAppletPanel();
        int hWnd = JavaSupportImpl.GetHWND(panel.getParent());
        System.out.println("frame HWND " + hWnd);
        JavaSupportImpl.RegisterForAppletLoad(111, hWnd);
        panel.add(new Applet());
        // This registration comes after the applet is already in the panel, so it covers the
        // already-loaded case; the test still expects exactly one notice for it.
        JavaSupportImpl.RegisterForAppletLoad(222, hWnd);
        // The JVM exits once the frame is gone and the AppletLoadedThreads have ended.
        ((WEmbeddedFrame)panel.getParent()).dispose();
    }

    @Test
    void eachWaitingProcessIsToldOnceThatTheAppletLoaded() throws Exception {
        // The system property makes the child's AWT Toolkit load JavaSupport as the assistive
        // technology, which starts the bridge that prints the notices.
        String output = Gui.runJava("-Djavax.accessibility.assistive_technologies=Citrix.PasswordManager.JavaSupport",
            "Citrix.PasswordManager.AppletTest");
        Matcher frame = Pattern.compile("frame HWND (\\d+)").matcher(output);
        assertTrue(frame.find(), output);
        for (String processId : new String[] {"111", "222"}) {
            // The notice must carry the frame's handle as the applet HWND. Splitting with limit -1
            // keeps trailing empty pieces, so the piece count minus one is the number of matches
            // even when the line ends the output: "A" + line + "B" splits into 2 pieces, giving 1.
            String line = "AppletLoad process " + processId + " applet HWND " + frame.group(1) + "\n";
            assertEquals(1, output.split(line, -1).length - 1, output);
        }
    }
}
