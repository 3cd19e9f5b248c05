package org.bramerix.messages.rest;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the client of BramerixSvcApi.
 */
public class BramerixSvc {

	/**
	 * Default preference that points the client at another server than SERVER_URL.
	 */
	public static final String SERVER_URL_PREFERENCE = "server_url";

	/**
	 * Only builds the client, so it may run on the main thread; the calls it makes must not.
	 */
	public static BramerixSvcApi init(Context context) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		String serverUrl = sharedPrefs.getString(SERVER_URL_PREFERENCE, null);
		if (TextUtils.isEmpty(serverUrl))
			serverUrl = BramerixSvcApi.SERVER_URL;
		// Retrofit wants a base URL ending in "/". The API paths start with "/", so they resolve
		// from the root of the host.
		if (!serverUrl.endsWith("/"))
			serverUrl = serverUrl + "/";
		// As for the push payloads, only the fields marked @Expose are read from the answers.
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(serverUrl)
				.addConverterFactory(GsonConverterFactory.create(
						new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()))
				.build();
		return retrofit.create(BramerixSvcApi.class);
	}
}
