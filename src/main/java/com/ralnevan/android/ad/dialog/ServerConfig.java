/*
 * Holds the web, API and event endpoints for one server mode of the JP region. setServerMode fills
 * every field from a fixed table, and loadConfigFromJson can then override single fields from a
 * JSON object. The getters return whatever the latest of those calls left. Fields start null, so
 * the getters return null until setServerMode or a matching JSON key supplies a value. getRegion
 * answers Region.JP whatever the mode.
 */
package com.ralnevan.android.ad.dialog;

import com.ralnevan.android.ad.base.AdHostConfig;
import com.ralnevan.android.ad.base.Ralnevan.Region;
import com.ralnevan.android.ad.base.Ralnevan.ServerMode;
import com.ralnevan.android.ad.util.AdLog;

import org.json.JSONObject;

public final class ServerConfig extends AdHostConfig {
    // hosts and URLs for the current server mode
    protected String spWebDomain = null;
    protected String spWebBaseUrl = null;
    protected String spWebSslUrl = null;
    protected String iapApiUrl = null;
    protected String pfApiDomain = null;
    protected String eventApiUrl = null;

    /**
     * The mode defaults to the production sandbox, but this assignment fills no endpoint fields,
     * so getServerMode can report PRODUCTION_SANDBOX while getWebDomain is still null.
     */
    protected ServerMode serverMode = ServerMode.PRODUCTION_SANDBOX;

    /**
     * set config by server mode.
     *
     * @param newServerMode server mode
     */
    public void setServerMode(ServerMode newServerMode) {
        // The mode is stored before the switch, so a mode that reaches the default branch is still
        // recorded while the exception leaves the endpoint fields from the previous mode in place.
        serverMode = newServerMode;

        // Each case writes all six endpoint fields, so switching modes never mixes in values from
        // the previous mode. In every case spWebBaseUrl is spWebDomain with an http scheme in
        // front.
        switch (newServerMode) {
            case PRODUCTION_SERVICE:
                spWebDomain = "sp.games.example";
                spWebBaseUrl = "http://sp.games.example";
                spWebSslUrl = "https://ssl.sp.games.example";
                iapApiUrl = "https://iap.games.example";
                pfApiDomain = "sp.gameapi.example";
                eventApiUrl = "https://event-api.analytics.games.example";
                break;
            case PRODUCTION_SANDBOX: // sandbox
                spWebDomain = "sb-sp.games.example";
                spWebBaseUrl = "http://sb-sp.games.example";
                spWebSslUrl = "http://sb-sp.games.example";
                iapApiUrl = "http://sb.games.example";
                pfApiDomain = "sb.sp.gameapi.example";
                eventApiUrl = "https://sb-event-api.analytics.games.example";
                break;
            // Differs from PRODUCTION_SERVICE only in the scheme of the SSL URL.
            case PRODUCTION_SERVICE_NO_SSL:
                spWebDomain = "sp.games.example";
                spWebBaseUrl = "http://sp.games.example";
                spWebSslUrl = "http://ssl.sp.games.example";
                iapApiUrl  = "https://iap.games.example";
                pfApiDomain = "sp.gameapi.example";
                eventApiUrl = "https://event-api.analytics.games.example";
                break;
            // Staging has its own web hosts but shares the production IAP, platform API and event
            // endpoints.
            case STAGING_SERVICE:
                spWebDomain = "sp.stg.games.example";
                spWebBaseUrl = "http://sp.stg.games.example";
                spWebSslUrl = "http://ssl.sp.stg.games.example";
                iapApiUrl = "https://iap.games.example";
                pfApiDomain = "sp.gameapi.example";
                eventApiUrl = "https://event-api.analytics.games.example";
                break;
            // Shares the production sandbox IAP, platform API and event endpoints, and, like it,
            // uses the plain base URL as its SSL URL; only the web hosts differ.
            case STAGING_SANDBOX:
                spWebDomain = "sp.sb.stg.games.example";
                spWebBaseUrl = "http://sp.sb.stg.games.example";
                spWebSslUrl = "http://sp.sb.stg.games.example";
                iapApiUrl = "http://sb.games.example";
                pfApiDomain = "sb.sp.gameapi.example";
                eventApiUrl = "https://sb-event-api.analytics.games.example";
                break;
            case TESTING_SERVICE:
                spWebDomain = "sp.test-pf.devcorp.example";
                spWebBaseUrl = "http://sp.test-pf.devcorp.example";
                spWebSslUrl = "http://ssl.sp.test-pf.devcorp.example";
                iapApiUrl = "http://iap.pay.dev.games.example";
                pfApiDomain = "mstg.sp.gameapi.example";
                eventApiUrl = "https://dev-event-api-dev6316.test.games.example";
                break;
            // Same web, IAP and platform API hosts as TESTING_SERVICE; only the event endpoint
            // points at a sandbox host.
            case TESTING_SANDBOX:
                spWebDomain = "sp.test-pf.devcorp.example";
                spWebBaseUrl = "http://sp.test-pf.devcorp.example";
                spWebSslUrl = "http://ssl.sp.test-pf.devcorp.example";
                iapApiUrl = "http://iap.pay.dev.games.example";
                pfApiDomain = "mstg.sp.gameapi.example";
                eventApiUrl = "https://dev-sb-event-api-dev6316.test.games.example";
                new RuntimeException(newServerMode.name() + " in " + Region.JP.name()
                        + " is not implemented yet.  REPLACED WITH TESTING_SERVICE.");
                break;
            case DEVELOPMENT_SERVICE:
                spWebDomain = "dev-sp.test.games.example";
                spWebBaseUrl = "http://dev-sp.test.games.example";
                spWebSslUrl = "https://dev-sp.test.games.example";
                iapApiUrl = "http://iap.pay.dev.games.example";
                pfApiDomain = "mstg.sp.gameapi.example";
                eventApiUrl = "https://dev-event-api-dev6316.test.games.example";
                break;
            case DEVELOPMENT_SANDBOX:
                spWebDomain = "dev-sb-sp.test.games.example";
                spWebBaseUrl = "http://dev-sb-sp.test.games.example";
                spWebSslUrl = "https://dev-sb-sp.test.games.example";
                iapApiUrl = "http://sbdev.devcorp.example";
                pfApiDomain = "sbdev.sp.gameapi.example";
                eventApiUrl = "https://dev-sb-event-api-dev6316.test.games.example";
                break;
            // Reached for any enum constant without a case above; RuntimeException is unchecked,
            // so callers are not forced to handle it.
            default:
                throw new RuntimeException(newServerMode.name() + " in " + Region.JP.name() + " is not implemented yet.");
        }
    }

