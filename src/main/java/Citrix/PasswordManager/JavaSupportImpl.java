/*
 * Bridges Java's AWT and Swing component tree to native code through static native methods,
 * keeping a table from native window handles (as decimal strings) to components. The constructor
 * hooks the accessibility event monitors, seeds the table from existing top-level windows and then
 * starts the native bridge; window and container events keep the table current afterwards. Native
 * callers look a component up by handle, walk parents and children, and read or drive it through
 * accessible actions, text and list selection, each call returning a JavaSupportResult. Applet
 * load tracking takes the lock on hAppletWndLoadedMap in both componentAdded and
 * RegisterForAppletLoad, so a waiting process is notified whether it registers before or after the
 * load.
 */
package Citrix.PasswordManager;

import com.sun.java.accessibility.util.AWTEventMonitor;
import com.sun.java.accessibility.util.EventQueueMonitor;
import com.sun.java.accessibility.util.GUIInitializedListener;
import com.sun.java.accessibility.util.SwingEventMonitor;
import com.sun.java.accessibility.util.TopLevelWindowListener;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleAction;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleEditableText;
import javax.accessibility.AccessibleText;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import sun.applet.AppletPanel;
import sun.awt.windows.WEmbeddedFrame;

/**
 * Implements the listener interfaces so one instance can be registered with both the Swing and AWT
 * monitors; all state is static, so every instance shares the same maps.
 */
