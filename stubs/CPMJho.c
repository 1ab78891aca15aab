/* Stand-in for the vendor's CPMJho library, the native JavaBridge, on Linux. It implements the
   natives of Citrix.PasswordManager.JavaSupportImpl: the bridge's start, stop and trace lines and
   the AppletLoad message go to standard error, and GetHWND gives the X11 window id that JAWT
   reports for a component. */
#include <stdio.h>
#include <jni.h>
#include <jawt.h>
#include <jawt_md.h>

JNIEXPORT void JNICALL Java_Citrix_PasswordManager_JavaSupportImpl_InitializeJavaBridge(JNIEnv *env, jclass cls)
{
    fprintf(stderr, "JavaBridge started\n");
}

JNIEXPORT void JNICALL Java_Citrix_PasswordManager_JavaSupportImpl_ShutdownJavaBridge(JNIEnv *env, jclass cls)
{
    fprintf(stderr, "JavaBridge stopped\n");
}

JNIEXPORT void JNICALL Java_Citrix_PasswordManager_JavaSupportImpl_Trace(JNIEnv *env, jclass cls, jstring message)
{
    const char *text = (*env)->GetStringUTFChars(env, message, NULL);
    if (text != NULL) {
        fprintf(stderr, "%s\n", text);
        (*env)->ReleaseStringUTFChars(env, message, text);
    }
}

JNIEXPORT void JNICALL Java_Citrix_PasswordManager_JavaSupportImpl_AppletLoad(JNIEnv *env, jclass cls, jint processId, jint appletHwnd)
{
    fprintf(stderr, "AppletLoad process %d applet HWND %d\n", (int)processId, (int)appletHwnd);
}

/* 0 when the component has no native window: no drawing surface, or the lock fails. */
JNIEXPORT jint JNICALL Java_Citrix_PasswordManager_JavaSupportImpl_GetHWND(JNIEnv *env, jclass cls, jobject component)
{
    JAWT awt;
    JAWT_DrawingSurface *ds;
    JAWT_DrawingSurfaceInfo *dsi;
    jint hWnd = 0;

    awt.version = JAWT_VERSION_9;
    if (component == NULL || JAWT_GetAWT(env, &awt) == JNI_FALSE) {
        return 0;
    }
    ds = awt.GetDrawingSurface(env, component);
    if (ds == NULL) {
        return 0;
    }
    if ((ds->Lock(ds) & JAWT_LOCK_ERROR) == 0) {
        dsi = ds->GetDrawingSurfaceInfo(ds);
        if (dsi != NULL) {
            hWnd = (jint)((JAWT_X11DrawingSurfaceInfo *)dsi->platformInfo)->drawable;
            ds->FreeDrawingSurfaceInfo(dsi);
        }
        ds->Unlock(ds);
    }
    awt.FreeDrawingSurface(ds);
    return hWnd;
}
