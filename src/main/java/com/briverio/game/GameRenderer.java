/*
 * Drives the native game from the GL thread. The first frame runs the one-time native setup, using
 * the size saved by onSurfaceChanged and the paths stored by GameActivity; every frame after that
 * updates and renders. A recreated surface reloads textures once the library is marked loaded.
 */
package com.briverio.game;

import android.content.res.AssetManager;
import android.opengl.GLSurfaceView;
import android.os.Build;

import com.briverio.game.natives.FileMgr;
import com.briverio.game.natives.Game;
import com.briverio.game.natives.Utils;

import java.io.File;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameRenderer implements GLSurfaceView.Renderer {

	private AssetManager assetManager = null;

	private boolean initDone;

	public static boolean lib_loaded = false;
	/**
	 * Static, so setup runs only once per process even if a new renderer is built; initDone
	 * belongs to each instance.
	 */
	public static boolean called_init = false;

	private int scrWidth, scrHeight;

	public GameRenderer(AssetManager am) {
		this.assetManager = am;
		initDone = false;
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		System.out.println("On surface created called!");
		if (lib_loaded)
			Game.ReloadTextures();
	}

	public void init(AssetManager am) {

		lib_loaded = true;
		if (!called_init) {
			Utils.Register();
			Utils.InitAll();
			
			// The resolution goes to the native side only here; later onSurfaceChanged calls just
			// update the fields.
			Utils.SetResolution(scrWidth, scrHeight);

			String pathApp = GameActivity.writeFolderPath + "/assets";
			String pathDoc = GameActivity.writeFolderPath;

			// mkdirs also makes any missing parent, so both folders exist before FileMgr receives
			// them.
			File appDir = new File(pathApp);
			if (!appDir.exists())
				appDir.mkdirs();

			File docDir = new File(pathDoc);
			if (!docDir.exists())
				docDir.mkdirs();

			FileMgr.SetAppDir(pathApp);
			FileMgr.SetDocDir(pathDoc);
			FileMgr.SetApkPath(GameActivity.apkFilePath);

			Game.Init(Build.MODEL);
			called_init = true;
			initDone = true;
		}
	}

	public boolean mustSwap() {
		return true;
	}

	public void onDrawFrame(GL10 gl) {
		if (!initDone)
			init(assetManager);

		Game.Update();
		Game.Render();
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		scrWidth = width;
		scrHeight = height;

		// map sizes reduced by system bars to the full screen resolution
		if (height == 562)
			scrHeight = 600;
		else if (height == 762)
			scrHeight = 800;
		else if (height == 986)
			scrHeight = 1024;
		if (width == 562)
			scrWidth = 600;
		else if (width == 762)
			scrWidth = 800;

	}
}
