/*
 * Java helpers for logging, network status and background HTTP requests, plus native declarations
 * for settings and lifecycle; the network check reads system services through
 * GameView.game_context, which must be set before use.
 */
package com.briverio.game.natives;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.briverio.game.AsyncHttpRequest;
import com.briverio.game.GameView;

public class Utils {
    public static void Print(String msg) {
		System.out.println(msg);
	}
    
    // 2 = wifi enabled, 1 = mobile network known, 0 = none
    public static int GetNetworkStatus() {
    	WifiManager wifi = (WifiManager)GameView.game_context.getSystemService(Context.WIFI_SERVICE);
    	
    	// Wi-Fi being enabled is enough for 2, even without a connection, so telephony is never
    	// checked then.
    	if (wifi.isWifiEnabled()) {
    		return 2;
    	} else {
    		TelephonyManager tel_manager = (TelephonyManager)GameView.game_context.getSystemService(Context.TELEPHONY_SERVICE);
    		
    		// Zero is the unknown network type, so only a known mobile type gives 1.
    		if (tel_manager.getNetworkType() > 0) {
    			return 1;
    		}
    	}
    	
    	return 0;
    }
    
    public static void StartAsyncHttpRequest(String url, int id) {
    	System.out.println("got request for " + url + " id=" + id);
    	(new Thread(new AsyncHttpRequest(url, id))).start();
    }
    
    public static String Android_ID;
    
	public static native void UserSettingsSetLeaderboardValue(int key, int value);
	public static native void UserSettingsSave();
	public static native void Register();
	public static native void InitAll();
	public static native void DestroyAll();
	public static native void SetResolution(int xres, int yres);
}
