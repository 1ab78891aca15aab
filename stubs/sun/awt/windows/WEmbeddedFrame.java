// Stand-in for the Windows JRE's sun.awt.windows.WEmbeddedFrame, the frame that embeds an applet in
// a browser window. The Linux JDK has no such class; JavaSupportImpl only tests instanceof on it.
package sun.awt.windows;

/**
 * Extends Frame directly, with no native peer, unlike the JRE class, which extends
 * sun.awt.EmbeddedFrame.
 */
public class WEmbeddedFrame extends java.awt.Frame {
}
