/*
 * Each touch becomes one InputMgr.AddTouchEvent per affected pointer, with int coordinates, the
 * pointer id and a message folded to ACTION_DOWN, ACTION_UP or ACTION_MOVE. Keys pass their
 * keyCode and action, and the trackball sends only moves and presses. The constructor stores its
 * context in the static game_context, so the last view built replaces any earlier one.
 */
package com.briverio.game;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.briverio.game.natives.InputMgr;

/**
 * The OpenGL ES 2.0 view that GameRenderer draws in. It hands touch, keys and trackball to
 * InputMgr once the native library is loaded.
 */
public class GameView extends GLSurfaceView {

	/** Read by the Utils helpers that the native game calls. */
	public static Context game_context = null;

	public GameView(Context context) {
		super(context);
		game_context = context;
		setEGLContextClientVersion(2);
		setFocusableInTouchMode(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true before loading still claims the gesture, so its later events keep
		// arriving.
		if (!GameRenderer.lib_loaded)
			return true;
		int i = event.getActionIndex();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			addTouch(event, i, MotionEvent.ACTION_DOWN);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
		// A cancel reaches the game as an ordinary up.
		case MotionEvent.ACTION_CANCEL:
			addTouch(event, i, MotionEvent.ACTION_UP);
			break;
		case MotionEvent.ACTION_MOVE:
			// A move event reports every pointer, so two fingers give two calls; i is reused as
			// the loop counter.
			for (i = 0; i < event.getPointerCount(); i++)
				addTouch(event, i, MotionEvent.ACTION_MOVE);
			break;
		}
		return true;
	}

	private static void addTouch(MotionEvent event, int i, int message) {
		InputMgr.AddTouchEvent((int) event.getX(i), (int) event.getY(i),
				event.getPointerId(i), message);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (GameRenderer.lib_loaded)
			InputMgr.AddKeyEvent(keyCode, event.getAction());
		// Super still runs, so default key handling is kept.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (GameRenderer.lib_loaded)
			InputMgr.AddKeyEvent(keyCode, event.getAction());
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		if (GameRenderer.lib_loaded) {
			if (event.getAction() == MotionEvent.ACTION_MOVE)
				InputMgr.TrackballMove(event.getX(), event.getY());
			else if (event.getAction() == MotionEvent.ACTION_DOWN)
				InputMgr.TrackballPush();
		}
		return true;
	}
}
