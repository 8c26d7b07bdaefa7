/*
 * Full-screen activity that hosts the game's GL view and feeds device data to the native game.
 * onCreate loads the game library, fills the static paths and the device id that GameRenderer and
 * Utils read later, then attaches a GameRenderer. Native pause and resume run only after the
 * renderer has set lib_loaded. Sensors are registered only while resumed, and their readings are
 * scaled before going to InputMgr. The FMOD device runs between onStart and onStop.
 */
package com.briverio.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.view.WindowManager;

import com.briverio.game.natives.Game;
import com.briverio.game.natives.InputMgr;
import com.briverio.game.natives.Utils;

import java.io.File;

import org.fmod.FMODAudioDevice;

public class GameActivity extends Activity implements SensorEventListener {

	static {
		System.loadLibrary("fmodex");
	}

	private static int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
	private static int EGL_OPENGL_ES2_BIT = 0x0004;
	public static String apkFilePath = null;
	public static String writeFolderPath = null;

	/**
	 * Display rotation, read once in onCreate; 0 means the natural orientation and selects the
	 * axis mapping in onSensorChanged.
	 */
	private static int rotationIndex = 0;
	/**
	 * Set in onCreate so static code such as Utils.OpenStoreLink can start activities; it is null
	 * until the first onCreate.
	 */
	public static GameActivity selfreference = null;

	private GameView gameView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		selfreference = this;
		// remove title bar
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// and make it full screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// get the game library
		System.loadLibrary("game");
		GetWindowRotation();

		// Set the view to our GameView
		gameView = new GameView(this);

		// getDir creates the folder if needed, and its path becomes the root for the renderer's
		// assets and documents folders.
		File f = this.getDir("Documents", Context.MODE_PRIVATE);

		if (f != null)
			writeFolderPath = f.getAbsolutePath();

		if (writeFolderPath == null)
			writeFolderPath = "/data/data/com.briverio.artillerybrigade";

		String androidId = Settings.Secure.getString(this.getContentResolver(),
				Settings.Secure.ANDROID_ID);

		// pad or cut the device id to 40 characters
		if (androidId != null) {
			// Pads or truncates the id to exactly 40 characters: a 16-character id becomes those
			// 16 characters plus 24 '0' characters.
			char s[] = new char[40];
			for (int i = 0; i < 40; i++) {
				if (i < androidId.length())
					s[i] = androidId.charAt(i);
				else
					s[i] = '0';
			}
			Utils.Android_ID = new String(s);
		} else {
			// Without an ANDROID_ID, the telephony device id is tried next, then the fixed value
			// "BADID".
			TelephonyManager teleManager = (TelephonyManager) this
					.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = teleManager.getDeviceId();
			if (imei != null) {
				System.out.println("Andoid id equaled to imei " + imei);
				Utils.Android_ID = imei;
			} else
				Utils.Android_ID = "BADID";
		}

		// get apk file path
		PackageManager packMgmr = getPackageManager();
		// On failure the stack trace is printed and apkFilePath keeps its earlier value, which is
		// null on first launch.
		try {
			apkFilePath = packMgmr.getApplicationInfo(getPackageName(), 0).sourceDir;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		try {
			/* initialize our renderer */
			gameView.setRenderer(new GameRenderer(this.getAssets()));
			/* set that view */
			setContentView(gameView);
			mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

			setVolumeControlStream(AudioManager.STREAM_MUSIC);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Sensors are dropped while paused, and onResume registers them again.
		mSensorManager.unregisterListener(this);
		System.out.println("on pause");
		// lib_loaded is set on the GL thread at the first frame, so a pause that comes before any
		// frame skips the native call.
		if (GameRenderer.lib_loaded)
			Game.Pause();
		gameView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The default accelerometer and gyroscope are registered; a missing one is skipped.
		mSensorManager.registerListener(this,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_FASTEST);
		mSensorManager.registerListener(this,
				mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE),
				SensorManager.SENSOR_DELAY_FASTEST);
		System.out.println("On resume");
		if (GameRenderer.lib_loaded)
			Game.Resume();
		gameView.onResume();
	}

	private SensorManager mSensorManager;

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(final SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
			System.out.println("Acceleration: " + event.values[2] / -90.0f
					+ " " + event.values[0] + " " + event.values[1]);
		}

		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			if (GameRenderer.lib_loaded) {
				// Converts m/s² to g by dividing by 9.8, and in rotation 0 the x and y axes are
				// swapped. A device lying flat reads z = 9.8, which is sent as -1.
				if (rotationIndex == 0) {
					InputMgr.SetAcceleration(event.values[1] / -9.8f,
							event.values[0] / 9.8f, event.values[2] / -9.8f);
				} else {
					InputMgr.SetAcceleration(event.values[0] / -9.8f,
							event.values[1] / -9.8f, event.values[2] / -9.8f);
				}
			}
		}

		if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
			if (GameRenderer.lib_loaded) {
				// The first event only stores its timestamp. Later events turn the rate in rad/s
				// into the angle turned since the previous event, so 1.5 rad/s over 20 ms gives
				// 0.03 rad.
				if (timestamp != 0) {
					final float dT = (event.timestamp - timestamp)
							* NS2S;

					InputMgr.SetGyro(event.values[0] * dT,
							event.values[1] * dT, event.values[2] * dT);
				}
				timestamp = event.timestamp;
			}
		}
	}

	public int GetWindowRotation() {
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		rotationIndex = windowManager.getDefaultDisplay().getRotation();
		return rotationIndex;
	}

	private FMODAudioDevice mFMODAudioDevice = new FMODAudioDevice();

	@Override
	public void onStart() {
		super.onStart();
		mFMODAudioDevice.start();
	}

	@Override
	public void onStop() {
		mFMODAudioDevice.stop();
		super.onStop();
	}

	private static final float NS2S = 1.0f / 1000000000.0f;
	private long timestamp;

	public void StartNewActivity(Intent intent) {
		startActivity(intent);
	}
}
