package Citrix.PasswordManager;

/**
 *
 * This class is part of the Password Manager's Java support.
 * It is responsible for checking the JVM being run by the client
 * user is capable of supporting accessibility. If so it loads
 * the native libraries required to support Java accessibility
 * and creates the JavaSupportImpl class.
 *
 * The main method is used as a shim to start the process.
*/
public class JavaSupport extends Thread {

  private JavaSupportImpl javaSupportImpl = null;

	public JavaSupport() 
  {
    try
    {
      // The version is compared as a string, not as a number.
      if (System.getProperty("java.version").compareTo("1.4") >= 0)
      {
        // load DLLs
        System.loadLibrary("JAWT");
	      System.loadLibrary("IPCInfrastructure");
				System.loadLibrary("CPMJho");
        // Class.forName throws rather than returning null when a class is missing, so
        // javaSupportImpl stays null.
        Class eventQueueMonitorClass = Class.forName("com.sun.java.accessibility.util.EventQueueMonitor");
        Class swingEventMonitorClass = Class.forName("com.sun.java.accessibility.util.SwingEventMonitor");
        if ((eventQueueMonitorClass != null) && (swingEventMonitorClass != null)) 
        {
          this.javaSupportImpl = new JavaSupportImpl();    
          // Register the JavaSupport object so we get notified when the JVM exits.
          Runtime.getRuntime().addShutdownHook(this);
        }
      }
    } catch (Exception e) {}
	}

  public void run() 
  {
    // This is null when setup failed, making shutdown a no-op.
    if (javaSupportImpl != null) 
    {
      javaSupportImpl.Shutdown();
    }
	}

	public static void main(String[] args) {
		new JavaSupport();
	}
}
