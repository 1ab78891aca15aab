/*
 * Wraps an AWT or Swing component and, in the constructor, works out a snapshot of it: a role
 * string, whether its text is editable or hidden, and its direct child count. Callers read that
 * snapshot through getters. Role and text flags are set only for components that implement
 * Accessible; others keep an empty role and false flags. Visibility, enabled and showing state are
 * not cached but read from the component on each call.
 */
package Citrix.PasswordManager;

import java.awt.Component;
import java.awt.Container;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleEditableText;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPasswordField;
import javax.swing.text.JTextComponent;

public class JavaControl {
  public JavaControl(Object control) 
  { 
    // The cast throws ClassCastException if the argument is not a Component. A null argument
    // passes the cast but fails on the next line with NullPointerException.
    controlComp = (Component)control;
    className = controlComp.getClass().getName();
    if (controlComp instanceof Accessible)
    {
      // Starts from the accessible role's string form. The else-if chain below then replaces it
      // for known widget types, and the first match wins, so a JPasswordField gets "password text"
      // rather than "text" because it is tested first.
      role = ((Accessible)controlComp).getAccessibleContext().getAccessibleRole().toString();
      if (controlComp instanceof JLabel || controlComp instanceof java.awt.Label)
      {
        role = "label";
      }
      else
      if (controlComp instanceof JPasswordField)
      {
        role = "password text";
      }
      else
      if (controlComp instanceof JTextComponent || controlComp instanceof java.awt.TextField)
      {
        role = "text";
      }
      else
      if (controlComp instanceof JComboBox || controlComp instanceof java.awt.Choice)
      {
        role = "combo box";
      }
      else
      if (controlComp instanceof JList || controlComp instanceof java.awt.List)
      {
        role = "list";
      }
      else
      if (controlComp instanceof AbstractButton || controlComp instanceof java.awt.Button)
      {
        role = "push button";
      }
      // This check runs after the chain, so it overrides "push button" for a JButton whose parent
      // is a JComboBox, such as the combo's arrow button.
      if (controlComp instanceof JButton)   // A JButton inside a JComboBox is treated as disabled. 
      {
        if (controlComp.getParent() != null)
        {
          if (controlComp.getParent() instanceof JComboBox)
          {
            role = "disabled"; // Disable this control.
          }
        }
      }
      // AWT text is tested before Swing. Only an AWT TextField with an echo character set, or a
      // JPasswordField, is marked hidden.
      if (controlComp instanceof java.awt.TextComponent)
      {
        editableText = ((java.awt.TextComponent)controlComp).isEditable();
        if (controlComp instanceof java.awt.TextField)
        {
          hiddenText = ((java.awt.TextField)controlComp).echoCharIsSet();
        }
      }
      else
      if (controlComp instanceof JTextComponent)
      {
        editableText = ((JTextComponent)controlComp).isEditable();
        if (controlComp instanceof JPasswordField)
        {
          hiddenText = true;
        }
      }
      else
      if (controlComp instanceof JComboBox)
      {
        editableText = ((JComboBox)controlComp).isEditable();
      }
      else
      if (controlComp instanceof AccessibleEditableText)
      {
        editableText = true;
      }
    }
    // Counts direct children only, not the whole subtree.
    if (controlComp instanceof Container)
    {
      numChildren = ((Container)controlComp).getComponentCount();
    }
    else
    {
      numChildren = 0;
    } 
  }

  private Component controlComp = null;
  private String role = "";
  private String className = "";
  private String controlId = "";
  private int numChildren = 0;
  private boolean editableText = false;
  private boolean hiddenText = false;
       
  public String GetRole(){ return role; }
  public String GetClassName(){ return className; }
  public String GetControlId(){ return controlId; }
  public int GetNumChildren(){ return numChildren; }
  public Object GetControlObject(){ return controlComp; }
  /**
   * Unlike the fields set in the constructor, these three ask the live component each time, so
   * they can change between calls.
   */
  public boolean isVisible(){ return controlComp.isVisible(); }
  public boolean isEnabled(){ return controlComp.isEnabled(); }
  public boolean isShowing(){ return controlComp.isShowing(); }
  public boolean isEditableText(){ return editableText; } 
  public boolean isHiddenText(){ return hiddenText; } 
}
