/*
 * Builds and caches one process-wide SDK object from string key-values in an XML asset, then
 * exposes the credentials, host configuration, controllers and device and app facts it gathered.
 * getInstance reads the asset through loadConfig and parseConfigXml, checks appId, serverType and
 * verifier, maps serverType to a ServerMode and decrypts the consumer secret. It then initializes
 * platform components, reads the carrier, package version and ANDROID_ID, and creates the config
 * store, host config and controllers. An AdException at any step resets the cached instance to
 * null, so the next call starts over; every instance field is written only inside that setup.
 */
package com.ralnevan.android.ad.base;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Xml;
import android.view.KeyEvent;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.ralnevan.android.ad.dialog.ConfirmDialogController;
import com.ralnevan.android.ad.dialog.JpRegionConfig;
import com.ralnevan.android.ad.dialog.LoginController;
import com.ralnevan.android.ad.dialog.ServerConfig;
import com.ralnevan.android.ad.dialog.WebDialogController;
import com.ralnevan.android.ad.exception.AdException;
import com.ralnevan.android.ad.util.AdLog;
import com.ralnevan.android.ad.util.Platform;
import com.ralnevan.android.ad.util.RegionInitializer;
import com.ralnevan.android.ad.util.UserAgentBuilder;
import com.ralnevan.android.ad.util.VerifierDecryptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.GeneralSecurityException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Global database of Ralnevan SDK Parameters. Create/Initialize
 *
 */
public final class AdSdk {
	/**
	 * Package-private; getInstance creates the object here and then fills its fields directly
	 * rather than through setters.
	 */
	AdSdk() {
	}

	/**
	 * Set only in the region-specific part of getInstance; a region that part does not handle
	 * leaves these null.
	 */
	private AdConfigStore configStore;
	private AdHostConfig hostConfig;
	private AdNetworkClient networkClient;
	private DialogHelper dialogHelper;
	private AdController dashboard;
	private String userAgent;
	private String appId;
	private String deviceId;
	/**
	 * Holds the network operator name, or "unknown" when the name is null or empty.
	 */
	private String carrierName;
	private int appVersionCode;  // android.content.pm.PackageInfo.versionCode
	private String appVersionName;  // android.content.pm.PackageInfo.versionName

	/**
	 * configured becomes true once the asset values pass validation; initialized becomes true only
	 * after the whole region setup completes.
	 */
	private boolean initialized;
	private boolean configured = false;
	private Ralnevan.ServerMode serverMode;
	private Ralnevan.Region region;

	// Lazily created singleton
	private static AdSdk instance = null;

