/*
 * Runs the engine from the GL thread. The first surface size sets the engine up, each later GL
 * context reloads textures, and every frame updates and then renders. Touch and trackball events
 * are forwarded as they arrive.
 */
package com.briverio.game;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.briverio.game.natives.Game;
import com.briverio.game.natives.InputMgr;
import com.briverio.game.natives.Utils;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The engine draws on this view's GL thread; touches and the trackball go to InputMgr.
 */
public class GameView extends GLSurfaceView implements GLSurfaceView.Renderer {
	/**
	 * Set by each new view; the tests read it to get system services.
	 */
	public static Context game_context;
	
	private boolean inited = false;
	
	public GameView(Context context) {
		super(context);
		game_context = context;
		setRenderer(this);
	}
	
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// A new GL context after the first has lost the engine's textures.
		if (inited)
			Game.ReloadTextures();
	}
	
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		Utils.SetResolution(w, h);
		// Resolution is passed on every size change, but Init runs only for the first, so a resize
		// or a new context never sets the engine up twice.
		if (!inited) {
			Game.Init(w, h);
			inited = true;
		}
	}
	
	public void onDrawFrame(GL10 gl) {
		Game.Update();
		Game.Render();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every pointer is sent with the same masked action: a second finger going down gives two
		// calls with is_multi 1 and action 5, one for each pointer.
		int is_multi = event.getPointerCount() > 1 ? 1 : 0;
		for (int i = 0; i < event.getPointerCount(); i++) {
			InputMgr.AddTouchEvent(is_multi, event.getActionMasked(), (int)event.getX(i), (int)event.getY(i));
		}
		return true;
	}
	
	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			InputMgr.TrackballMove(event.getX(), event.getY());
		} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
			InputMgr.TrackballPush();
		}
		return true;
	}
}
