package com.briverio.game.natives;

/**
 * Native file paths, set once in GameRenderer.init before Game.Init.
 */
public class FileMgr {
	public static native void SetAppDir(String path);

	public static native void SetDocDir(String path);

	public static native void SetApkPath(String path);

}
