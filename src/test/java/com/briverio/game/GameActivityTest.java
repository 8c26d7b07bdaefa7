/*
 * The tests drive GameActivity through Robolectric's lifecycle controller and reach into its
 * private gameView, and that view's mRenderer, by reflection so they can play the GL thread's
 * callbacks by hand. Each check compares NativeLibrary.calls, the strings recorded for native
 * calls, with an expected sequence. build() must run before game or sensors is used. load() plays
 * a first surface and frame, after which input and lifecycle calls reach the log.
 */
package com.briverio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioTrack;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.Surface;

import com.briverio.game.natives.NativeLibrary;
import com.briverio.game.natives.Utils;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

/** Runs each job through GameActivity as the launcher creates it, reading the native call log. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

	/**
	 * This is the static log itself, not a copy, so it outlives each test and must be cleared
	 * before each one.
	 */
	private final List<String> calls = NativeLibrary.calls;
	private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	private final Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
	private ActivityController<GameActivity> game;
	private ShadowSensorManager sensors;

	@Before
	public void resetNativeState() {
		// These GameRenderer statics would otherwise carry a loaded or initialized state over from
		// an earlier test.
		GameRenderer.lib_loaded = false;
		GameRenderer.called_init = false;
		calls.clear();
	}

	private GameActivity build() {
		game = Robolectric.buildActivity(GameActivity.class);
		// The sensors are added before the lifecycle runs, so the activity can find them when it
		// registers.
		sensors = shadowOf((SensorManager) game.get().getSystemService(Context.SENSOR_SERVICE));
		sensors.addSensor(accelerometer);
		sensors.addSensor(gyroscope);
		return game.get();
	}

	private GameActivity start() {
		build();
		return game.create().start().resume().get();
	}

	private GameView view() {
		// The field is read by reflection, so renaming gameView breaks these tests at run time
		// rather than at compile time.
		return ReflectionHelpers.getField(game.get(), "gameView");
	}

	private GameRenderer renderer() {
		return ReflectionHelpers.getField(view(), "mRenderer");
	}

	private void load() {
		// The first frame after a size is set initializes the native game; clearing the log
		// afterwards leaves only the calls that follow.
		renderer().onSurfaceChanged(null, 800, 480);
		renderer().onDrawFrame(null);
		calls.clear();
	}

	private void send(Sensor sensor, long timestamp, float... values) {
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
				.setTimestamp(timestamp).setValues(values).build(), sensor);
	}

	@Test
	public void startSetsPathsAndPlaysSound() {
		GameActivity activity = start();
		assertEquals(activity.getDir("Documents", 0).getPath(), GameActivity.writeFolderPath);
		assertEquals(activity.getPackageCodePath(), GameActivity.apkFilePath);

		AudioTrack track = ReflectionHelpers.getField(
				ReflectionHelpers.getField(activity, "mFMODAudioDevice"), "track");
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.getPlayState());
		// Pausing and stopping the activity must stop the audio device, which releases the track
		// to STATE_UNINITIALIZED.
		game.pause().stop();
		assertEquals(AudioTrack.STATE_UNINITIALIZED, track.getState());
	}

	@Test
	public void deviceIdIsPaddedAndroidIdElseImeiElseBad() {
		build();
		game.create();
		assertEquals("BADID", Utils.Android_ID);

		shadowOf((TelephonyManager) build().getSystemService(Context.TELEPHONY_SERVICE))
				.setDeviceId("356938035643809");
		// create() runs on the activity from the latest build(), so each step sees a fresh
		// onCreate.
		game.create();
		assertEquals("356938035643809", Utils.Android_ID);

		Settings.Secure.putString(build().getContentResolver(), Settings.Secure.ANDROID_ID,
				"0123456789abcdef");
		game.create();
		// A 16-character ANDROID_ID comes back padded with 24 zeros, 40 characters in all.
		assertEquals("0123456789abcdef" + "0".repeat(24), Utils.Android_ID);
	}

	@Test
	public void firstFrameInitializesTheNativeGameOncePerProcess() {
		start();
		// The surface size is not passed through as is: 562x762 is expected as SetResolution 600
		// 800, and 986x986 below as 986 1024.
		renderer().onSurfaceChanged(null, 562, 762);
		renderer().onDrawFrame(null);
		renderer().onDrawFrame(null);
		String dir = GameActivity.writeFolderPath;
		// The order is fixed: Register and InitAll, then the resolution, the three paths and
		// Game.Init with the device model, all before the first Update. The second frame only
		// updates and renders.
		assertEquals(List.of("Utils.Register", "Utils.InitAll", "Utils.SetResolution 600 800",
				"FileMgr.SetAppDir " + dir + "/assets", "FileMgr.SetDocDir " + dir,
				"FileMgr.SetApkPath " + GameActivity.apkFilePath, "Game.Init " + Build.MODEL,
				"Game.Update", "Game.Render", "Game.Update", "Game.Render"), calls);
		// Init also creates the assets folder under the documents folder.
		assertTrue(new File(dir, "assets").isDirectory());

		calls.clear();
		// A new renderer skips init because called_init is static and still true, so init runs
		// once per process, not once per renderer.
		new GameRenderer(null).onDrawFrame(null);
		assertEquals(List.of("Game.Update", "Game.Render"), calls);

		GameRenderer.called_init = false;
		GameRenderer renderer = new GameRenderer(null);
		renderer.onSurfaceChanged(null, 986, 986);
		renderer.onDrawFrame(null);
		assertTrue(calls.contains("Utils.SetResolution 986 1024"));
	}

	@Test
	public void pauseAndResumeReachTheGameOnceLoaded() {
		GameActivity activity = start();
		// A surface recreated before loading must not reach the game, so the log stays empty.
		renderer().onSurfaceCreated(null, null);
		game.pause();
		assertFalse(sensors.hasListener(activity));
		game.resume();
		assertTrue(sensors.hasListener(activity));
		assertEquals(List.of(), calls);

		load();
		renderer().onSurfaceCreated(null, null);
		game.pause().resume();
		// After load, a new surface asks the game to reload its textures, and the lifecycle is
		// forwarded as Pause and then Resume.
		assertEquals(List.of("Game.ReloadTextures", "Game.Pause", "Game.Resume"), calls);
		// With the accelerometer removed, resume must still register the activity for the
		// remaining sensor.
		sensors.removeSensor(accelerometer);
		game.pause().resume();
		assertTrue(sensors.hasListener(activity));
	}

	@Test
	public void accelerationInGFollowsTheWindowRotation() {
		start();
		send(accelerometer, 0, 4.9f, 9.8f, 0);
		assertEquals(List.of(), calls);
		load();
		send(accelerometer, 0, 4.9f, 9.8f, 0);
		// Readings are scaled so that 9.8 reads as 1. At ROTATION_0 the output x is -y/9.8 = -1.0,
		// y is x/9.8 = 0.5 and z is -z = -0.0.
		assertEquals(List.of("InputMgr.SetAcceleration -1.0 0.5 -0.0"), calls);

		game.pause();
		// A freshly started activity under ROTATION_90 maps the same reading to x = -4.9/9.8 =
		// -0.5 and y = -9.8/9.8 = -1.0.
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		start();
		calls.clear();
		send(accelerometer, 0, 4.9f, 9.8f, 0);
		assertEquals(List.of("InputMgr.SetAcceleration -0.5 -1.0 -0.0"), calls);
	}

	@Test
	public void gyroSendsRateTimesElapsedSeconds() {
		start();
		load();
		// One day in nanoseconds, so the elapsed time is taken from large timestamps.
		long day = 86_400_000_000_000L;
		send(gyroscope, day, 2, 0, -1);
		// The first reading only sets the reference time, so nothing is sent yet.
		assertEquals(List.of(), calls);
		send(gyroscope, day + 20_000_000, 2, 0, -1);
		// The second reading comes 20 ms later, so each rate is multiplied by 0.02 s: 2 gives
		// 0.04, 0 gives 0.0 and -1 gives -0.02.
		assertEquals(List.of("InputMgr.SetGyro 0.04 0.0 -0.02"), calls);
	}

	@Test
	public void touchKeysAndTrackballReachInput() {
		start();
		load();
		touch(MotionEvent.ACTION_DOWN, 3);
		// The action index 1 is shifted into the action word, so the new pointer is id 5 at index
		// 1.
		touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 3, 5);
		touch(MotionEvent.ACTION_MOVE, 3, 5);
		touch(MotionEvent.ACTION_POINTER_UP, 3, 5);
		touch(MotionEvent.ACTION_UP, 5);
		// The messages are ACTION_ codes: 0 for down, 1 for up and 2 for move. A pointer-up with
		// no index shift lifts index 0, so id 3 lifts first.
		assertEquals(List.of("InputMgr.AddTouchEvent 30 31 3 0", "InputMgr.AddTouchEvent 50 51 5 0",
				"InputMgr.AddTouchEvent 30 31 3 2", "InputMgr.AddTouchEvent 50 51 5 2",
				"InputMgr.AddTouchEvent 30 31 3 1", "InputMgr.AddTouchEvent 50 51 5 1"), calls);

		calls.clear();
		GameView view = view();
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
		view.dispatchTrackballEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0.5f, -1, 0));
		view.dispatchTrackballEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// Key events log the key code and the KeyEvent action, 0 for down and 1 for up. A
		// trackball move passes its raw x and y, and a press passes nothing.
		assertEquals(List.of("InputMgr.AddKeyEvent 21 0", "InputMgr.AddKeyEvent 21 1",
				"InputMgr.TrackballMove 0.5 -1.0", "InputMgr.TrackballPush"), calls);
	}

	private void touch(int action, int... ids) {
		PointerCoords[] coords = new PointerCoords[ids.length];
		for (int i = 0; i < ids.length; i++) {
			coords[i] = new PointerCoords();
			// The coordinates encode the pointer id (x = 10·id, y = 10·id + 1), so id 3 lands at
			// (30, 31) and each logged touch shows its pointer.
			coords[i].x = ids[i] * 10;
			coords[i].y = ids[i] * 10 + 1;
		}
		view().dispatchTouchEvent(
				MotionEvent.obtain(0, 0, action, ids.length, ids, coords, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void httpBodiesComeBackUnderTheirIdsAndFailuresAsNull() throws Exception {
		// Port 0 picks a free port, and the handler echoes the request path back as the body.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = exchange.getRequestURI().toString().getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// Closing the socket leaves a port that nothing listens on, so request 3 fails.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		String url = "http://127.0.0.1:" + server.getAddress().getPort();
		Utils.StartAsyncHttpRequest(url + "/a", 1);
		Utils.StartAsyncHttpRequest(url + "/b", 2);
		Utils.StartAsyncHttpRequest("http://127.0.0.1:" + closed.getLocalPort(), 3);
		// Responses arrive on other threads in any order, so the test polls up to 100 times at 100
		// ms, about ten seconds, and compares the results as a set.
		for (int i = 0; i < 100 && calls.size() < 3; i++)
			Thread.sleep(100);
		server.stop(0);
		assertEquals(Set.of("Utils.SetHttpResponse 1 /a", "Utils.SetHttpResponse 2 /b",
				"Utils.SetHttpResponse 3 null"), new HashSet<>(calls));
	}

	@Test
	public void deviceHelpersAndPages() {
		GameActivity activity = start();
		Utils.Vibrate(40);
		assertEquals(40, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE))
				.getMilliseconds());

		WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		TelephonyManager phone = (TelephonyManager) activity
				.getSystemService(Context.TELEPHONY_SERVICE);
		wifi.setWifiEnabled(true);
		// Status is 2 with wifi on, 1 with a mobile network type such as LTE, and 0 with an
		// unknown type and wifi off.
		assertEquals(2, Utils.GetNetworkStatus());
		wifi.setWifiEnabled(false);
		shadowOf(phone).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		assertEquals(1, Utils.GetNetworkStatus());
		shadowOf(phone).setNetworkType(TelephonyManager.NETWORK_TYPE_UNKNOWN);
		assertEquals(0, Utils.GetNetworkStatus());

		// Only the action of the store intent is checked.
		Utils.OpenStoreLink();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());

		Intent page = new Intent(activity, GameActivity.class);
		activity.StartNewActivity(page);
		assertEquals(page.getComponent(), shadowOf(activity).getNextStartedActivity().getComponent());
	}
}
