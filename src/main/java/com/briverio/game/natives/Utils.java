/*
 * Bridges the game library and Android: native calls for setup, resolution and HTTP responses,
 * plus static helpers that reach system services through GameView.game_context.
 */
package com.briverio.game.natives;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import com.briverio.game.AsyncHttpRequest;
import com.briverio.game.GameActivity;
import com.briverio.game.GameView;

public class Utils 
{
	public static native void SetResolution(int screenWidth, int screenHeight);
	public static native void Register();	
	public static native void InitAll();
	public static void Print(String text) {
		System.out.println(text);
	}
	public static native void DestroyAll();
	
	public static void Vibrate(int ms)
	{
		Vibrator v = (Vibrator)GameView.game_context.getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(ms);
	}
	
	public static int GetNetworkStatus()
	{
		// Wi-Fi being switched on wins and returns 2, even without a connection; otherwise the
		// result is 1 if the telephony network type is nonzero, else 0.
		WifiManager wm = (WifiManager)GameView.game_context.getSystemService(Context.WIFI_SERVICE);
		
		if(wm.isWifiEnabled())
			return 2;
		
		TelephonyManager tm = (TelephonyManager)GameView.game_context.getSystemService(Context.TELEPHONY_SERVICE);
		
		if(tm.getNetworkType() > 0)
			return 1;
		
		return 0;
	}
	
	/**
	 * Set by GameActivity.onCreate to the 40-character padded ANDROID_ID, else the telephony
	 * device id, else "BADID".
	 */
	public static String Android_ID;
	
	public static void StartAsyncHttpRequest(String url, int id)
	{
		System.out.println("got request for "+url + " id="+id);
		// Each request gets its own thread, so the caller returns at once.
		new Thread(new AsyncHttpRequest(url,id)).start();
	}
	public static native void SetHttpResponse(int id, String response);
	
	public static void OpenStoreLink()
	{
		// Relies on selfreference, which GameActivity.onCreate sets.
		GameActivity.selfreference.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.tstore.co.kr/userpoc/mp.jsp?pid=0000257759"))); 
	}
}
