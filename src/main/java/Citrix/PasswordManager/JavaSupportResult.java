/*
 * Result of each bridge call: a return code plus an optional object or int payload. Code 0 means
 * success; the shared failure constants use consecutive offsets above JavaSupportResultStart.
 */
package Citrix.PasswordManager;

public final class JavaSupportResult {
    /**
     * Failure codes count up from this base: UnsupportedType is base+1 through IndexOutOfRange at
     * base+4.
     */
    private static final int JavaSupportResultStart = 0xC0000150;

    public static final JavaSupportResult Success                  = new JavaSupportResult(0);
    
    public static final JavaSupportResult SuccessWithRetVal(Object obj) {
        return new JavaSupportResult(0, obj);
    }
    
    public static final JavaSupportResult SuccessWithInt(int nValue) {
        return new JavaSupportResult(0, nValue);
    }
    
    public static final JavaSupportResult UnsupportedType          = new JavaSupportResult(JavaSupportResultStart+1);
    public static final JavaSupportResult UnsupportedAction        = new JavaSupportResult(JavaSupportResultStart+2);
    public static final JavaSupportResult ObjectNotFound           = new JavaSupportResult(JavaSupportResultStart+3);
    public static final JavaSupportResult IndexOutOfRange          = new JavaSupportResult(JavaSupportResultStart+4);

    private JavaSupportResult(int code) {
        retCode = code;
    }
    
    /**
     * Both payload constructors store code 0, so results made by SuccessWithRetVal and
     * SuccessWithInt always report success.
     */
    private JavaSupportResult(int code, Object obj) {
        retCode = 0;
        this.obj = obj;
    }
    
    private JavaSupportResult(int code, int nValue) {
        retCode = 0;
        this.num = nValue;
    }
    
    private int retCode = 0;
    private int num = 0;
    private Object obj = null;



    /**
     * Gives only the decimal return code, e.g. "0" for any success, whatever the payload.
     */
    public String toString() {
        // return a string rep of the return code
        return String.valueOf(retCode);
    }
    
    public Object GetObject() {
        return obj;
    }
    
    public int GetInteger() {
        return num;
    }
    
    public int GetReturnCode() {
        return retCode;
    }
}
