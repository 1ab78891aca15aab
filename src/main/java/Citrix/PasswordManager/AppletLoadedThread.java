package Citrix.PasswordManager;

/**
 *
 * Send a message to JavaBridge Server that the applet has been loaded.
 *
 */
class AppletLoadedThread extends Thread {

  public AppletLoadedThread(int argJavaBridgeServerProcId, int argAppletWnd) {
    hAppletWnd = argAppletWnd;
    javaBridgeServerProcId = argJavaBridgeServerProcId;
  }

  public void run() 
  {
    try
    {
      // Any exception from AppletLoad is discarded, so a failed notification just ends the thread
      // quietly.
      JavaSupportImpl.AppletLoad(javaBridgeServerProcId, hAppletWnd);
    } catch (Exception e) {}
	}

  private int hAppletWnd; 
  private int javaBridgeServerProcId;
}