	/**
	 * Creates and initializes the SDK on the first call.
	 * @param context
	 * @return the instance, or null if initialization failed
	 */
	public static AdSdk getInstance(Context context) {

		// Setup runs on the first call and on the first call after a failed one; later calls
		// return the cached object and ignore the context.
		if (instance == null) {
			long time = new Date().getTime(); // 現在時刻（ミリ秒）

			// Assigned before setup so the steps below can write into it; the catch block resets
			// it to null if an AdException escapes.
			instance = new AdSdk();

			try {

				// Read the values from the asset config file
				final Map<String, String> config = loadConfig(context);

				final Ralnevan.Region region = Ralnevan.Region.JP;
				final String appId = config.get("appId");
				final String serverType = config.get("serverType");
				// The key is a fixed prefix plus the app id, e.g. appId "123" gives
				// "sdk_app_id:123".
				final String consumerKey = "sdk_app_id:" + appId;
				final String verifier = config.get("verifier");
				// A missing key throws AdException, which the outer catch turns into a null
				// result.
				if (appId == null) {
					throw new AdException("appId is not found");
				}
				if (serverType == null) {
					throw new AdException("serverType is not found");
				}
				if (verifier == null) {
					throw new AdException("verifier is not found");
				}
				if (region != Ralnevan.Region.JP) {
					throw new RuntimeException("only JP region available");
				}

				// Checks if valid server mode.
				final Ralnevan.ServerMode serverMode;

				// Production and sandbox each accept a long and a short alias; e.g. "stg_service"
				// maps to STAGING_SERVICE. An unmatched string is logged and then rejected just
				// below.
				if (serverType.equals("production") || serverType.equals("prod_service")) {
					serverMode = Ralnevan.ServerMode.PRODUCTION_SERVICE;
				} else if (serverType.equals("sandbox") || serverType.equals("prod_sandbox")) {
					serverMode = Ralnevan.ServerMode.PRODUCTION_SANDBOX;
				} else if (serverType.equals("prod_service_nossl")) {
					serverMode = Ralnevan.ServerMode.PRODUCTION_SERVICE_NO_SSL;
				} else if (serverType.equals("stg_service")) {
					serverMode = Ralnevan.ServerMode.STAGING_SERVICE;
				} else if (serverType.equals("stg_sandbox")) {
					serverMode = Ralnevan.ServerMode.STAGING_SANDBOX;
				} else if (serverType.equals("test_service")) {
					serverMode = Ralnevan.ServerMode.TESTING_SERVICE;
				} else if (serverType.equals("test_sandbox")) {
					serverMode = Ralnevan.ServerMode.TESTING_SANDBOX;
				} else if (serverType.equals("dev_service")) {
					serverMode = Ralnevan.ServerMode.DEVELOPMENT_SERVICE;
				} else if (serverType.equals("dev_sandbox")) {
					serverMode = Ralnevan.ServerMode.DEVELOPMENT_SANDBOX;
				} else {
					serverMode = null;
					AdLog.error("Platform", "Unknown server mode: " + serverType);
				}
				if (serverMode == null) {
					throw new AdException("Unable to parse severType: " + serverType);
				}

				String consumerSecret;
				// Decryption errors are rethrown as AdException so the outer catch handles them;
				// an empty result is rejected as well.
				try {
					// Decrypt the consumer secret from the verifier
					consumerSecret = VerifierDecryptor.decrypt(verifier);
				} catch (GeneralSecurityException e) {
					throw new AdException("Failed to decrypt verifier", e);
				}
				if (consumerSecret.length() == 0) {
					throw new AdException("Consumer secret length is zero");
				}

				// Set credentials parameters
				instance.appId = appId;
				instance.serverMode = serverMode;
				instance.region = region;
				instance.initialized = false;
				instance.configured = true;

				// The development config may be null; the host-config override further down checks
				// for that.
				final JSONObject developmentConfig = DevConfig.load();
				DevConfig.apply(developmentConfig);

				AdLog.verbose("Platform", "developmentConfig:" + developmentConfig);

				// アプリ実行時初期化処理をそのアプリ特有の設定値(regionで指定)にて行う
				if (instance.region != Ralnevan.Region.JP) {
					AdLog.error("Platform", "Only Region.JP and KR available in this SDK version.");
				} else {
					// Initialize Platform-side components
					CookieSyncManager.createInstance(context);
					Platform.initialize(context);
					switch (instance.region) {
					case JP:
						RegionInitializer.initialize(JpRegionConfig.create());
						break;
					default:
						AdLog.error("Platform", "unknown region:" + instance.region);
						break;
					}

					// Create hosts components
					instance.userAgent = UserAgentBuilder.getInstance().build(context).toString();

					
					final TelephonyManager telManager = (TelephonyManager) context
							.getSystemService(Context.TELEPHONY_SERVICE);
					final String carrier = telManager.getNetworkOperatorName();
					if (carrier != null && carrier.length() > 0) {
						instance.carrierName = carrier;
					} else {
						instance.carrierName = "unknown";
					}

					final String appName = context.getPackageName();
					AdLog.debug("Platform", "calcAppVersion:Application's package name=" + appName);

					final PackageManager packageManager = context.getPackageManager();
					// If the package is not found, the warning is logged, appVersionCode stays 0
					// and appVersionName stays null.
					try {
						final PackageInfo packageInfo = packageManager.getPackageInfo(appName,
								PackageManager.GET_META_DATA);
						instance.appVersionCode = packageInfo.versionCode;
						instance.appVersionName = packageInfo.versionName;
					} catch (PackageManager.NameNotFoundException e) {
						AdLog.warn("Platform", "AppVersion error:" + appName, e);
					}
					AdLog.debug("Platform", "calcAppVersion:Application version=" + instance.appVersionCode);

					instance.deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
					// A null ANDROID_ID becomes the empty string, so getDeviceId does not return
					// null on an instance that finished setup.
					if (instance.deviceId == null) {
						instance.deviceId = "";
					}

					// Config Store - Holds AppCredential and AppSession
					instance.configStore = new AdConfigStore();
					// The credentials are set here and set again after LoginController is
					// constructed.
					instance.configStore.setCredentials(consumerKey, consumerSecret);

					// Host Configuration holds url of Ralnevan Service endpoints
					// depending on region
					// and servermode
					switch (instance.region) {
					case JP:
						final ServerConfig serverConfig = new ServerConfig();
						serverConfig.setServerMode(serverMode);
						instance.hostConfig = serverConfig;
						break;
					default:
						AdLog.error("Platform", instance.region.name() + " is not implemented yet.");
						break;
					}

					// If a controller constructor throws, initialization fails as a whole, so no
					// network client, dialog helper or dashboard is left null.
					if (instance.region == Ralnevan.Region.JP || instance.region == Ralnevan.Region.KR) {
						try {
							instance.networkClient = new LoginController();

							instance.configStore.setCredentials(consumerKey, consumerSecret);

							instance.dialogHelper = new ConfirmDialogController();
							instance.dashboard = new WebDialogController();

						} catch (AdException e) {
							AdLog.warn("Platform", "initialize error:", e);
							throw e;
						}
					} else {
						AdLog.error("Platform", "Region:" + instance.region.name() + " is not implemented yet.");
					}

					AdLog.info("Platform", "Client Type:\t" + Platform.getTarget());
					AdLog.info("Platform", "SDK Version:\t" + Platform.getSdkVersion());
					AdLog.info("Platform", "Build Hash:\t\t" + Platform.getBuildHash());
					AdLog.info("Platform", "Server Mode:\t" + serverMode + "("
							+ serverMode.ordinal() + ")");
					AdLog.info("Platform", "App ID:\t\t\t" + appId);
					AdLog.info("Platform", "OS Type:\t\tandroid");

					final AdHostConfig hostConfig = instance.hostConfig;
					// Development host overrides are skipped for PRODUCTION_SERVICE. Otherwise the
					// path regions, then the region name, then hostConfig is read, e.g.
					// regions.JP.hostConfig. A JSON lookup failure is logged and leaves the host
					// config as it was.
					if (serverMode == Ralnevan.ServerMode.PRODUCTION_SERVICE) {
						AdLog.verbose("DebugUtil",
								"loadHostConfigForDevelopment skiped.  servermode is mismatch:"
										+ serverMode);
					} else if (developmentConfig == null) {
						AdLog.verbose("DebugUtil", "Internal development config not found.");
					} else {
						try {
							hostConfig.loadConfigFromJson(developmentConfig.getJSONObject("regions")
									.getJSONObject(instance.region.toString()).getJSONObject("hostConfig"));
						} catch (JSONException e) {
							AdLog.verbose("DebugUtil", "loadHostConfigForDevelopment does not complete:", e);
						}
					}

					instance.initialized = true;
				}

			} catch (AdException e) {
				// The toast appears for every mode except PRODUCTION_SERVICE, including when the
				// failure happens before serverMode is stored and the field is still null.
				AdLog.warn("Platform", "Fail to initialize AdSDK", e);
				if (instance.serverMode != Ralnevan.ServerMode.PRODUCTION_SERVICE) {
					Toast.makeText(context, "Failed to initialize AdSDK: " + e.getMessage(), Toast.LENGTH_LONG)
							.show();
				}
				instance = null;
			}
			// The elapsed time is logged after both success and failure.
			AdLog.debug("Platform", "Initialize complete. Elapsed time: " + (new Date().getTime() - time) + " ms");
		}
		return instance;
	}



