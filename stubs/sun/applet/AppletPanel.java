// Stand-in for sun.applet.AppletPanel, the browser plug-in's applet container, which the JDK no
// longer has. JavaSupportImpl only tests instanceof on it.
package sun.applet;

/**
 * Concrete and empty here, unlike the JDK class, which is abstract.
 */
public class AppletPanel extends java.awt.Panel {
}
