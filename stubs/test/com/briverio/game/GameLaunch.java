/*
 * The start: runs GameActivity under Robolectric, playing the device (an accelerometer and a
 * gyroscope) and the GL thread (the renderer's calls), then prints what the native game received.
 */
package com.briverio.game;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;

import com.briverio.game.natives.NativeLibrary;
import com.briverio.game.natives.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameLaunch {

	@Test
	public void start() {
		ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class);
		ShadowSensorManager sensors = shadowOf((SensorManager) game.get()
				.getSystemService(Context.SENSOR_SERVICE));
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors.addSensor(accelerometer);
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
		game.create().start().resume();

		GameView view = ReflectionHelpers.getField(game.get(), "gameView");
		GameRenderer renderer = ReflectionHelpers.getField(view, "mRenderer");
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 800, 480);
		for (int i = 0; i < 3; i++)
			renderer.onDrawFrame(null);

		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] { 0, 9.8f, 0 }).build());
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
		game.pause().resume().pause().stop();

		System.out.println("writeFolderPath: " + GameActivity.writeFolderPath);
		System.out.println("apkFilePath: " + GameActivity.apkFilePath);
		System.out.println("Android_ID: " + Utils.Android_ID);
		for (String call : NativeLibrary.calls)
			System.out.println("native: " + call);
	}
}