	/**
	 * These getters return whatever getInstance stored; a step it did not reach leaves null, or 0
	 * for the version code.
	 */
	public final AdConfigStore getConfigStore() {
		return configStore;
	}

	public final AdHostConfig getHostConfig() {
		return hostConfig;
	}

	
	public final AdNetworkClient getNetworkClient() {
		return networkClient;
	}


	public final DialogHelper getDialogHelper() {
		return dialogHelper;
	}

	public final AdController getDashboard() {
		return dashboard;
	}

	
	public final String getAppId() {
		return appId;
	}

	public final String getDeviceId() {
		return deviceId;
	}

	public final String getCarrierName() {
		return carrierName;
	}
	
	public final String getUserAgent() {
		return userAgent;
	}

	public static String getSdkVersion() {
		return Platform.getSdkVersion();
	}

	public final int getAppVersionCode() {
		return appVersionCode;
	}

	public final String getAppVersionName() {
		return appVersionName;
	}

	public static String getCpuAbi() {
		return Build.CPU_ABI;
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * Reads the region from hostConfig rather than from the region field.
	 */
	public final boolean isJapanRegion() {
		return hostConfig.getRegion() == Ralnevan.Region.JP;
	}

	public final boolean isKoreaRegion() {
		return hostConfig.getRegion() == Ralnevan.Region.KR;
	}


	/**
	 * Returns null when the context, its resources or its assets are null. The stream is closed in
	 * finally even if parsing throws, and IO and parse errors are rethrown as AdException.
	 */
	private static Map<String, String> loadConfig(Context context) throws AdException {
		try {
			if (context != null && context.getResources() != null && context.getResources().getAssets() != null) {
				final InputStream in = context.getResources().getAssets().open("dena_app_config.xml");
				try {
					return parseConfigXml(in);
				} finally {
					in.close();
				}
			}
			AdLog.verbose("Platform", "Application assets is null");
			return null;
		} catch (IOException e) {
			throw new AdException("Failed to read dena_app_config.xml", e);
		} catch (XmlPullParserException e) {
			throw new AdException("Failed to parse dena_app_config.xml", e);
		}
	}

	/**
	 * Collects the trimmed text of each string element that has a name attribute, e.g. a string
	 * element named appId at depth 2 with text " 123 " gives appId=123. A text event counts only
	 * at the depth of the last named string tag. Names with only blanks are skipped, and a
	 * repeated name keeps its last value.
	 */
	private static Map<String, String> parseConfigXml(InputStream xmlStream)
			throws IOException, XmlPullParserException {
		final XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new InputStreamReader(xmlStream));

		int eventType = parser.getEventType();
		String name = "";
		int depth = 0;
		final Map<String, String> params = new HashMap<String, String>();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if (parser.getName().equals("string")) {
					name = parser.getAttributeValue(null, "name");
					if (name != null) {
						depth = parser.getDepth();
					}
				}
				break;
			case XmlPullParser.TEXT:
				if (parser.getDepth() == depth) {
					final String value = parser.getText().trim();
					if (name != null && name.trim().length() != 0) {
						AdLog.verbose("Platform", "new key-value:" + name);
						params.put(name, value);
					}
				}
				break;
			default:
				break;
			}
			eventType = parser.next();
		}
		return params;
	}

	/**
	 * Returns true only on the SC-03D model, and only for a MENU key event that carries
	 * FLAG_LONG_PRESS.
	 */
	public static boolean isLongPressMenuSuppressed(KeyEvent event) {
		final String model = Build.MODEL;
		if (model.equals("SC-03D")) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_MENU
					&& (event.getFlags() & KeyEvent.FLAG_LONG_PRESS) != 0) { // Long-press MENU is suppressed on SC-03D only
				AdLog.debug("Platform", model + ":Suppressing LONG PRESS MENU key event.");
				return true;
			}
		}
		return false;
	}
}
