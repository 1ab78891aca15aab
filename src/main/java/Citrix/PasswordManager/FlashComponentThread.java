package Citrix.PasswordManager;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;

/**
 *
 * This thread is responsible for flashing a component.
 *
 */
class FlashComponentThread extends Thread {

    public FlashComponentThread(Component argFlashComp, Color argOrigColor, Color argFlashColor, int argFlashFrequency) {
        flashComp      = argFlashComp;
        origColor      = argOrigColor;
        flashColor     = argFlashColor;
        flashFrequency = argFlashFrequency;
        // The cast throws for a plain AWT component, leaving isOpaque at its default of true.
        try {  // remember the original opaqueness if argFlashComp is a JComponent
            isOpaque = ((JComponent)argFlashComp).isOpaque();
        } catch (Exception e) {}
    }

    private Component flashComp = null;
    private Color     origColor;
    private Color     flashColor;
    private int       flashFrequency;
    private boolean   isOpaque = true;

    public void run() {
        int doFlashColor = 0;
        // The loop only ends through an exception, normally an interrupt while sleeping, which
        // restores the original colour and opacity.
        while (true) {
            try { 
                if (doFlashColor != 0) {  
                    flashComp.setBackground(origColor);
                } else {  
                    flashComp.setBackground(flashColor);
                }
                // A background colour is only painted on an opaque JComponent, so opacity is
                // forced on while flashing.
                try {
                    if (!((JComponent)flashComp).isOpaque()) {
                        ((JComponent)flashComp).setOpaque(true);
                    } 
                } catch (Exception e) {}
                // flashFrequency is the time in milliseconds each colour stays shown; a negative
                // value throws here and stops the flash.
                Thread.sleep(flashFrequency);
                // doFlashColor starts at 0, so the first pass shows flashColor.
                doFlashColor = (doFlashColor == 0) ? 1 : 0; 
            } catch (Exception e) {  // if exception has occurred
                try {
                    flashComp.setBackground(origColor);  // set back to original color
                    try {  // put it back to correct opaqueness
                        ((JComponent)flashComp).setOpaque(isOpaque);
                    } catch (Exception e2) {}                    
                } catch (Exception exp) {}
                break;  // break out of loop and exit thread
            }
        }
    }
}
