/*
 * Calls JavaSupportImpl's per-control static methods directly in the test JVM. These cover
 * handle-to-control lookup, roles and text flags, walking the tree, reading and replacing text,
 * value lists, selection, actions and flashing. Only the shared frame is shown, because handle
 * lookup needs a window the bridge has recorded; the other controls are built unshown and passed
 * in as objects. Failures are checked by identity against JavaSupportResult constants, so the
 * tests require those calls to return the shared instances themselves.
 */
package Citrix.PasswordManager;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.TextField;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The static calls the native JavaBridge makes on controls. */
class ControlTest {

    /**
     * Shown once in showWindow and shared by every test; only controlFromHandleDescribesTheWindow
     * looks it up by handle.
     */
    static JFrame frame;

    @BeforeAll
    static void showWindow() throws Exception {
        frame = Gui.show(new JFrame("login"));
    }

    /**
     * Asserts success before taking the object, so a failed call fails here with its code rather
     * than later as a ClassCastException.
     */
    static Object value(JavaSupportResult result) {
        assertEquals(0, result.GetReturnCode());
        return result.GetObject();
    }

    /**
     * The index follows the container's own component order, so child(panel, i) describes
     * panel.getComponent(i).
     */
    static JavaControl child(Container container, int index) {
        return (JavaControl)value(JavaSupportImpl.GetChildJavaControl(container, index));
    }

    @Test
    void controlFromHandleDescribesTheWindow() {
        int hWnd = JavaSupportImpl.GetHWND(frame);
        JavaControl control = (JavaControl)value(JavaSupportImpl.GetJavaControlFromHWND(hWnd));
        assertSame(frame, control.GetControlObject());
        assertEquals("frame", control.GetRole());
        assertEquals("javax.swing.JFrame", control.GetClassName());
        // A JFrame's only direct component is its root pane, so the count is 1 however much is
        // added to the content pane.
        assertEquals(1, control.GetNumChildren());
        assertTrue(control.isVisible() && control.isEnabled() && control.isShowing());
        assertSame(JavaSupportResult.ObjectNotFound, JavaSupportImpl.GetJavaControlFromHWND(hWnd + 0x1000000));
    }

    @Test
    void rolesAndTextFlags() {
        JTextField readOnly = new JTextField();
        readOnly.setEditable(false);
        TextField echo = new TextField();
        echo.setEchoChar('*');
        JComboBox combo = new JComboBox(new String[] {"a"});
        combo.setEditable(true);
        JPanel panel = new JPanel();
        // The order of adding must match the expected role array below, index for index.
        for (Component c : new Component[] {new JLabel("User"), new JPasswordField(), new JTextField(), readOnly,
                combo, new JList(), new JButton("OK"), echo}) {
            panel.add(c);
        }
        String[] roles = new String[panel.getComponentCount()];
        for (int i = 0; i < roles.length; i++) {
            roles[i] = child(panel, i).GetRole();
        }
        // Only JPasswordField gets "password text": a read-only JTextField and an AWT TextField
        // with an echo char both report plain "text".
        assertArrayEquals(new String[] {"label", "password text", "text", "text", "combo box", "list", "push button",
            "text"}, roles);
        assertTrue(child(panel, 1).isHiddenText() && child(panel, 1).isEditableText());
        assertTrue(child(panel, 2).isEditableText() && !child(panel, 2).isHiddenText());
        assertFalse(child(panel, 3).isEditableText());
        assertTrue(child(panel, 4).isEditableText());
        // The echoing AWT field is hidden by its flag, although its role stays "text".
        assertTrue(child(panel, 7).isHiddenText());
        // The combo's arrow button is a JButton child but reports "disabled" rather than "push
        // button". If the look and feel adds no JButton, nothing is checked.
        for (int i = 0; i < combo.getComponentCount(); i++) {
            if (combo.getComponent(i) instanceof JButton) {
                assertEquals("disabled", child(combo, i).GetRole());
            }
        }
    }

