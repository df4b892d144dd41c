/*
 * Chooses the JSON layout, text, font, color and option settings for a loading progress display.
 * getProgressConfig tries loadingConfig.json in the plugin's installed www folder, then the
 * bundled asset of the same name, then a built-in default parsed in the constructor. Each loaded
 * candidate must pass isValidConfig, which uses the default as a shape template. The default
 * object is shared by the fallback and the validation, so if it fails to parse, no config is
 * returned at all.
 */
package com.zaltetix.megastarmillionaire.splashscreen;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.nordnetab.chcp.main.config.PluginInternalPreferences;
import com.nordnetab.chcp.main.model.PluginFilesStructure;
import com.nordnetab.chcp.main.storage.IObjectPreferenceStorage;
import com.nordnetab.chcp.main.storage.PluginInternalPreferencesStorage;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MSMProgressConfig {

	private static final String LOG_TAG = "==> MSMProgressConfig";
	/**
	 * Parsed once in the constructor and not reassigned afterwards. It is both the last-resort
	 * result and the template that loaded files are compared against; null means the literal
	 * failed to parse.
	 */
	private JSONObject defaultConfig;

	public MSMProgressConfig()
	{
		// For validation only the shape matters: six sections, object sections whose values are
		// objects, and two six-entry arrays of strings. A file with numeric percents such as 10
		// instead of "10" is therefore rejected.
		String defaultConfigString = "{" +
				"  \"progress_view\" : " +
				" { " +
				"   \"view\" : " +
				"   { " +
				"     \"width\" : \"0.8\", " +
				"     \"height\" : \"0.1\", " +
				"     \"centerX\" : \"0.5\", " +
				"     \"centerY\" : \"0.8\" " +
				"   }, " +
				" " +
				"   \"progress\" : " +
				"   { " +
				"     \"width\" : \"1.0\", " +
				"     \"height\" : \"0.2\", " +
				"     \"centerX\" : \"0.5\", " +
				"     \"centerY\" : \"0.75\" " +
				"   }, " +
				" " +
				"   \"info\" : " +
				"   { " +
				"     \"width\" : \"0.8\", " +
				"     \"height\" : \"0.4\", " +
				"     \"centerX\" : \"0.4\", " +
				"     \"centerY\" : \"0.42\" " +
				"   }, " +
				" " +
				"   \"percent\" : " +
				"   { " +
				"     \"width\" : \"0.4\", " +
				"     \"height\" : \"0.4\", " +
				"     \"centerX\" : \"0.8\", " +
				"     \"centerY\" : \"0.42\" " +
				"   } " +
				" }, " +
				" " +
				" \"progress_text\" : " +
				" [ " +
				"   \"\", " +
				"   \"\", " +
				"   \"\", " +
				"   \"\", " +
				"   \"\", " +
				"   \"\" " +
				" ], " +
				" " +
				" \"progress_percents\" : " +
				" [ " +
				"   \"0\", " +
				"   \"1\", " +
				"   \"10\", " +
				"   \"20\", " +
				"   \"95\", " +
				"   \"100\" " +
				" ], " +
				" " +
				" \"fonts\" : " +
				" { " +
				"   \"ios\" : " +
				"   { " +
				"     \"font_name\" : \"system\", " +
				"     \"font_size\" : \"16\" " +
				"   }, " +
				" " +
				"   \"android\" : " +
				"   { " +
				"     \"font_size\" : \"16\" " +
				"   } " +
				" }, " +
				" " +
				" \"colors\" : " +
				" { " +
				"   \"progress\" : " +
				"   { " +
				"     \"color_fill\" : \"#ffffffff\", " +
				"     \"color_background\" : \"#7f9b52d2\" " +
				"   } " +
				" }, " +
				" " +
				" \"options\" : " +
				" { " +
				"   \"info\" : " +
				"   { " +
				"     \"show_file_count\" : \"0\" " +
				"   }, " +
				" " +
				"   \"view\" : " +
				"   { " +
				"     \"type\" : \"1\", " +
				"     \"spinner_type\" : \"whiteLarge\" " +
				"   } " +
				" } " +
				"}";



		// A parse failure leaves the field null instead of throwing, which makes getProgressConfig
		// return null and makes isValidConfig reject every file.
		try {
		    this.defaultConfig = new JSONObject(defaultConfigString);
		}
		catch (Exception e)
		{
			Log.d(LOG_TAG, "constructor defaultConfig error");
			this.defaultConfig = null;
		}

	}
	/**
	 * Returns the first source that parses and validates. A present but invalid file is skipped
	 * apart from a log line. The default is returned as the shared field itself, so a caller's
	 * changes to it persist for later calls on this instance.
	 */
	public JSONObject getProgressConfig(Activity cordovaActivity, Context context)
	{
		if (this.defaultConfig == null)
		{
			Log.d(LOG_TAG, "getProgressConfig error");
			return null;
		}

		// TRY IF WE HAVE A VALID WWW CONFIG
		JSONObject wwwConfig = loadConfigFromWWW(cordovaActivity, context);
		if (wwwConfig != null)
		{
			return wwwConfig;
		}
		else
		{
			// TRY IF WE HAVE A VALID RESOURCES CONFIG
			JSONObject resourceConfig = loadConfigFromResources(context);
			if (resourceConfig != null)
			{
				return resourceConfig;
			}
			else
			{
				// OTHERWISE RETURN DEFAULT CONFIG
				return getDefaultConfig();
			}
		}
	}




	private JSONObject loadConfigFromWWW(Activity cordovaActivity, Context context)
	{
		// The stored plugin preferences say whether a www folder is installed and which release
		// name to resolve its path for. With no preferences or no installed folder, this source is
		// skipped.
		IObjectPreferenceStorage<PluginInternalPreferences> pluginInternalPrefsStorage = new PluginInternalPreferencesStorage(cordovaActivity);
		PluginInternalPreferences pluginInternalPrefs = pluginInternalPrefsStorage.loadFromPreference();
		if (pluginInternalPrefs != null && pluginInternalPrefs.isWwwFolderInstalled()) {
			PluginFilesStructure fileStructure = new PluginFilesStructure(cordovaActivity,
					pluginInternalPrefs.getCurrentReleaseVersionName());
			try {
				// The path is built from the current release's www folder, as in <www
				// folder>/data/loadingConfig.json, so the file read follows whichever release is
				// current.
				String loadingFileConfig = fileStructure.getWwwFolder() + "/data/loadingConfig.json";
				File file = new File(loadingFileConfig);
				if (file.exists()==false) return null;

				FileInputStream fin = new FileInputStream(file);
				// Read as UTF-8, as the bundled asset is, so non-ASCII texts keep their characters.
				InputStreamReader reader = new InputStreamReader(fin, "UTF-8");
				// The builder stays null until the first character arrives. An empty file is thus
				// told apart and returns null before reaching the JSON parser.
				StringBuilder builder = null;
				int c;
				while ((c = reader.read()) != -1)
				{
					if (builder == null)
						builder = new StringBuilder();
					builder.append((char) c);
				}
				fin.close();

				if (builder == null)
					return null;

				String jsonStringWWW = builder.toString();
				// Malformed JSON throws here and is caught below. Control falls through to the
				// null return, so the bundled asset is tried next.
				JSONObject jsonConfig = new JSONObject(jsonStringWWW);
				if (isValidConfig(jsonConfig)) {
					return jsonConfig;
				} else {
					Log.d(LOG_TAG, "loadConfigFromWWW isValidConfig FAILED");
				}
			} catch (Exception ex) {
				Log.d(LOG_TAG, "loadConfigFromWWW Exception="+ex.getMessage());
				ex.printStackTrace();
			}
		}
		Log.d(LOG_TAG, "loadConfigFromWWW  FAILED");
		return null;
	}
	private JSONObject loadConfigFromResources(Context context)
	{
		JSONObject jsonConfig;
		try
		{
			// Opens from the root of the app's assets. A missing asset throws and is logged,
			// giving null.
			InputStream inputStream = context.getAssets().open("loadingConfig.json");
			int sizeConfig = inputStream.available();
			byte[] byteBufferConfig = new byte[sizeConfig];
			inputStream.read(byteBufferConfig);
			inputStream.close();
			String jsonStringConfig = new String(byteBufferConfig, "UTF-8");
			jsonConfig = new JSONObject(jsonStringConfig);
			if (isValidConfig(jsonConfig))
			{
				return jsonConfig;
			}
		}
		catch (Exception e)
		{
			Log.d(LOG_TAG, "loadConfigFromResources Exception="+e.getMessage());
			e.printStackTrace();
		}

		return null;
	}
	private JSONObject getDefaultConfig()
	{
		return this.defaultConfig;
	}

	/**
	 * Only the structure is compared. Values such as sizes or color strings are never checked.
	 */
	private boolean isValidConfig(JSONObject loadedConfig)
	{
		if (defaultConfig == null) return false;

		try
		{
			if (loadedConfig == null || loadedConfig.length() == 0)
				return false;

			// getJSONObject and getJSONArray throw JSONException when a section is missing or has
			// the wrong type. The catch below turns that into a rejection.
			JSONObject loadedConfig_progress_view = loadedConfig.getJSONObject("progress_view");
			JSONArray loadedConfig_progress_text = loadedConfig.getJSONArray("progress_text");
			JSONArray loadedConfig_progress_percents = loadedConfig.getJSONArray("progress_percents");
			JSONObject loadedConfig_fonts = loadedConfig.getJSONObject("fonts");
			JSONObject loadedConfig_colors = loadedConfig.getJSONObject("colors");
			JSONObject loadedConfig_options = loadedConfig.getJSONObject("options");

			if (loadedConfig_progress_view==null || loadedConfig_progress_text==null || loadedConfig_progress_percents==null ||
					loadedConfig_fonts==null || loadedConfig_colors==null || loadedConfig_options==null)
			{
				return false;
			}

			JSONObject defaultConfig_progress_view = defaultConfig.getJSONObject("progress_view");
			JSONArray defaultConfig_progress_text = defaultConfig.getJSONArray("progress_text");
			JSONArray defaultConfig_progress_percents = defaultConfig.getJSONArray("progress_percents");
			JSONObject defaultConfig_fonts = defaultConfig.getJSONObject("fonts");
			JSONObject defaultConfig_colors = defaultConfig.getJSONObject("colors");
			JSONObject defaultConfig_options = defaultConfig.getJSONObject("options");


			// VALIDATE EACH SECTION
			if (isValidDictionaryData(loadedConfig_progress_view, defaultConfig_progress_view)==false)
				return false;
			if (isValidArrayData(loadedConfig_progress_text, defaultConfig_progress_text)==false)
				return false;
			if (isValidArrayData(loadedConfig_progress_percents, defaultConfig_progress_percents)==false)
				return false;
			if (isValidDictionaryData(loadedConfig_fonts, defaultConfig_fonts)==false)
				return false;
			if (isValidDictionaryData(loadedConfig_colors, defaultConfig_colors)==false)
				return false;
			if (isValidDictionaryData(loadedConfig_options, defaultConfig_options)==false)
				return false;
		}
		catch (JSONException e)
		{
			Log.d(LOG_TAG, ".. [[MSMProgressConfig]] isValidConfig error 6 JSONException:" + e.getMessage());
			return false;
		}

		return true;
	}

	private boolean isValidDictionaryData(JSONObject loadedData, JSONObject defaultData)
	{
		try
		{
			Iterator<String> defaultItemsIter;
			Iterator<String> loadedItemsIter;

			// CHECK: MAIN ELEMENTS
			if (defaultData.length() != loadedData.length())
				return false;

			defaultItemsIter = defaultData.keys();
			while (defaultItemsIter.hasNext()) {
				String key = defaultItemsIter.next();
				if (loadedData.has(key))
				{
					// Every default section value is an object, so each loaded value must be an
					// object too, or getJSONObject throws and the check fails.
					JSONObject defaultDataValues = defaultData.getJSONObject(key);
					JSONObject loadedDataValues = loadedData.getJSONObject(key);
					// The same count-plus-presence test is applied one level down:
					// progress_view.view must have exactly width, height, centerX and centerY.
					// Deeper values are not inspected.
					if (defaultDataValues.length()==loadedDataValues.length())
					{
						boolean foundSubElements = true;
						loadedItemsIter = defaultDataValues.keys();
						while (loadedItemsIter.hasNext()) {
							String valueKey = loadedItemsIter.next();
							if (loadedDataValues.has(valueKey)==false)
							{
								foundSubElements = false;
								break;
							}
						}
						if (foundSubElements == false)
						{
							return false;
						}
					} else {
						return false;
					}
				}
				else
				{
					return false;
				}
			}
		}
		catch (JSONException e)
		{
			Log.d(LOG_TAG, ".. [[MSMProgressConfig]] isValidDictionaryData Error: " + e.getMessage());
			return false;
		}

		return true;
	}

	private boolean isValidArrayData(JSONArray loadedData, JSONArray defaultData) {
		try {
			// CHECK: MAIN ELEMENTS
			int count = defaultData.length();
			if (count != loadedData.length())
				return false;

			for (int i = 0; i < count; i++) {
				Object defaultItem = defaultData.get(i);
				Object loadedItem = loadedData.get(i);
				if ((defaultItem instanceof String) && (loadedItem instanceof String)) {
					// both items are strings
				} else {
					return false;
				}
			}
		}
		catch (JSONException e)
		{
			Log.d(LOG_TAG, ".. [[MSMProgressConfig]] isValidArrayData Error: " + e.getMessage());
			return false;
		}

		return true;
	}
}
