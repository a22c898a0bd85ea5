/*
 * A foreground service that downloads the settings JSON on a worker thread when asked. It parses
 * the whole object into an ordered map on that thread and then posts the map to the main thread,
 * where storeSettings writes it. After writing, it compares the stored market version with the
 * running version to decide whether to post an update notice.
 */
package com.bririlix.animalringtone;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.bririlix.animalringtone.common.ConfigUtils;
import com.bririlix.animalringtone.utils.AdLogger;
import com.bririlix.animalringtone.utils.Preferences;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Runs in the foreground. When started with "force_fetch_setting" true it fetches the remote
 * settings (a JSON object of name to value) and stores each encoded, as the readers read them.
 */
public class MainService extends Service {

	static final int FOREGROUND_NOTIF = 1142753870;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on every start command, with or without a fetch, so the service goes to the
		// foreground however it was started.
		AppHelper.startForegroundNotification(this, FOREGROUND_NOTIF, "my_channel_service", "Service");
		if (intent != null && intent.getBooleanExtra("force_fetch_setting", false))
			fetchSettings();
		// START_STICKY lets the system recreate the service after it is killed, and the restart
		// can bring a null intent, which the check above allows.
		return START_STICKY;
	}

	void fetchSettings() {
		final String url = getString(R.string.settings_url);
		// Built here on the main looper, so storeSettings and its Preferences writes run on the
		// main thread, not on the network thread.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Map<String, String> values = new LinkedHashMap<>();
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					StringBuilder sb = new StringBuilder();
					BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
					String line;
					while ((line = reader.readLine()) != null)
						sb.append(line).append('\n');
					reader.close();
					conn.disconnect();

					// Parsed fully before anything is stored, so a failure keeps the old settings.
					JSONObject json = new JSONObject(sb.toString());
					Iterator<String> keys = json.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						// Android's getString turns non-string values into text, so a number 3.5
						// is stored as "3.5".
						values.put(key, json.getString(key));
					}
				} catch (Exception e) {
					AdLogger.error("AAA", "fetch setting failed: " + e);
					// The map may already be partly filled; it is dropped without being posted.
					return;
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						storeSettings(values);
					}
				});
			}
		}).start();
	}

	void storeSettings(Map<String, String> values) {
		Preferences settings = Preferences.getInstance(this);
		for (Map.Entry<String, String> e : values.entrySet())
			settings.putString(ConfigUtils.encode(e.getKey()), ConfigUtils.encode(e.getValue()));
		AdLogger.info("AAA", "settings stored: " + values.size());

		// The running version is also the fallback, so a missing or unparseable stored value never
		// triggers the notice. A stored 3.5 against a running 3.1 does trigger it.
		if (AppHelper.readStoredDouble(settings, AppHelper.getVersionNumber()) > AppHelper.getVersionNumber())
			AppHelper.showUpdateNotification(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; this service is only started.
		return null;
	}
}
