/*
 * Native game calls: setup with the device model, per-frame update and render, pause, resume and
 * texture reload.
 */
package com.briverio.game.natives;

public class Game {
	public static native void Init(String model);

	public static native void Update();

	public static native void Render();

	public static native void Stop();

	public static native void ReloadTextures();

	public static native void Pause();

	public static native void Resume();

}
