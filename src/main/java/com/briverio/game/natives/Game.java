/*
 * Static native methods that hand game lifecycle, rendering and texture reloading to native code;
 * Init takes width and height.
 */
package com.briverio.game.natives;

public class Game {
    public static native void Init(int w, int h);
    public static native void Render();
    public static native void Update();
    public static native void Pause();
    public static native void Resume();
    public static native void Stop();
    public static native void ReloadTextures();
}
