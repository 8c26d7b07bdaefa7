/*
 * Native input sinks for touches, keys, trackball and motion; GameActivity sends acceleration in g
 * and gyroscope angles per event.
 */
package com.briverio.game.natives;

public class InputMgr 
{
	public static native void AddTouchEvent(int x, int y, int index, int message);	
	public static native void AddKeyEvent(int keyCode, int keyEvent);

	public static native void SetAcceleration(float x, float y, float z);
	public static native void SetGyro(float x, float y, float z);

	public static native void TrackballMove(float x, float y);
	public static native void TrackballPush();
}
