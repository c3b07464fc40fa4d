/*
 * Reads the advertising id and the limit-ad-tracking flag from Google Play Services through
 * reflection, so this class has no compile-time dependency on that library. A lazily created
 * singleton does the lookup once in its constructor: it checks the app's manifest meta-data for
 * the Play Services version key, then calls AdvertisingIdClient.getAdvertisingIdInfo and keeps the
 * returned Info object. getAdvertisingId and isAdTrackingLimited call methods on that object.
 * cacheAdvertisingId runs all of this in an AsyncTask and stores the id in AnalyticsEvent's static
 * cache, which AnalyticsEvent and AuthTokenBuilder read. Each reflective failure is logged and
 * leaves no Info, which reads as no id and tracking limited.
 */
package com.ralnevan.android.ad.icon;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.ralnevan.android.ad.AnalyticsEvent;
import com.ralnevan.android.ad.util.AdLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class AdIdHelper {
  /**
   * Info object from getAdvertisingIdInfo, held as Object since its class is only reached by
   * reflection; null when any step of the lookup failed.
   */
  private Object advertisingInfo = null;
  private static AdIdHelper instance = null;
  /**
   * The first caller's context drives the single lookup; later calls return the same instance and
   * its stored result, whatever context they pass.
   */
  public static AdIdHelper getInstance(Context context) {
    if (instance == null) {
      instance = new AdIdHelper(context);
    }
    return instance;
  }

  @SuppressWarnings("unchecked")
  private AdIdHelper(Context context) {
    boolean gpsAvailable = false;
    PackageManager packageManager = context.getPackageManager();
    if (packageManager != null) {
      String packageName = context.getPackageName();
      ApplicationInfo appInfo = null;
      try {
        // GET_META_DATA is needed for appInfo.metaData to be filled; without the version key the
        // reflective lookup is skipped entirely.
        appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        if (appInfo != null && appInfo.metaData != null) {
          if (appInfo.metaData.get("com.google.android.gms.version") != null) {
            gpsAvailable = true;
            AdLog.i("AdIdHelper", "Found meta data for Google Play Services");
          } else {
            AdLog.e("AdIdHelper", "Could not find meta data for Google Play Services");
          }
        } else {
          AdLog.e("AdIdHelper", "Invalid ApplicationInfo or MetaData");
        }
      } catch (PackageManager.NameNotFoundException e) {
        AdLog.e("AdIdHelper", "Exception while searching for Google Play Services meta data: " + e.getMessage());
      }
    }
    if (gpsAvailable) {
      try {
        Class clientClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
        Method infoMethod = clientClass.getMethod("getAdvertisingIdInfo", Context.class);
        // A static method, hence the null receiver; an exception thrown inside it arrives wrapped
        // as InvocationTargetException and is only logged.
        advertisingInfo = infoMethod.invoke(null, context);
      } catch (ClassNotFoundException e) {
        AdLog.e("AdIdHelper", "A required Google Play Services class was not found: " + e.getMessage());
      } catch (NoSuchMethodException e) {
        AdLog.e("AdIdHelper", "A required Google Play Services method was not found: " + e.getMessage());
      } catch (InvocationTargetException e) {
        AdLog.e("AdIdHelper", "Could not invoke a Google Play Services method: " + e.getMessage());
      } catch (IllegalAccessException e) {
        AdLog.e("AdIdHelper", "Illegal access of Google Play Services exception: " + e.getMessage());
      }
    } else {
      AdLog.e("AdIdHelper", "Could not access Google Play Services. Does your AndroidManifest.xml allow it?");
    }
  }

  @SuppressWarnings("unchecked")
  public static void cacheAdvertisingId(final Context context, final AdIdCallback callback) {
    final AsyncTask<Void, Void, Void> idFinder = new AsyncTask<Void, Void, Void>() {

      @Override
      protected Void doInBackground(Void... params) {
        // Skipped when an id is already cached. An id is stored only when present and tracking is
        // not limited, so with limit-ad-tracking on nothing is cached and later calls try again.
        if (!AnalyticsEvent.isIDFACached()) {
          AdIdHelper helper = getInstance(context);
          String id = helper.getAdvertisingId();
          boolean trackingLimited = helper.isAdTrackingLimited();
          if (id != null && !trackingLimited) {
            AnalyticsEvent.setCachedIDFA(id);
          } else {
            AdLog.e("AnalyticsEvent", "Did not cache advertising id.");
          }
        }
        return null;
      }

      @Override
      protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        callback.onComplete();
      }
    };
    idFinder.execute();
  }

  @SuppressWarnings("unchecked")
  public String getAdvertisingId() {
    if (advertisingInfo != null) {
      try {
        Class infoClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient$Info");
        Method method = infoClass.getMethod("getId");
        return (String) method.invoke(advertisingInfo);
      } catch (ClassNotFoundException e) {
        AdLog.e("AdIdHelper", "A required Google Play Services class was not found: " + e.getMessage());
      } catch (NoSuchMethodException e) {
        AdLog.e("AdIdHelper", "A required Google Play Services method was not found: " + e.getMessage());
      } catch (InvocationTargetException e) {
        AdLog.e("AdIdHelper", "Could not invoke a Google Play Services method: " + e.getMessage());
      } catch (IllegalAccessException e) {
        AdLog.e("AdIdHelper", "Illegal access of Google Play Services exception: " + e.getMessage());
      }
    }
    return null;
  }

  @SuppressWarnings("unchecked")
  public boolean isAdTrackingLimited() {
    if (advertisingInfo != null) {
      try {
        Class infoClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient$Info");
        Method method = infoClass.getMethod("isLimitAdTrackingEnabled");
        return (Boolean) method.invoke(advertisingInfo);
      } catch (ClassNotFoundException e) {
        AdLog.e("AdIdHelper", "A required Google Play Services class was not found: " + e.getMessage());
      } catch (NoSuchMethodException e) {
        AdLog.e("AdIdHelper", "A required Google Play Services method was not found: " + e.getMessage());
      } catch (InvocationTargetException e) {
        AdLog.e("AdIdHelper", "Could not invoke a Google Play Services method: " + e.getMessage());
      } catch (IllegalAccessException e) {
        AdLog.e("AdIdHelper", "Illegal access of Google Play Services exception: " + e.getMessage());
      }
    }
    return true; // if we were unsuccessful, assume we can't track
  }

  public interface AdIdCallback {
    void onComplete();
  }
}