    @Test
    void walkTheControlTree() {
        JPanel panel = new JPanel();
        JLabel label = new JLabel("User");
        panel.add(label);
        JavaControl first = child(panel, 0);
        assertSame(label, first.GetControlObject());
        // GetParentJavaControl yields the parent container itself, not a JavaControl wrapping it.
        assertSame(panel, value(JavaSupportImpl.GetParentJavaControl(first.GetControlObject())));
        // An index equal to the child count is out of range. An AWT Button is not a Container
        // here, so asking it for a child gives UnsupportedType instead.
        assertSame(JavaSupportResult.IndexOutOfRange, JavaSupportImpl.GetChildJavaControl(panel, 1));
        assertSame(JavaSupportResult.UnsupportedType, JavaSupportImpl.GetChildJavaControl(new Button("OK"), 0));
    }

    @Test
    void getTextReadsEditableTextElseTheAccessibleName() {
        assertEquals("alice", value(JavaSupportImpl.GetText(new JTextField("alice"))));
        assertEquals("OK", value(JavaSupportImpl.GetText(new JButton("OK"))));
        assertEquals("", value(JavaSupportImpl.GetText(new JPanel())));
        // A non-control and a control with no text both succeed with an empty string instead of an
        // error code.
        assertEquals("", value(JavaSupportImpl.GetText("not a control")));
    }

    @Test
    void replaceEditableText() {
        JTextField user = new JTextField("old");
        JPasswordField password = new JPasswordField();
        TextField awtField = new TextField();
        assertSame(JavaSupportResult.Success, JavaSupportImpl.ReplaceEditableText(user, "alice"));
        assertSame(JavaSupportResult.Success, JavaSupportImpl.ReplaceEditableText(password, "secret"));
        assertSame(JavaSupportResult.Success, JavaSupportImpl.ReplaceEditableText(awtField, "bob"));
        assertEquals("alice", user.getText());
        assertEquals("secret", new String(password.getPassword()));
        assertEquals("bob", awtField.getText());

        JComboBox domain = new JComboBox(new String[] {"EAST", "WEST"});
        domain.setEditable(true);
        Object editor = domain.getEditor().getEditorComponent();
        // Writing into an editable combo's editor component also changes the combo's selected
        // item. For a non-editable combo, the text is applied by selecting the matching entry,
        // index 1.
        assertSame(JavaSupportResult.Success, JavaSupportImpl.ReplaceEditableText(editor, "WEST"));
        assertEquals("WEST", domain.getSelectedItem());
        JComboBox fixed = new JComboBox(new String[] {"EAST", "WEST"});
        assertSame(JavaSupportResult.Success, JavaSupportImpl.ReplaceEditableText(fixed, "WEST"));
        assertEquals(1, fixed.getSelectedIndex());
        // A JLabel has no editable text, so the call fails with UnsupportedType instead of
        // changing the label.
        assertSame(JavaSupportResult.UnsupportedType, JavaSupportImpl.ReplaceEditableText(new JLabel("User"), "x"));
    }

    @Test
    void valueListsOfCombosAndLists() {
        java.awt.List awtList = new java.awt.List();
        awtList.add("one");
        awtList.add("two");
        List expected = Arrays.asList("one", "two");
        // All three list kinds give a List equal to the same list of strings, so callers need not
        // care which kind they hold.
        assertEquals(expected, value(JavaSupportImpl.GetValueList(new JComboBox(new String[] {"one", "two"}))));
        assertEquals(expected, value(JavaSupportImpl.GetValueList(new JList(new String[] {"one", "two"}))));
        assertEquals(expected, value(JavaSupportImpl.GetValueList(awtList)));
        assertSame(JavaSupportResult.UnsupportedType, JavaSupportImpl.GetValueList(new JLabel("one")));
    }