public class JavaSupportImpl implements WindowListener, TopLevelWindowListener,
    GUIInitializedListener, ContainerListener {

    /**
     * Native bridge start and stop; InitializeJavaBridge runs at the end of the constructor, after
     * listeners and the handle table are set up, and Shutdown calls ShutdownJavaBridge.
     */
    private native static void InitializeJavaBridge();
    private native static void ShutdownJavaBridge();
    /**
     * Native lookup of a component's window handle; this class treats a result of 0 as no handle,
     * as AddWindowToMap and windowClosed check.
     */
    public native static int GetHWND(Component obj);



    public static native void Trace(String Message);
    public native static void AppletLoad(int processId, int appletHwnd);


    /**
     * Handle string to an ArrayList of process-id strings waiting for an applet in that frame; an
     * entry is removed as soon as the load is seen, and all access happens under the lock on
     * hAppletWndLoadedMap.
     */
    private static Hashtable hAppletWndLoadToProcIdsMap = new Hashtable();
    /**
     * Handle string to the loaded Applet; its monitor also guards hAppletWndLoadToProcIdsMap, so a
     * registration and a load event can't interleave and drop a waiter.
     */
    private static Hashtable hAppletWndLoadedMap = new Hashtable();
    /**
     * Handle string to component; keys are built with String.valueOf, so every lookup must convert
     * the same way, e.g. handle 1234 becomes "1234".
     */
    private static Hashtable hWndToWindowComponentMap = new Hashtable();
    /**
     * Component to the thread currently flashing it, keyed by the component object itself, so
     * StopFlashControl can find and interrupt it.
     */
    private static Hashtable compToFlashCompThread = new Hashtable();



    public JavaSupportImpl() {

        // Listeners are registered before existing windows are enumerated, so a window created in
        // between is still caught by topLevelWindowCreated; AddWindowToMap skips handles already
        // present, so being seen twice is harmless.
        SwingEventMonitor.addWindowListener(this);
        SwingEventMonitor.addContainerListener(this);
        AWTEventMonitor.addWindowListener(this);
        AWTEventMonitor.addContainerListener(this);
        EventQueueMonitor.addGUIInitializedListener(this);
        EventQueueMonitor.addTopLevelWindowListener(this);

        Window[] topLevelWnds = EventQueueMonitor.getTopLevelWindows();
        if (topLevelWnds != null) {
            for (int i=0; i<topLevelWnds.length; i++) {
                AddWindowToMap(topLevelWnds[i]);
            }
        }

        // The native bridge starts only after the table holds the current windows, so lookups
        // coming from native code can already find them.
        InitializeJavaBridge();

        String sVersion = System.getProperty("java.version");
        Trace("Java Version: " + sVersion);

        try
        {
            // Waits half a second before the constructor returns; an interruption just ends the
            // wait early.
            Thread.sleep(500);
        }
        catch (InterruptedException consumeException) {}

    }

    public void Shutdown() {

        Trace("Shutting down java bridge...");
        ShutdownJavaBridge();
        Trace("Java bridge shut down successfully.");

    }


	public void guiInitialized() {
        Trace("Gui Initialized");
	}


	public void componentAdded(ContainerEvent e) {

        // An applet panel added to an embedded frame is recorded. Both HWNDs go in, and
        // GetAppletControl later walks frame, then child 0, then child 0 again.
        if ((e.getContainer() instanceof WEmbeddedFrame) &&
            (e.getChild() instanceof AppletPanel)) {

            {
                Container obj = e.getContainer();

                // The frame and the panel are both stored with put, replacing any earlier entry
                // for the same handle, whereas AddWindowToMap keeps the first component it saw.
                int hWnd = JavaSupportImpl.GetHWND(obj);
                Trace("Adding WEmbeddedFrame HWND to map: " + String.valueOf(hWnd) + " Component: " + obj.getClass().getName());
                hWndToWindowComponentMap.put(String.valueOf(hWnd), obj);
            }

            {
                Component obj = e.getChild();

                int hWnd = JavaSupportImpl.GetHWND(obj);
                Trace("Adding AppletPanel HWND to map: " + String.valueOf(hWnd) + " Component: " + obj.getClass().getName());
                hWndToWindowComponentMap.put(String.valueOf(hWnd), obj);
            }

        }

        // An applet added to its panel is loaded: record the WEmbeddedFrame that holds the panel
        // and tell each process waiting on it once, under the lock RegisterForAppletLoad takes.
        if ((e.getContainer() instanceof AppletPanel) &&
            (e.getChild() instanceof java.applet.Applet)) {

            // The panel's parent is the WEmbeddedFrame, so a load is keyed by the frame's handle;
            // RegisterForAppletLoad must be given that same handle for a waiter to match.
            int hWnd = JavaSupportImpl.GetHWND(e.getContainer().getParent());
            synchronized (hAppletWndLoadedMap) {
                Trace("Applet loaded in HWND " + String.valueOf(hWnd));
                hAppletWndLoadedMap.put(String.valueOf(hWnd), e.getChild());
                // Removing the waiter list means each queued process gets exactly one
                // AppletLoadedThread here; later registrations see the loaded map instead. The
                // list is null when nobody was waiting.
                ArrayList procIdList = (ArrayList)hAppletWndLoadToProcIdsMap.remove(String.valueOf(hWnd));
                for (int i = 0; procIdList != null && i < procIdList.size(); i++) {
                    // Process ids are queued as strings and parsed back to int for the notifying
                    // thread.
                    AppletLoadedThread appThread = new AppletLoadedThread(Integer.parseInt((String)procIdList.get(i)), hWnd);
                    appThread.start();
                }
            }
        }

	}


	/**
	 * Removals leave the handle table unchanged; entries are only deleted by windowClosed.
	 */
	public void componentRemoved(ContainerEvent e) {

    }


    public void windowIconified(WindowEvent e)
    {
        Trace("Window Iconified");
    }


    public void windowDeiconified(WindowEvent e)
    {
        Trace("Window Deiconified");
    }


    public void windowClosed(WindowEvent e)
    {
        Trace("Window Closed");

        Component closeComp = e.getComponent();
        // Dropping the closed window's handle makes IsJavaWindow and GetJavaControlFromHWND stop
        // reporting it.
        int hWnd = JavaSupportImpl.GetHWND(closeComp);
        if (hWnd != 0) {
            Trace("Removing HWND from map: " + String.valueOf(hWnd));
            hWndToWindowComponentMap.remove(String.valueOf(hWnd));
        }

    }


    public void windowClosing(WindowEvent e)
    {
        Trace("Window Closing");
    }


    public void windowOpened(WindowEvent e)
    {
        Trace("Window Opened");
        // Opening and activation both re-add the window; AddWindowToMap ignores handles already in
        // the table.
        AddWindowToMap(e.getComponent());
    }


    public void windowActivated(WindowEvent e)
    {
        Trace("Window Activated");
        AddWindowToMap(e.getComponent());
    }


    /**
     * Keeps the first component seen for a handle; a handle of 0 is traced and not stored.
     */
    public void AddWindowToMap(Component newComp) {
        int hWnd = JavaSupportImpl.GetHWND(newComp);
        if (hWnd == 0) {
            Trace("HWND is Zero for Component" + newComp.toString());
        }
        else if (!hWndToWindowComponentMap.containsKey(String.valueOf(hWnd))){
            Trace("Adding HWND to map: " + String.valueOf(hWnd) + " Component=" + newComp.toString());
            hWndToWindowComponentMap.put(String.valueOf(hWnd), newComp);
        }
    }


    public void windowDeactivated(WindowEvent e)
    {
        Trace("Window Deactivated");
    }


    public void topLevelWindowCreated(Window w)
    {
        Trace("Top Level Window Created");
        AddWindowToMap(w);
    }


    public void topLevelWindowDestroyed(Window w)
    {

    }


	/**
	 * True only for handles currently in the table, e.g. after a window was opened or created and
	 * before it closed.
	 */
	public static boolean IsJavaWindow(int hWnd) {
        return hWndToWindowComponentMap.containsKey(String.valueOf(hWnd));
    }


    /**
     * Returns the accessible action descriptions in index order, an empty array when the context
     * has no AccessibleAction, or UnsupportedType for objects that aren't Accessible.
     */
    public static JavaSupportResult GetActions(Object object)
    {

        if (object instanceof Accessible == false)
        {
            return JavaSupportResult.UnsupportedType;
        }

        AccessibleAction acc = ((Accessible)object).getAccessibleContext().getAccessibleAction();
        if (acc == null) {
            return JavaSupportResult.SuccessWithRetVal(new String[0]);
        }

        // Array position i matches the index PerformAction passes to doAccessibleAction for the
        // same description.
        String []sActions = new String[acc.getAccessibleActionCount()];

        for (int i = 0; i < acc.getAccessibleActionCount(); i++)
        {
            sActions[i] = acc.getAccessibleActionDescription(i);
        }

        return JavaSupportResult.SuccessWithRetVal(sActions);
    }


    public static JavaSupportResult PerformAction(Object object, String action)
    {
        // A "click" in any letter case on an AWT Button or Swing JButton is handled directly; any
        // other action, or a click on another type, falls through to the accessible action lookup.
        if (action.toLowerCase(Locale.US).compareTo("click") == 0) {
            if (object instanceof Button) {
                Trace("Clicking AWT button");
                Button button = (Button)object;
                // Dispatching an ACTION_PERFORMED event reaches the button's action listeners
                // without any visual press.
                button.dispatchEvent(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, ""));
                return JavaSupportResult.Success;
            }
            else if (object instanceof javax.swing.JButton) {
                Trace("Clicking Swing button");
                javax.swing.JButton button = (javax.swing.JButton)object;
                // doClick presses and releases the button, keeping it shown pressed for 300 ms.
                button.doClick(300);
                return JavaSupportResult.Success;
            }
        }

        // UnsupportedType covers objects that aren't Accessible or have no context;
        // UnsupportedAction covers a missing action interface or no matching description.
        Accessible accObj = (object instanceof Accessible) ? (Accessible)object : null;
        if (accObj == null) {
            return JavaSupportResult.UnsupportedType;
        }

        AccessibleContext accContext = accObj.getAccessibleContext();
        if (accContext == null) {
            return JavaSupportResult.UnsupportedType;
        }

        AccessibleAction acc = accContext.getAccessibleAction();
        if (acc == null) {
            return JavaSupportResult.UnsupportedAction;
        }

        for (int i = 0; i < acc.getAccessibleActionCount(); i++)
        {
            String actionDesc = acc.getAccessibleActionDescription(i);
            // The match is exact and case-sensitive, and the first matching index runs, so
            // duplicate descriptions always resolve to the lowest index.
            if (actionDesc.compareTo(action) == 0)
            {
                acc.doAccessibleAction(i);
                return JavaSupportResult.Success;
            }
        }

        return JavaSupportResult.UnsupportedAction;
    }


    /**
     * Collects each item's toString for JComboBox, a JList's model, or an AWT List, in display
     * order, returning them as an ArrayList of strings; any other type gives UnsupportedType.
     */
    public static JavaSupportResult GetValueList(Object cbObj)
    {
        ArrayList values = new ArrayList();

        if (cbObj instanceof javax.swing.JComboBox)
        {
            javax.swing.JComboBox cbo = (javax.swing.JComboBox)cbObj;
            for (int i = 0; i < cbo.getItemCount(); i++)
            {
                values.add(cbo.getItemAt(i).toString());
            }
        }
        else if (cbObj instanceof javax.swing.JList)
        {
            javax.swing.JList jlst = (javax.swing.JList)cbObj;
            javax.swing.ListModel list = jlst.getModel();

            Trace("List Model Size: " + String.valueOf(list.getSize()));
            for (int i = 0; i < list.getSize(); i++)
            {
                values.add(list.getElementAt(i).toString());
            }
        }
        else if (cbObj instanceof java.awt.List)
        {
            java.awt.List clst = (java.awt.List)cbObj;

            for (int i = 0; i < clst.getItemCount(); i++)
            {
                values.add(clst.getItem(i));
            }
        }
        else
        {
            Trace("Unsupported object type" + cbObj.getClass().getName());
            return JavaSupportResult.UnsupportedType;
        }

        return JavaSupportResult.SuccessWithRetVal(values);
    }


    /**
     * Selects the first item whose string equals selection exactly, so with duplicates the lowest
     * index wins. No match gives IndexOutOfRange, except that an editable JComboBox with a
     * JTextField editor takes the text as a typed value and reports Success.
     */
    public static JavaSupportResult SelectValue(Object cbObj, String selection)
    {
        Trace("Selecting value");

        if (cbObj instanceof javax.swing.JComboBox)
        {
            Trace("This is a combo box");
            javax.swing.JComboBox cbo = (javax.swing.JComboBox)cbObj;
            for (int i = 0; i < cbo.getItemCount(); i++)
            {
                Trace("Selection " + String.valueOf(i) + ": " + cbo.getItemAt(i).toString());
                if (selection.compareTo(cbo.getItemAt(i).toString()) == 0)
                {
                    cbo.setSelectedIndex(i);
                    return JavaSupportResult.Success;
                }
            }

            // Try to set the editor value if combo box is not read only
            if (cbo.isEditable()) {
                Trace("No matching values found.  Setting custom text value instead.");

                Component editor = cbo.getEditor().getEditorComponent();
                if (editor != null && editor instanceof JTextField) {
                    // Set value
                    ((JTextField)editor).setText(selection);

                    // Need to trigger action
                    cbo.actionPerformed(null);

                    return JavaSupportResult.Success;
                }
            }

            return JavaSupportResult.IndexOutOfRange;
        }
        else if (cbObj instanceof javax.swing.JList)
        {
            javax.swing.JList jlst = (javax.swing.JList)cbObj;
            javax.swing.ListModel list = jlst.getModel();

            Trace("List Model Size: " + String.valueOf(list.getSize()));
            for (int i = 0; i < list.getSize(); i++)
            {
                Trace("Selection " + String.valueOf(i) + ": " + list.getElementAt(i).toString());
                if (selection.compareTo(list.getElementAt(i).toString()) == 0)
                {
                    jlst.setSelectedIndex(i);
                    return JavaSupportResult.Success;
                }
            }

            return JavaSupportResult.IndexOutOfRange;
        }
        else if (cbObj instanceof java.awt.List)
        {
            java.awt.List clst = (java.awt.List)cbObj;

            for (int i = 0; i < clst.getItemCount(); i++)
            {
                if(selection.compareTo(clst.getItem(i)) == 0)
                {
                    // select on an AWT List highlights that row through the list's own selection
                    // mode.
                    clst.select(i);
                    return JavaSupportResult.Success;
                }
            }

            return JavaSupportResult.IndexOutOfRange;
        }
        else
        {
            Trace("Can't select a value for this type" + cbObj.getClass().toString());
            return JavaSupportResult.UnsupportedType;
        }
    }


    /**
     * Always returns success: objects that aren't Accessible and contexts with no text give "",
     * editable text is read character by character, otherwise a non-empty accessible name is
     * returned.
     */
    public static JavaSupportResult GetText(Object obj)
    {
        String sTxt = "";

        if (obj instanceof Accessible == false)
        {
            // Non-accessible objects yield empty text rather than an error
            return JavaSupportResult.SuccessWithRetVal(sTxt);
        }

        AccessibleContext context = ((Accessible)obj).getAccessibleContext();
        AccessibleEditableText editText = null;

        // Editable text is read only when the context object itself implements
        // AccessibleEditableText.
        if (context instanceof AccessibleEditableText)
        {
            editText = context.getAccessibleEditableText();
        }

        if (editText != null)
        {
            Trace("Retrieved accessible editable text object.");
            int nChars = editText.getCharCount();
            Trace("Character count: " + String.valueOf(nChars));

            StringBuffer strValue = new StringBuffer(nChars);

            for (int i = 0; i < nChars; i++)
            {
                // Each getAtIndex(CHARACTER, i) yields the one-character string at i, so "ab" is
                // rebuilt as "a" then "b".
                strValue.append(editText.getAtIndex(AccessibleText.CHARACTER, i));
            }

            sTxt = strValue.toString();
            Trace("Get Text Value: " + sTxt);

            if (sTxt == null) {
                sTxt = "";
            }

            return JavaSupportResult.SuccessWithRetVal(sTxt);
        }

        // Try to get accessible name
        try {
            // Exceptions from getAccessibleName are swallowed, so the call still returns the
            // empty-text result.
            Trace("Attempting to get accessible name");
            String accName = context.getAccessibleName();
            if (accName != null && accName.length() > 0) {
                return JavaSupportResult.SuccessWithRetVal(accName);
            }
        }
        catch (Exception ex) {}

        return JavaSupportResult.SuccessWithRetVal(sTxt);
    }


    /**
     * Routes by type: an editable accessible context gets its text replaced, unless its parent is
     * a JComboBox, which is driven through SelectValue instead; an AWT TextField uses setText; a
     * bare JComboBox goes to SelectValue. SelectValue's result is passed through, e.g.
     * IndexOutOfRange for a read-only combo with no matching item.
     */
    public static JavaSupportResult ReplaceEditableText(Object obj, String txt)
    {
        Trace("Replacing editable text");

        if (obj instanceof Accessible == false)
        {
            return JavaSupportResult.UnsupportedType;
        }

        AccessibleContext context = ((Accessible)obj).getAccessibleContext();

        if (context instanceof AccessibleEditableText)
        {
            // see if we're interacting with the text component of a combo box
            if (obj instanceof Component) {
                Container parentComp = ((Component)obj).getParent();
                if (parentComp != null && parentComp instanceof JComboBox) {
                    Trace("Text control parent is a combo box, interact with parent instead");
                    return JavaSupportImpl.SelectValue(parentComp, txt);
                }
            }

            AccessibleEditableText editText = context.getAccessibleEditableText();
            editText.setTextContents(txt);
        }
        else if (obj instanceof TextField)
        {
            TextField txtField = (TextField)obj;
            txtField.setText(txt);
        }
        else if (obj instanceof JComboBox)
        {
            return SelectValue(obj, txt);
        }
        else
        {
            return JavaSupportResult.UnsupportedType;
        }

        return JavaSupportResult.Success;
    }


    public static JavaSupportResult GetJavaControlFromHWND(int hWnd) {

        String strHwnd = String.valueOf(hWnd);

        if (hWndToWindowComponentMap.containsKey(strHwnd)){
            // The stored component is wrapped in a JavaControl; a handle not in the table gives
            // ObjectNotFound.
            return JavaSupportResult.SuccessWithRetVal(new JavaControl(hWndToWindowComponentMap.get(strHwnd)));
        }
        else
        {
            return JavaSupportResult.ObjectNotFound;
        }
    }


    /**
     * Unlike the child lookup, the parent is returned as the Container itself, not wrapped in a
     * JavaControl, and a component with no parent yields success carrying null.
     */
    public static JavaSupportResult GetParentJavaControl(Object obj)
    {
        if (obj instanceof java.awt.Component == false) {
            return JavaSupportResult.UnsupportedType;
        }

        java.awt.Component comp = (java.awt.Component)obj;

        java.awt.Container parent = comp.getParent();

        return JavaSupportResult.SuccessWithRetVal(parent);
    }


    public static JavaSupportResult GetChildJavaControl(Object obj, int index)
    {
        if (obj instanceof java.awt.Container == false) {
            return JavaSupportResult.UnsupportedType;
        }

        java.awt.Container obContainer = (java.awt.Container)obj;

        // An index at or past the count gives IndexOutOfRange, e.g. index 2 of a container with
        // two children.
        if (index >= obContainer.getComponentCount()) {
            return JavaSupportResult.IndexOutOfRange;
        }

        Component component = obContainer.getComponent(index);

        if (component == null) {
            return JavaSupportResult.ObjectNotFound;
        }

        return JavaSupportResult.SuccessWithRetVal(new JavaControl(component));
    }


    /**
     * Interrupts the thread recorded for this component; how it responds to the interrupt is up to
     * FlashComponentThread.
     */
    public static JavaSupportResult StopFlashControl(Object obj)
    {
        if (obj instanceof java.awt.Component == false) {
            return JavaSupportResult.UnsupportedType;
        }

        if (compToFlashCompThread.containsKey(obj)) {
            Thread flashThread = (Thread)compToFlashCompThread.get(obj);
            flashThread.interrupt();

            return JavaSupportResult.Success;
        }
        else {
            return JavaSupportResult.ObjectNotFound;
        }
    }


    public static JavaSupportResult StartFlashControl(Object obj, int lvlVal) {
        if (obj instanceof java.awt.Component == false) {
            return JavaSupportResult.UnsupportedType;
        }

        final java.awt.Component comp = (java.awt.Component)obj;

        // If the component is already flashing, attempt to stop the flash
        StopFlashControl(comp);

        // Flashes between the component's current background and a fixed RGB color, with lvlVal
        // passed through unchanged.
        FlashComponentThread flashThread = new FlashComponentThread(comp, comp.getBackground(), new Color(255, 152, 0), lvlVal);
        compToFlashCompThread.put(obj, flashThread);
        flashThread.start();

        return JavaSupportResult.Success;
    }


    /**
     * Walks from the handle's frame to child 0 and then child 0 again, requiring WEmbeddedFrame,
     * AppletPanel and Applet at each step. Lookup failures are returned as they are and a wrong
     * class gives UnsupportedType; on success the last GetChildJavaControl result, holding the
     * applet in a JavaControl, is returned.
     */
    public static JavaSupportResult GetAppletControl(int hWndWin) {

        JavaSupportResult jsrResult;

        jsrResult = GetJavaControlFromHWND(hWndWin);
        // A return code of 0 means success for every JavaSupportResult, including those with a
        // payload.
        if (jsrResult.GetReturnCode() != 0) {
            // Failure - return result
            return jsrResult;
        }

        // Success - get java control from result
        JavaControl jcWindow = (JavaControl)jsrResult.GetObject();

        // Get window object from control
        Object objWindow = jcWindow.GetControlObject();
        if (objWindow instanceof sun.awt.windows.WEmbeddedFrame == false) {
            // Failure - return result
            Trace("Expected sun.awt.windows.WEmbeddedFrame class.  Instead received" + objWindow.getClass().getName() + " HWND: " + String.valueOf(hWndWin));
            return JavaSupportResult.UnsupportedType;
        }

        jsrResult = GetChildJavaControl(objWindow, 0);
        if (jsrResult.GetReturnCode() != 0) {
            // Failure - return result
            return jsrResult;
        }

        // Success - get java control from result
        JavaControl jcApplPnl = (JavaControl)jsrResult.GetObject();

        // Get applet pannel from control
        Object objApplPnl = jcApplPnl.GetControlObject();
        if (objApplPnl instanceof sun.applet.AppletPanel == false) {
            // Failure - return result
            Trace("Expected sun.applet.AppletPanel class.  Instead received" + objApplPnl.getClass().getName());
            return JavaSupportResult.UnsupportedType;
        }

        jsrResult = GetChildJavaControl(objApplPnl, 0);
        if (jsrResult.GetReturnCode() != 0) {
            // Failure - return result
            return jsrResult;
        }

        // Success - get java control from result
        JavaControl jcAppl = (JavaControl)jsrResult.GetObject();

        // Get applet from control
        Object objAppl = jcAppl.GetControlObject();
        if (objAppl instanceof java.applet.Applet == false) {
            // Failure - return result
            Trace("Expected java.applet.Applet class.  Instead received" + objAppl.getClass().getName());
            return JavaSupportResult.UnsupportedType;
        }


        // Success - return final result
        return jsrResult;
    }


    /**
     * Same walk as GetAppletControl, but every outcome is a success carrying a status int read
     * with GetInteger: 4 when the frame or panel is missing or of the wrong class, 3 when the
     * panel's first child isn't an Applet, 1 when the applet is active, 2 when it is present but
     * not active.
     */
    public static JavaSupportResult GetAppletLoadStatus(int hWndWin) {

        JavaSupportResult jsrResult;

        jsrResult = GetJavaControlFromHWND(hWndWin);
        if (jsrResult.GetReturnCode() != 0) {
            // Failure - report applet not found
            return JavaSupportResult.SuccessWithInt(4);
        }

        // Success - get java control from result
        JavaControl jcWindow = (JavaControl)jsrResult.GetObject();

        // Get window object from control
        Object objWindow = jcWindow.GetControlObject();
        if (objWindow instanceof sun.awt.windows.WEmbeddedFrame == false) {
            // Failure - report applet not found
            Trace("Expected sun.awt.windows.WEmbeddedFrame class.  Instead received" + objWindow.getClass().getName() + " HWND: " + String.valueOf(hWndWin));
            return JavaSupportResult.SuccessWithInt(4);
        }

        jsrResult = GetChildJavaControl(objWindow, 0);
        if (jsrResult.GetReturnCode() != 0) {
            // Failure - report applet not found
            return JavaSupportResult.SuccessWithInt(4);
        }

        // Success - get java control from result
        JavaControl jcApplPnl = (JavaControl)jsrResult.GetObject();

        // Get applet pannel from control
        Object objApplPnl = jcApplPnl.GetControlObject();
        if (objApplPnl instanceof sun.applet.AppletPanel == false) {
            // Failure - report applet not found
            Trace("Expected sun.applet.AppletPanel class.  Instead received" + objApplPnl.getClass().getName());
            return JavaSupportResult.SuccessWithInt(4);
        }

        jsrResult = GetChildJavaControl(objApplPnl, 0);
        if (jsrResult.GetReturnCode() != 0) {
            // Failure - report applet not found
            return JavaSupportResult.SuccessWithInt(4);
        }

        // Success - get java control from result
        JavaControl jcAppl = (JavaControl)jsrResult.GetObject();

        // Get applet from control
        Object objAppl = jcAppl.GetControlObject();
        if (objAppl instanceof java.applet.Applet == false) {
            // Failure - return failed applet load
            return JavaSupportResult.SuccessWithInt(3);
        }

        // Success - return correct applet load state
        if (((java.applet.Applet)objAppl).isActive()) {
            Trace("Applet is active HWND=" + String.valueOf(hWndWin));
            return JavaSupportResult.SuccessWithInt(1);
        }

        return JavaSupportResult.SuccessWithInt(2);
    }


    /**
     * Runs under the same lock as componentAdded: if the load was already seen, a notifying thread
     * starts at once; otherwise the process id is queued for that handle. Registering one process
     * twice before the load queues it twice, so it is notified twice.
     */
    public static JavaSupportResult RegisterForAppletLoad(int processId, int hWndWin) {

        synchronized (hAppletWndLoadedMap) {
            if (hAppletWndLoadedMap.containsKey(String.valueOf(hWndWin))) {
                Trace("Applet already loaded on call to register for applet load");
                AppletLoadedThread appThread = new AppletLoadedThread(processId, hWndWin);
                appThread.start();
            }
            else {
                Trace("Adding process id " + String.valueOf(processId) + " to list of processes waiting for applet HWND " + String.valueOf(hWndWin));
                // The first waiter for a handle creates its list; later waiters append in order,
                // which is the order their threads start.
                if (hAppletWndLoadToProcIdsMap.containsKey(String.valueOf(hWndWin)) == false) {
                    ArrayList procIdList = new ArrayList();
                    procIdList.add(String.valueOf(processId));
                    hAppletWndLoadToProcIdsMap.put(String.valueOf(hWndWin), procIdList);
                }
                else {
                    ArrayList procIdList = ((ArrayList)(hAppletWndLoadToProcIdsMap.get(String.valueOf(hWndWin))));
                    procIdList.add(String.valueOf(processId));
                }
            }
        }

        return JavaSupportResult.Success;
    }

 }
