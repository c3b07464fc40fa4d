/*
 * Fetches a text ad from the server and shows it as an AlertDialog with a title, a message and two
 * buttons. loadAd first caches the advertising id, then sends a "promotion.get" request whose
 * ResponseHandler copies the first entry's fields into this dialog and reports through the wrapped
 * OnReceiveAdListener. The flags adRequested, requestPending and ready are shared by loadAd, the
 * listener wrapper, stopLoading and the handler. show is meant to follow a successful load; with
 * any field missing it displays a fixed could-not-get message instead. Tapping proceed reports a
 * click and then opens the URL the click report returns.
 */
package com.ralnevan.android.ad;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.ralnevan.android.ad.base.AdSdk;
import com.ralnevan.android.ad.base.ApiError;
import com.ralnevan.android.ad.exception.AdException;
import com.ralnevan.android.ad.api.AdApiClient;
import com.ralnevan.android.ad.api.JsonResponseHandler;
import com.ralnevan.android.ad.util.AdApiClientFactory;
import com.ralnevan.android.ad.util.AdLog;
import com.ralnevan.android.ad.util.AdResources;
import com.ralnevan.android.ad.icon.AdIdHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The AlertDialog-based promotion class.
 */
public class AdTextDialog extends AlertDialog implements AdUi {
  private static final String TAG = "AdTextDialog";

  /**
   * Sent in the request as its enum ordinal, so the order of the FrameId constants decides the
   * value the server receives.
   */
  private AdUi.FrameId frameId;

  /**
   * This and the five fields below are written by ResponseHandler.verifyEntry; show needs all six
   * to be non-empty.
   */
  private String adId;

  private String campaignId;

  private String proceedButtonLabel;

  private String cancelButtonLabel;

  private String title;

  private String description;

  private OnLeaveApplicationListener leaveApplicationListener;

  private OnReceiveAdListener receiveAdListener;

  /**
   * True from the start of a load until the listener wrapper forwards one result; stopLoading
   * clears it so a late result is dropped.
   */
  private boolean adRequested;

  private boolean ready;

  /**
   * True while a promotion.get request is in flight; cleared when any result reaches the wrapper
   * or when sending fails.
   */
  private boolean requestPending;

  /**
   * Constructs a new AdTextDialog for the specified context, using FrameId.A.
   * 
   * @param context The Context the view is running in, through which it can access the current theme, resources, etc.
   */
  public AdTextDialog(Context context) {
    this(context, FrameId.A);
  }

  /**
   * Constructs a new AdTextDialog for the specified context and FrameId.
   * 
   * @param context The Context the view is running in, through which it can access the current theme, resources, etc.
   * @param frameId The location of this window
   */
  public AdTextDialog(Context context, FrameId frameId) {
    super(context);
    this.frameId = frameId;
    this.adRequested = false;
    this.ready = false;
    this.requestPending = false;
  }

  /**
   * Sets the frame id of this AdTextDialog.
   * 
   * @param frameId The location of this window
   */
  @Override
  public void setFrameId(FrameId frameId) {
    this.frameId = frameId;
  }

  /**
   * Returns the frame id.
   * 
   * @return The frame id of this AdTextDialog
   */
  @Override
  public FrameId getFrameId() {
    return frameId;
  }

  /**
   * Returns the ready flag, which is cleared whenever a new ad is requested and set when a loaded ad
   * passes verification.
   * 
   * @return the ready flag
   */
  public boolean isReady() {
    return ready;
  }

