/*
 * Stand-in for the game's native engine, which is not part of this project. It binds every native
 * of natives/Game, natives/InputMgr and natives/Utils and does nothing but report the call's name
 * and arguments through Utils.Print, the engine's own print channel.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void report(JNIEnv *env, const char *fmt, ...)
{
	char msg[256] = "engine: ";
	va_list args;
	va_start(args, fmt);
	vsnprintf(msg + 8, sizeof msg - 8, fmt, args);
	va_end(args);
	jclass utils = (*env)->FindClass(env, "com/briverio/game/natives/Utils");
	jmethodID print = (*env)->GetStaticMethodID(env, utils, "Print", "(Ljava/lang/String;)V");
	(*env)->CallStaticVoidMethod(env, utils, print, (*env)->NewStringUTF(env, msg));
}

#define NATIVE(cls, name) JNIEXPORT void JNICALL Java_com_briverio_game_natives_##cls##_##name
#define NO_ARGS(cls, name) NATIVE(cls, name)(JNIEnv *env, jclass c) { report(env, #cls "." #name "()"); }

NATIVE(Game, Init)(JNIEnv *env, jclass c, jint w, jint h) { report(env, "Game.Init(%d, %d)", w, h); }
NO_ARGS(Game, Render)
NO_ARGS(Game, Update)
NO_ARGS(Game, Pause)
NO_ARGS(Game, Resume)
NO_ARGS(Game, Stop)
NO_ARGS(Game, ReloadTextures)

NATIVE(InputMgr, AddKeyEvent)(JNIEnv *env, jclass c, jint key_code, jint key_action)
{ report(env, "InputMgr.AddKeyEvent(%d, %d)", key_code, key_action); }
NATIVE(InputMgr, AddTouchEvent)(JNIEnv *env, jclass c, jint is_multi, jint action, jint x, jint y)
{ report(env, "InputMgr.AddTouchEvent(%d, %d, %d, %d)", is_multi, action, x, y); }
NATIVE(InputMgr, SetAcceleration)(JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat z)
{ report(env, "InputMgr.SetAcceleration(%g, %g, %g)", x, y, z); }
NATIVE(InputMgr, TrackballMove)(JNIEnv *env, jclass c, jfloat dx, jfloat dy)
{ report(env, "InputMgr.TrackballMove(%g, %g)", dx, dy); }
NO_ARGS(InputMgr, TrackballPush)

NATIVE(Utils, UserSettingsSetLeaderboardValue)(JNIEnv *env, jclass c, jint key, jint value)
{ report(env, "Utils.UserSettingsSetLeaderboardValue(%d, %d)", key, value); }
NO_ARGS(Utils, UserSettingsSave)
NO_ARGS(Utils, Register)
NO_ARGS(Utils, InitAll)
NO_ARGS(Utils, DestroyAll)
NATIVE(Utils, SetResolution)(JNIEnv *env, jclass c, jint xres, jint yres)
{ report(env, "Utils.SetResolution(%d, %d)", xres, yres); }
