/*
 * Ties the activity lifecycle to the native engine. onCreate sets the engine up and builds the
 * GameView. Pause and resume move the engine, the view and the accelerometer listener together,
 * and onDestroy stops the engine and then sound. Key and accelerometer events go straight on to
 * InputMgr.
 */
package com.briverio.game;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;

import com.briverio.game.natives.Game;
import com.briverio.game.natives.InputMgr;
import com.briverio.game.natives.Utils;

/**
 * The start: loads the engine, sets up sound and shows the GameView that the engine draws on.
 */
public class GameActivity extends Activity implements SensorEventListener {
	static {
		// Runs once when the class loads, so the library is in place before any native call in
		// onCreate.
		System.loadLibrary("game");
	}
	
	private GameView view;
	private SensorManager sensors;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.Android_ID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		// Sounds are loaded and played only after the map is set up.
		SoundSystem.InitSndMap(this);
		Utils.Register();
		Utils.InitAll();
		
		sensors = (SensorManager)getSystemService(SENSOR_SERVICE);
		view = new GameView(this);
		setContentView(view);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Unregistering here keeps acceleration from reaching the engine while paused; onResume
		// registers again.
		sensors.unregisterListener(this);
		Game.Pause();
		view.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		sensors.registerListener(this, sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
		Game.Resume();
		view.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The engine stops before Utils tears down, and sound is released last.
		Game.Stop();
		Utils.DestroyAll();
		SoundSystem.CleanUp();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Every key event, down and up alike, is forwarded with its raw action, and normal
		// dispatch still follows.
		InputMgr.AddKeyEvent(event.getKeyCode(), event.getAction());
		return super.dispatchKeyEvent(event);
	}
	
	public void onSensorChanged(SensorEvent event) {
		InputMgr.SetAcceleration(event.values[0], event.values[1], event.values[2]);
	}
	
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
