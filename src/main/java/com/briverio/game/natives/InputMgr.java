/*
 * Static native methods that forward key, touch, accelerometer and trackball input to native code;
 * none return a value.
 */
package com.briverio.game.natives;

public class InputMgr {
    public static native void AddKeyEvent(int key_code, int key_action);
    public static native void AddTouchEvent(int is_multi, int action, int x, int y);
    public static native void SetAcceleration(float x, float y, float z);
    public static native void TrackballMove(float dx, float dy);
    public static native void TrackballPush();
}
