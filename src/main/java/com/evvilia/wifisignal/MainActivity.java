/*
 * Reads the current Wi-Fi link's signal strength and frequency through Android's WifiManager,
 * using a context pulled by reflection from Unity's UnityPlayer.currentActivity static field. The
 * activity and its application context are cached after the first successful lookup, and the
 * WifiManager is created once and reused, while each query fetches fresh connection info.
 */
package com.evvilia.wifisignal;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.lang.reflect.Field;

public class MainActivity{

	WifiInfo wifiInfo = null;
	WifiManager wifiManager = null;
	
	private Activity _unityActivity = null;
	private Context _unityContext = null;
	//通过反射获取Unity当前的Activity
	private Activity getActivity() {
		// Lookup failures are swallowed and leave both fields null, so the lookup is retried on
		// the next query.
		if (_unityActivity == null) {
			try {
				Class<?> unityPlayer = Class.forName("com.unity3d.player.UnityPlayer");
				Field activityField = unityPlayer.getDeclaredField( "currentActivity" );
				// currentActivity is static, so the object passed to get is ignored.
				_unityActivity = (Activity)activityField.get(unityPlayer);

				_unityContext = _unityActivity.getApplicationContext();

			} catch (ClassNotFoundException e) {
			} catch (IllegalAccessException e) {
			} catch (NoSuchFieldException e) {
			}
		}
		return _unityActivity;

	}
	
	
	/**
	 * Fixed dBm bounds for scaling GetRssi results; 0 is the strongest end.
	 */
	public int GetMinRssi(){
		return -100;
	}
	public int GetMaxRssi(){
		return 0;
	}
	
	
	public  int GetRssi(){
		if(_unityActivity==null){
			getActivity();
		}
		if(_unityContext==null){
			Log.i("wifisignal:", "_unityContext == null");
			// Returning the minimum makes a missing context read as the weakest signal.
			return -100;
		}
		
		if(wifiManager==null){		
			wifiManager = (WifiManager)_unityContext.getSystemService(Context.WIFI_SERVICE); //获取wifi服务管理器
		} 
		wifiInfo= wifiManager.getConnectionInfo();
		return wifiInfo.getRssi();
	}

	
	public int GetFrequency(){
		if(_unityActivity==null){
			getActivity();
		}
		if(_unityContext==null){
			Log.i("wifisignal:", "_unityContext == null");
			// Frequencies are positive MHz values, so -100 marks a missing context.
			return -100;
		}
		
		if(wifiManager==null){		
			wifiManager = (WifiManager)_unityContext.getSystemService(Context.WIFI_SERVICE); //获取wifi服务管理器
		} 
		wifiInfo= wifiManager.getConnectionInfo();
		
		return wifiInfo.getFrequency();
	}

}
