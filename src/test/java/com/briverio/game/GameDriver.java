/*
 * Drives GameActivity under Robolectric the way a device would. start adds an accelerometer and
 * runs the activity through setup; frames plays the GL thread's part on the GameView; input sends
 * touches, keys, trackball events and a tilt. play chains these and runs the lifecycle to destroy,
 * and the other tests reuse the static helpers.
 */
package com.briverio.game;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * The start: `mvn -q test -Dtest=GameDriver` runs GameActivity and plays the device's part, so the
 * console shows what the engine stand-in receives. Not part of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class GameDriver {
	@Test
	public void play() {
		ActivityController<GameActivity> game = start();
		input(game, frames(game));
		game.pause().resume().pause().stop().destroy();
	}
	
	/** A device with an accelerometer starts the game. */
	static ActivityController<GameActivity> start() {
		// The accelerometer must exist before setup, because onResume registers the listener on
		// the default sensor.
		shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		return Robolectric.buildActivity(GameActivity.class).setup();
	}
	
	/** The GL thread's part: a 480x800 surface and a few frames. */
	static GameView frames(ActivityController<GameActivity> game) {
		// The GameView is the only child of the content frame, where setContentView put it.
		GameView view = (GameView)((ViewGroup)game.get().findViewById(android.R.id.content)).getChildAt(0);
		view.onSurfaceCreated(null, null);
		view.onSurfaceChanged(null, 480, 800);
		for (int i = 0; i < 3; i++)
			view.onDrawFrame(null);
		return view;
	}
	
	/** A two-finger tap, a key press, a trackball roll and press, a tilt. */
	static void input(ActivityController<GameActivity> game, GameView view) {
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 200));
		// Pointer index 1 goes in bits 8 and up of the action, so getActionMasked still reads
		// ACTION_POINTER_DOWN, which is 5.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << 8, 100, 200, 300, 400));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | 1 << 8, 100, 200, 300, 400));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, 200));
		// DPAD_CENTER is key code 23, and ACTION_DOWN and ACTION_UP are 0 and 1, which are the
		// values the test expects.
		game.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		game.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
		// Trackball moves are relative: x 2 and y -1 arrive at TrackballMove unchanged.
		view.dispatchTrackballEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, -1, 0));
		view.dispatchTrackballEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		tilt(1, 2, 9.5f);
	}
	
	static void tilt(float x, float y, float z) {
		Sensor sensor = sensors().getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Sent through the shadow, the event reaches only the listeners registered at that moment.
		shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] {x, y, z}).build());
	}
	
	private static SensorManager sensors() {
		return ((SensorManager)RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
	}
	
	private static MotionEvent touch(int action, float... xy) {
		// xy holds x,y pairs: four values give two pointers, with ids 0 and 1.
		MotionEvent.PointerProperties[] pointers = new MotionEvent.PointerProperties[xy.length / 2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers.length];
		for (int i = 0; i < pointers.length; i++) {
			pointers[i] = new MotionEvent.PointerProperties();
			pointers[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// The pointer count follows the number of pairs given.
		return MotionEvent.obtain(0, 0, action, pointers.length, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
