/*
 * Network client whose applyCookies writes SDK identification cookies for the web base URL, scoped
 * to the whole web domain. WebDialogController calls it before each dashboard URL load. All values
 * come from the AdSdk singleton and its host config.
 */
package com.ralnevan.android.ad.dialog;

import android.content.Context;
import android.webkit.CookieManager;

import com.ralnevan.android.ad.analytics.AuthTokenBuilder;
import com.ralnevan.android.ad.base.AdNetworkClient;
import com.ralnevan.android.ad.base.AdSdk;
import com.ralnevan.android.ad.exception.AdException;
import com.ralnevan.android.ad.util.AdLog;
import com.ralnevan.android.ad.util.Platform;

public final class LoginController extends AdNetworkClient {
    /**
     * create JPLoginController instance.
     *
     * @throws AdException the Exception type for this application
     */
    public LoginController() throws AdException {
        AdLog.debug("JPLoginController", "constructor of JPLoginController called");
    }

    /**
     * set cookie.
     */
    @Override
    public void applyCookies(Context context) {
        String gameId = AdSdk.getInstance(context).getAppId();

        String serverUrl = AdSdk.getInstance(context).getHostConfig().getWebBaseUrl() + "/";
        // The leading dot makes each cookie's domain attribute cover subdomains of the web domain
        // as well as the domain itself.
        String domain = "." + AdSdk.getInstance(context).getHostConfig().getWebDomain();

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie(serverUrl, "SP_AD_SDK_TYPE=" + Platform.getTargetWithOs() + ";domain=" + domain);
        AdSdk.getInstance(context);
        cookieManager.setCookie(serverUrl, "SP_AD_SDK_VERSION=" + AdSdk.getSdkVersion() + ";domain=" + domain);
        cookieManager.setCookie(serverUrl, "SP_AD_SDK_GAME_ID=" + gameId + ";domain=" + domain);

        // The device token cookie is written only when the SDK reports the Japan region; other
        // regions get just the type, version and game id cookies.
        if (AdSdk.getInstance(context).isJapanRegion()) {
            cookieManager.setCookie(serverUrl, "SP_SDK_DUID=" + AuthTokenBuilder.createToken(context) + ";domain=" +
                    domain);
        }

        // cookie values are not logged, they may hold the device token
        AdLog.debug("JPLoginController", serverUrl + "'s cookies set");
    }
}
