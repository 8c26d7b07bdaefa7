/*
 * Stand-in for the native game library (libgame.so: the C++ engine and renderer, not rebuilt).
 * Its Robolectric shadows record each native call as "Class.Method arg ..." in calls.
 */
package com.briverio.game.natives;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public class NativeLibrary {

	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	static void call(String name, Object... args) {
		StringBuilder s = new StringBuilder(name);
		for (Object a : args)
			s.append(' ').append(a);
		calls.add(s.toString());
	}

	@Implements(Game.class)
	public static class ShadowGame {
		@Implementation public static void Init(String model) { call("Game.Init", model); }
		@Implementation public static void Update() { call("Game.Update"); }
		@Implementation public static void Render() { call("Game.Render"); }
		@Implementation public static void ReloadTextures() { call("Game.ReloadTextures"); }
		@Implementation public static void Pause() { call("Game.Pause"); }
		@Implementation public static void Resume() { call("Game.Resume"); }
	}

	@Implements(Utils.class)
	public static class ShadowUtils {
		@Implementation public static void SetResolution(int w, int h) { call("Utils.SetResolution", w, h); }
		@Implementation public static void Register() { call("Utils.Register"); }
		@Implementation public static void InitAll() { call("Utils.InitAll"); }
		@Implementation public static void SetHttpResponse(int id, String response) { call("Utils.SetHttpResponse", id, response); }
	}

	@Implements(InputMgr.class)
	public static class ShadowInputMgr {
		@Implementation public static void AddTouchEvent(int x, int y, int index, int message) { call("InputMgr.AddTouchEvent", x, y, index, message); }
		@Implementation public static void AddKeyEvent(int keyCode, int keyEvent) { call("InputMgr.AddKeyEvent", keyCode, keyEvent); }
		@Implementation public static void SetAcceleration(float x, float y, float z) { call("InputMgr.SetAcceleration", x, y, z); }
		@Implementation public static void SetGyro(float x, float y, float z) { call("InputMgr.SetGyro", x, y, z); }
		@Implementation public static void TrackballMove(float x, float y) { call("InputMgr.TrackballMove", x, y); }
		@Implementation public static void TrackballPush() { call("InputMgr.TrackballPush"); }
	}

	/**
	 * Without this shadow, FileMgr's native methods would throw UnsatisfiedLinkError when no
	 * library is loaded; here each call only appends its name and path to calls.
	 */
	@Implements(FileMgr.class)
	public static class ShadowFileMgr {
		@Implementation public static void SetAppDir(String path) { call("FileMgr.SetAppDir", path); }
		@Implementation public static void SetDocDir(String path) { call("FileMgr.SetDocDir", path); }
		@Implementation public static void SetApkPath(String path) { call("FileMgr.SetApkPath", path); }
	}
}
