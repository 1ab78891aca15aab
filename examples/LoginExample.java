/*
 * Builds a small Swing login window and then, acting as the server side, drives it only through
 * JavaSupportImpl's static calls, printing each result. It waits until the window's handle is
 * recorded, turns the handle into a control, and walks the control tree into a role-to-control
 * table. It then fills the user, password and domain fields from the three arguments, reads the
 * user text back and clicks OK. The OK listener prints the field values, so the output shows
 * whether the bridge's edits reached the real Swing fields.
 */
import Citrix.PasswordManager.JavaControl;
import Citrix.PasswordManager.JavaSupportImpl;
import Citrix.PasswordManager.JavaSupportResult;

import java.awt.Component;
import java.awt.GridLayout;
import java.util.Hashtable;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Plays both hosts: a Java program with a login window that JavaSupport is loaded into, and the
 * JavaBridge server, which signs the user on through JavaSupportImpl's static calls.
 * Arguments: user password domain.
 */
public class LoginExample {

    public static void main(String[] args) throws Exception {
        JFrame frame = new JFrame("Login");
        JTextField user = new JTextField(12);
        JPasswordField password = new JPasswordField(12);
        JComboBox domain = new JComboBox(new String[] {"EAST", "WEST", "NORTH"});
        JButton ok = new JButton("OK");
        ok.addActionListener(e -> System.out.println("OK pressed: user=" + user.getText()
            + " password=" + new String(password.getPassword()) + " domain=" + domain.getSelectedItem()));
        frame.getContentPane().setLayout(new GridLayout(4, 2));
        frame.getContentPane().add(new JLabel("User"));
        frame.getContentPane().add(user);
        frame.getContentPane().add(new JLabel("Password"));
        frame.getContentPane().add(password);
        frame.getContentPane().add(new JLabel("Domain"));
        frame.getContentPane().add(domain);
        frame.getContentPane().add(ok);
        // The window must be packed and visible before GetHWND is asked for its handle;
        // invokeAndWait keeps that order by blocking until the event thread has shown it.
        SwingUtilities.invokeAndWait(() -> { frame.pack(); frame.setVisible(true); });

        // From here on, the JavaBridge server's part.
        int hWnd = JavaSupportImpl.GetHWND(frame);
        // The bridge records the handle some time after the window appears. This loop has no
        // time-out, so it spins for ever if the handle is never recorded.
        while (!JavaSupportImpl.IsJavaWindow(hWnd)) {
            Thread.sleep(50);
        }
        System.out.println("IsJavaWindow(" + hWnd + "): true");
        JavaSupportResult result = JavaSupportImpl.GetJavaControlFromHWND(hWnd);
        System.out.println("GetJavaControlFromHWND: " + result);
        Hashtable byRole = new Hashtable();
        // The cast assumes GetJavaControlFromHWND succeeded; on a failed result GetObject would
        // not be a JavaControl.
        Walk((JavaControl)result.GetObject(), "", byRole);

        // Each key is the first control found with that role, so "text" is the user field: the
        // password field has its own "password text" role, and the non-editable combo adds no text
        // editor.
        System.out.println("ReplaceEditableText user: " + JavaSupportImpl.ReplaceEditableText(byRole.get("text"), args[0]));
        System.out.println("ReplaceEditableText password: " + JavaSupportImpl.ReplaceEditableText(byRole.get("password text"), args[1]));
        System.out.println("SelectValue domain: " + JavaSupportImpl.SelectValue(byRole.get("combo box"), args[2]));
        result = JavaSupportImpl.GetText(byRole.get("text"));
        System.out.println("GetText user: " + result + " \"" + result.GetObject() + "\"");
        System.out.println("PerformAction click: " + JavaSupportImpl.PerformAction(byRole.get("push button"), "click"));
        // The visible frame keeps the AWT threads alive, so the program ends only through an
        // explicit exit.
        System.exit(0);
    }

    /** Prints the tree and keeps the first control of each role. */
    static void Walk(JavaControl control, String indent, Hashtable byRole) {
        System.out.println(indent + control.GetRole() + " " + control.GetClassName());
        // Pre-order traversal plus this check means the control met first in the tree keeps the
        // role; later controls with the same role are never stored.
        if (!byRole.containsKey(control.GetRole())) {
            byRole.put(control.GetRole(), control.GetControlObject());
        }
        for (int i = 0; i < control.GetNumChildren(); i++) {
            JavaSupportResult child = JavaSupportImpl.GetChildJavaControl(control.GetControlObject(), i);
            // A child whose result code is not zero, such as an unsupported type, is skipped along
            // with its whole subtree.
            if (child.GetReturnCode() == 0) {
                Walk((JavaControl)child.GetObject(), indent + "  ", byRole);
            }
        }
    }
}