    @Test
    void selectValueSelectsTheFirstExactMatch() {
        JComboBox combo = new JComboBox(new String[] {"one", "two", "two"});
        JList list = new JList(new String[] {"one", "two", "two"});
        java.awt.List awtList = new java.awt.List();
        awtList.add("one");
        awtList.add("two");
        awtList.add("two");
        for (Object control : new Object[] {combo, list, awtList}) {
            // "two" is at indices 1 and 2, and the first match wins. Matching is case-sensitive,
            // so "Two" gives IndexOutOfRange, and the checks after the loop show that the failed
            // call leaves index 1 selected.
            assertSame(JavaSupportResult.Success, JavaSupportImpl.SelectValue(control, "two"));
            assertSame(JavaSupportResult.IndexOutOfRange, JavaSupportImpl.SelectValue(control, "Two"));
        }
        assertEquals(1, combo.getSelectedIndex());
        assertEquals(1, list.getSelectedIndex());
        assertEquals(1, awtList.getSelectedIndex());
        combo.setEditable(true);
        // An editable combo accepts a value that is not in its list and makes it the selected
        // item.
        assertSame(JavaSupportResult.Success, JavaSupportImpl.SelectValue(combo, "three"));
        assertEquals("three", combo.getSelectedItem());
        assertSame(JavaSupportResult.UnsupportedType, JavaSupportImpl.SelectValue(new JLabel("two"), "two"));
    }

    @Test
    void actionsAreListedAndRun() {
        AtomicInteger clicks = new AtomicInteger();
        Button awtButton = new Button("OK");
        awtButton.addActionListener(e -> clicks.incrementAndGet());
        JButton swingButton = new JButton("OK");
        swingButton.addActionListener(e -> clicks.incrementAndGet());
        assertArrayEquals(new String[] {"click"}, (String[])value(JavaSupportImpl.GetActions(swingButton)));
        // Action names match regardless of case. The count is checked straight after both calls,
        // so each listener must have run before PerformAction returned.
        assertSame(JavaSupportResult.Success, JavaSupportImpl.PerformAction(awtButton, "Click"));
        assertSame(JavaSupportResult.Success, JavaSupportImpl.PerformAction(swingButton, "CLICK"));
        assertEquals(2, clicks.get());

        JCheckBox remember = new JCheckBox("Remember me");
        assertSame(JavaSupportResult.Success, JavaSupportImpl.PerformAction(remember, "click"));
        // Clicking a check box toggles it on, just as a user's click would.
        assertTrue(remember.isSelected());
        assertSame(JavaSupportResult.UnsupportedAction, JavaSupportImpl.PerformAction(remember, "open"));
        assertSame(JavaSupportResult.UnsupportedType, JavaSupportImpl.GetActions("not a control"));
        // A label succeeds with an empty action array, yet any named action on it is
        // UnsupportedAction. A non-component gives UnsupportedType for both calls.
        assertArrayEquals(new String[0], (String[])value(JavaSupportImpl.GetActions(new JLabel("User"))));
        assertSame(JavaSupportResult.UnsupportedAction, JavaSupportImpl.PerformAction(new JLabel("User"), "open"));
        assertSame(JavaSupportResult.UnsupportedType, JavaSupportImpl.PerformAction("not a control", "open"));
    }

    @Test
    void flashAlternatesOrangeUntilStopped() throws Exception {
        JLabel label = new JLabel("User");
        Color original = label.getBackground();
        // Stopping a control that is not flashing gives ObjectNotFound, so flashes are tracked per
        // control between start and stop.
        assertSame(JavaSupportResult.ObjectNotFound, JavaSupportImpl.StopFlashControl(label));
        assertSame(JavaSupportResult.Success, JavaSupportImpl.StartFlashControl(label, 100));
        // The flash paints orange (255, 152, 0) and sets the label opaque so the colour shows;
        // seeing the original colour next proves it alternates.
        Gui.waitFor("orange", () -> new Color(255, 152, 0).equals(label.getBackground()) && label.isOpaque());
        Gui.waitFor("the original colour", () -> original.equals(label.getBackground()));
        assertSame(JavaSupportResult.Success, JavaSupportImpl.StopFlashControl(label));
        // The flash thread restores the opacity last, just before it ends.
        Gui.waitFor("the flash to end", () -> !label.isOpaque());
        // Once the flash has ended, the label is back to its original background as well as its
        // opacity.
        assertEquals(original, label.getBackground());
    }
}