    @Override
    public ServerMode getServerMode() {
        return serverMode;
    }

    @Override
    public String getWebDomain() {
        return spWebDomain;
    }

    @Override
    public String getWebBaseUrl() {
        return spWebBaseUrl;
    }

    @Override
    public String getPfApiDomain() {
        return pfApiDomain;
    }

    @Override
    public String getEventApiUrl() {
        return eventApiUrl;
    }

    @Override
    public Region getRegion() {
        return Region.JP;
    }

    @Override
    public void loadConfigFromJson(JSONObject jsonObject) {
        // Tracks whether any key was applied, used only to warn when the JSON changed nothing.
        boolean isModified = false;

        // get new setting
        String newSPWebDomain = jsonObject.optString("spWebDomain", null);
        String newSPWebSslUrl = jsonObject.optString("spWebSSLUrl", null);
        String newPFWebDomain = jsonObject.optString("pfApiDomain", null);
        String newEventApiUrl = jsonObject.optString("eventApiUrl", null);
        // The key with the trailing V is read first; the plain iapApiUrl key is consulted only
        // when that one is absent.
        String newIapApiUrl = jsonObject.optString("iapApiUrlV", null);
        if (null == newIapApiUrl) {
            // try to get old setting for compatibility
            newIapApiUrl = jsonObject.optString("iapApiUrl", null);
        }

        if (null != newSPWebDomain) {
            AdLog.debug("JPServerConfig", "Replacing spWebDomain:" + this.spWebDomain);
            AdLog.debug("JPServerConfig", "Replacing spWebBaseUrl:" + this.spWebBaseUrl);
            this.spWebDomain = newSPWebDomain;
            this.spWebBaseUrl = "http://" + newSPWebDomain;
            AdLog.debug("JPServerConfig", "New spWebDomain:" + this.spWebDomain);
            AdLog.debug("JPServerConfig", "New spWebBaseUrl:" + this.spWebBaseUrl);
            isModified = true;
        }

        if (null != newSPWebSslUrl) {
            AdLog.debug("JPServerConfig", "Replacing spWebSSLUrl:" + this.spWebSslUrl);
            this.spWebSslUrl = newSPWebSslUrl;
            AdLog.debug("JPServerConfig", "New spWebSSLUrl:" + this.spWebSslUrl);
            isModified = true;
        }

        if (null != newPFWebDomain) {
            AdLog.debug("JPServerConfig", "Replacing pfApiDomain:" + this.pfApiDomain);
            this.pfApiDomain = newPFWebDomain;
            AdLog.debug("JPServerConfig", "New pfApiDomain:%s" + this.pfApiDomain);
            isModified = true;
        }

        // Unlike the other fields, the event URL is replaced without debug logging.
        if (null != newEventApiUrl) {
            this.eventApiUrl = newEventApiUrl;
            isModified = true;
        }

        if (null != newIapApiUrl) {
            AdLog.debug("JPServerConfig", "Replacing iapApiUrl:" + this.iapApiUrl);
            this.iapApiUrl = newIapApiUrl;
            AdLog.debug("JPServerConfig", "New iapApiUrl:" + this.iapApiUrl);
            isModified = true;
        }

        // Warns with the whole JSON text when none of the recognised keys was present, for example
        // an object holding only unrelated keys.
        if (!isModified) {
            AdLog.warn("JPServerConfig", "Ralnevan::JPHostConfig::loadConfigFromJson("
                    + jsonObject.toString() + ") has no effect.");
        }
    }
}
