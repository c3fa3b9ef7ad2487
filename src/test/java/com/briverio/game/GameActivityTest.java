/*
 * Checks, through the calls on the console, that the activity drives the engine in order: setup,
 * init on the first size, frames, a texture reload on a new context, then the lifecycle calls.
 * Input must reach InputMgr only while the activity is resumed.
 */
package com.briverio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	private final ByteArrayOutputStream console = new ByteArrayOutputStream();
	private PrintStream out;
	
	@Before
	public void capture() {
		out = System.out;
		// Autoflush puts every line in the buffer at once, so the assertions see it.
		System.setOut(new PrintStream(console, true));
	}
	
	@After
	public void restore() {
		System.setOut(out);
	}
	
	/** Each call reached the engine stand-in, in this order. */
	private void assertEngineGot(String... calls) {
		int at = 0;
		for (String call : calls) {
			// Each search starts where the previous match began, so the calls must appear in the
			// order given; the trailing newline makes the text match up to the end of a line.
			at = console.toString().indexOf("engine: " + call + "\n", at);
			assertTrue(call + " missing in order from\n" + console, at >= 0);
		}
	}
	
	private int count(String call) {
		// Quoting keeps the parentheses literal; with limit -1, three occurrences split into four
		// pieces, giving 3.
		return console.toString().split(Pattern.quote("engine: " + call), -1).length - 1;
	}
	
	@Test
	public void startRunsTheEngineThroughItsLife() {
		ActivityController<GameActivity> game = GameDriver.start();
		GameView view = GameDriver.frames(game);
		// a new GL context, then a new size: textures reload, the engine is not set up again
		view.onSurfaceCreated(null, null);
		view.onSurfaceChanged(null, 800, 480);
		game.pause().resume().pause().stop().destroy();
		
		assertEngineGot("Utils.Register()", "Utils.InitAll()", "Utils.SetResolution(480, 800)", "Game.Init(480, 800)",
				"Game.Update()", "Game.Render()", "Game.ReloadTextures()", "Utils.SetResolution(800, 480)",
				"Game.Pause()", "Game.Resume()", "Game.Pause()", "Game.Stop()", "Utils.DestroyAll()");
		// Only the first surface size may call Init, and only the three frames from
		// GameDriver.frames render.
		assertEquals(1, count("Game.Init("));
		assertEquals(3, count("Game.Render()"));
	}
	
	@Test
	public void inputReachesTheEngineWhileResumed() {
		ActivityController<GameActivity> game = GameDriver.start();
		GameDriver.input(game, GameDriver.frames(game));
		game.pause();
		// The activity is paused, so the listener is gone and this tilt must not reach the engine;
		// the count below stays 1.
		GameDriver.tilt(0, 0, 1);
		
		assertEngineGot("InputMgr.AddTouchEvent(0, 0, 100, 200)", "InputMgr.AddTouchEvent(1, 5, 100, 200)",
				"InputMgr.AddTouchEvent(1, 5, 300, 400)", "InputMgr.AddTouchEvent(0, 1, 100, 200)",
				"InputMgr.AddKeyEvent(23, 0)", "InputMgr.AddKeyEvent(23, 1)",
				"InputMgr.TrackballMove(2, -1)", "InputMgr.TrackballPush()", "InputMgr.SetAcceleration(1, 2, 9.5)");
		assertEquals(1, count("InputMgr.SetAcceleration("));
	}
}
