/*
 * Creates a signed auth token for the analytics API. buildClaims gathers the device id as jti, the
 * current time in milliseconds as iat, the app id as iss and the cached advertising id.
 * createToken then signs the claims with HS256 and the secret from the SDK's config store.
 */
package com.ralnevan.android.ad.analytics;

import android.content.Context;

import com.ralnevan.android.ad.AnalyticsEvent;
import com.ralnevan.android.ad.base.AdSdk;
import com.ralnevan.android.ad.icon.AdIdHelper;
import com.ralnevan.android.ad.util.AdLog;
import com.ralnevan.android.ad.util.JwtEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public final class AuthTokenBuilder {
  public static String createToken(Context context) {
    JSONObject claims = buildClaims(context);
    AdLog.i("EventBase", "getDuidObject = " + claims.toString());
    return JwtEncoder.encode(
      claims,
      AdSdk.getInstance(context).getConfigStore().getAuth().getSecret(),
      "HS256");
  }

  private static JSONObject buildClaims(Context context) {
    String jti = AdSdk.getInstance(context).getDeviceId();
    double iat = System.currentTimeMillis();
    String iss = AdSdk.getInstance(context).getAppId();
    String idfa = null;
    // While no id is cached the token carries "" and a background lookup starts so later tokens
    // can carry it; the callback does nothing, and each call made before an id is stored starts
    // another lookup.
    if (AnalyticsEvent.isIDFACached()) {
      idfa = AnalyticsEvent.getCachedIDFA();
    }
    if (idfa == null) {
      idfa = "";
      AdIdHelper.cacheAdvertisingId(context, new AdIdHelper.AdIdCallback() {
        @Override
        public void onComplete() {
        }
      });
    }
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("jti", jti);
      jsonObject.put("iat", iat);
      jsonObject.put("iss", iss);
      jsonObject.put("idfa", idfa);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return jsonObject;
  }
}