  /**
   * Loads an ad for the next {@link #show()} call.
   */
  public void loadAd() {
      // Nothing is sent until the advertising id is cached; the whole request is built inside this
      // callback.
      AdIdHelper.cacheAdvertisingId(getContext(), new AdIdHelper.AdIdCallback() {
          @Override
          public void onComplete() {
              // Set before any outcome is reported, because the listener wrapper forwards a result
              // only while this is true.
              adRequested = true;

              AdSdk sdk = AdSdk.getInstance(getContext());
              // Without an SDK instance the load fails at once with INTERNAL_ERROR and no request
              // is sent.
              if (sdk == null) {
                  if (receiveAdListener != null) {
                      receiveAdListener.onFailedToReceiveAd(AdTextDialog.this, new AdError(AdError.ErrorType.INTERNAL_ERROR));
                  }
              } else {
                  AdApiClient apiClient;
                  try {
                      apiClient = AdApiClientFactory.createClient(getContext(), false);
                      JSONObject params = new JSONObject();
                      try {
                          params.put("appId", sdk.getAppId());
                          params.put("duid", sdk.getUserAgent());
                          params.put("deviceType", "androidNative");
                          params.put("adType", "textDialog");
                          params.put("frameId", String.valueOf(getFrameId().ordinal()));
                          params.put("analytics",
                                  AnalyticsEvent.buildDefaultParams(AdTextDialog.this.getContext()));
                          apiClient.sendRequest("promotion.get", params, new ResponseHandler(AdTextDialog.this));
                          // Marked pending only after sendRequest returns; ready is cleared so
                          // isReady reports false until the handler verifies the new entry.
                          requestPending = true;
                          ready = false;
                      } catch (JSONException e) {
                          // A parameter that cannot be put into the JSON ends the load with
                          // INTERNAL_ERROR.
                          requestPending = false;
                          if (receiveAdListener != null) {
                              receiveAdListener
                                      .onFailedToReceiveAd(AdTextDialog.this, new AdError(AdError.ErrorType.INTERNAL_ERROR));
                          } else {
                              AdLog.error(TAG, "mOnReceiveAdListener is null, cannot callback!");
                          }
                      }
                  } catch (AdException e) {
                      // Failure to create the API client is reported the same way as a JSON error.
                      requestPending = false;
                      if (receiveAdListener != null) {
                          receiveAdListener.onFailedToReceiveAd(AdTextDialog.this, new AdError(AdError.ErrorType.INTERNAL_ERROR));
                      } else {
                          AdLog.error(TAG, "mOnReceiveAdListener is null, cannot callback!");
                      }
                  }
              }
          }
      });
  }

  /**
   * Sets the OnLeaveApplicationListener for this AlertDialog instance.
   * 
   * @param listener The OnLeaveApplicationListener
   */
  public void setOnLeaveApplicationListener(OnLeaveApplicationListener listener) {
    leaveApplicationListener = listener;
  }

  /**
   * Sets the OnReceiveAdListener for this AlertDialog instance.
   * 
   * @param listener The OnReceiveAdListener
   */
  public void setOnReceiveAdListener(final OnReceiveAdListener listener) {
    // Passing null removes the wrapper; the callers that check for null then log instead of
    // reporting.
    if (listener == null) {
      receiveAdListener = null;
    } else {
      // The wrapper delivers at most one result per loadAd: the first result clears adRequested,
      // so a second one, or one arriving after stopLoading, only clears requestPending.
      receiveAdListener = new OnReceiveAdListener() {

        AdUi.OnReceiveAdListener delegate = listener;

        @Override
        public void onReceiveAd(AdUi ad) {
          requestPending = false;
          if (adRequested) {
            adRequested = false;
            delegate.onReceiveAd(ad);
          }
        }

        @Override
        public void onFailedToReceiveAd(AdUi ad, AdError error) {
          requestPending = false;
          if (adRequested) {
            adRequested = false;
            delegate.onFailedToReceiveAd(ad, error);
          }
        }
      };
    }
  }


  /**
   * Signal internal logic not to process the server response.
   */
  public void stopLoading() {
    // Only a pending request is affected, and the request itself is not cancelled; its result
    // still reaches the wrapper, which drops it because adRequested is false.
    if (requestPending) {
      adRequested = false;
    }
  }

  /**
   * Shows the ad dialog.
   */
  @Override
  public void show() {
    // Missing fields, for example when show runs before any load or after a failed verification,
    // give a single OK dialog that uses the same string for title and message.
    if(!hasRequiredFields()) {
      setTitle(AdResources.getString(getContext(), "ralnevan_ad_could_not_get_advertising_information"));
      setMessage(AdResources.getString(getContext(), "ralnevan_ad_could_not_get_advertising_information"));
      setButton(BUTTON_POSITIVE, AdResources.getString(getContext(), "ralnevan_ad_ok"), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
        }
      });
      // Not cancelable, so the back key does not close it; only a button dismisses it.
      setCancelable(false);      
      super.show();
    } else {
      setTitle(title);
      setMessage(description);
      setButton(BUTTON_POSITIVE, proceedButtonLabel, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(final DialogInterface iDialog, int which) {
          // The click record carries only the ad id, campaign id and frame id; the other fields
          // are empty strings or -1.
          AdData adData = new AdData(adId, "textDialog", campaignId, "", getFrameId(), "", -1, -1, -1, "", "");
          AdClickEvent clickEvent = new AdClickEvent(adData);
          // The browser opens only after the click is reported, and with the URL the reporter
          // returns rather than one from the ad entry.
          new AdEventReporter(getContext()).sendClickEvent(clickEvent, new AdEventReporter.OnSendClickEventComplete() {
    
            @Override
            public void onSuccess(String url) {
              // The dialog is dismissed and the leave listener told before the ACTION_VIEW intent
              // starts.
              iDialog.dismiss();
              if (leaveApplicationListener != null) {
                leaveApplicationListener.onLeaveApplication(AdTextDialog.this);
              }
    
              Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
              getContext().startActivity(myIntent);
            }
    
            @Override
            public void onError(AdError error) {
              // On failure the ad dialog closes and an error dialog is shown in its place.
              iDialog.dismiss();
              AdResources.showErrorDialog(getContext(), error);
              AdLog.error(TAG, "show: " + error);
            }
          });
        }
      });
      setButton(BUTTON_NEGATIVE, cancelButtonLabel, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
        }
      });
      setCancelable(false);
      super.show();
    }
  }

  /**
   * True only when all six ad fields are non-null and non-empty; an empty title, for example,
   * makes it false.
   */
  private boolean hasRequiredFields() {
    return 
            ((adId != null) &&
            (adId.length() > 0)) &&
            ((campaignId != null) &&
            (campaignId.length() > 0)) &&
            ((proceedButtonLabel != null) &&
            (proceedButtonLabel.length() > 0)) &&
            ((cancelButtonLabel != null) &&
            (cancelButtonLabel.length() > 0)) &&
            ((title != null) &&
            (title.length() > 0)) &&
            ((description != null) &&
            (description.length() > 0));
  }

  /**
   * Static, holding the dialog explicitly and writing its private fields directly; each outcome is
   * passed to the dialog's receiveAdListener.
   */
  private static final class ResponseHandler extends JsonResponseHandler {

    AdTextDialog dialog;

    ResponseHandler(AdTextDialog dialog) {
      this.dialog = dialog;
    }

    @Override
    public void onSuccess(JSONObject response) {
      try {
        // Only the first element of "entry" is used; an empty array is reported as NO_FILL.
        if (response.getJSONArray("entry").length() == 0) {
          dialog.receiveAdListener.onFailedToReceiveAd(dialog, new AdError(AdError.ErrorType.NO_FILL));
        } else if (verifyEntry(response.getJSONArray("entry").getJSONObject(0))) {
          // ready becomes true only after verification, just before the listener is told.
          dialog.ready = true;
          dialog.receiveAdListener.onReceiveAd(dialog);
        } else {
          AdLog.error("RalnevanJsonHttpResponseHandler", "Missing required fields in server response.");
          // A present but empty field fails verification here as SERVER_ERROR, while the values
          // already written stay on the dialog.
          dialog.receiveAdListener.onFailedToReceiveAd(dialog, new AdError(AdError.ErrorType.SERVER_ERROR));
        }
      } catch (JSONException e) {
        dialog.receiveAdListener.onFailedToReceiveAd(dialog, new AdError(AdError.ErrorType.INTERNAL_ERROR));
      } catch (NullPointerException e) {
        if (dialog.receiveAdListener != null) {
          dialog.receiveAdListener.onFailedToReceiveAd(dialog, new AdError(AdError.ErrorType.INTERNAL_ERROR));
        } else {
          AdLog.error("RalnevanJsonHttpResponseHandler", "mOnReceiveAdListener is null, cannot callback!");
        }
      }
    }

    @Override
    public void onFailure(Throwable error, String content) {
      // A transport failure maps to NETWORK_ERROR.
      if (dialog.receiveAdListener != null) {
        dialog.receiveAdListener.onFailedToReceiveAd(dialog, new AdError(AdError.ErrorType.NETWORK_ERROR));
      } else {
        AdLog.error("RalnevanJsonHttpResponseHandler", "mOnReceiveAdListener is null, cannot callback!");
      }
    }

    @Override
    public void onError(ApiError error, JSONObject content) {
      if (dialog.receiveAdListener != null) {
        // A server-side error is passed on with its ApiError wrapped in an AdError.
        dialog.receiveAdListener.onFailedToReceiveAd(dialog, new AdError(error));
      } else {
        AdLog.error("RalnevanJsonHttpResponseHandler", "mOnReceiveAdListener is null, cannot callback!");
      }
    }

    /**
     * Fields are written before they are validated. A partial entry clears the ad id, so show
     * gives the fixed message instead of a mix of the earlier and the new ad.
     */
    private boolean verifyEntry(JSONObject entry) {
      boolean result = false;
      try {
        dialog.adId = entry.getString("id");
        dialog.campaignId = entry.getString("campaignId");
        dialog.proceedButtonLabel = entry.getString("proceedButtonLabel");
        dialog.cancelButtonLabel = entry.getString("cancelButtonLabel");
        dialog.title = entry.getString("title");
        dialog.description = entry.getString("description");
        // All six getString calls succeeded, so the result depends only on the values being
        // non-empty.
        result = dialog.hasRequiredFields();
      } catch (JSONException e) {
        // Missing required field(s) in the entry
        dialog.adId = null;
        AdLog.error("RalnevanJsonHttpResponseHandler", "_verifyEntry: " + e.getMessage());
      }
      return result;
    }
  }
}
