/*
 * Fluent setters collect an ad's metadata, icon URL, badge keys and fade duration, and show hands
 * the URL to an IconLoadTask. In the background the task downloads and decodes the icon, scales it
 * to 96×96 and rounds its corners. It uses a transparent 96×96 bitmap when any of that fails, then
 * draws the first badge from the shared bitmap cache over the top-right corner. Back on the main
 * thread it cross-fades the result into the view, blocks clicks for the fade duration and installs
 * a click listener that reports the builder's metadata to the IconClickListener. setBadgeKeys must
 * be called before show, since the task reads the badge list.
 */
package com.ralnevan.android.ad.icon;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.View;

import com.ralnevan.android.ad.AdIconBannerView;
import com.ralnevan.android.ad.AdUi;
import com.ralnevan.android.ad.util.AdLog;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Builds an icon banner and shows it in an {@link AdIconBannerView}.
 */
public final class IconBannerBuilder {
  private int             adId;
  private int             campaignId;
  private String          published;
  private int             appId;
  private String          description;
  private int             priority;
  private URL             iconUrl;
  private String          updated;
  private String          status;
  private String          finish;
  private String          adType;
  private int             index;
  private String          title;
  private List<String>    supportedDevices;
  private List<String>    badgeKeys;
  /**
   * Badge bitmaps by key, with the "" entry as fallback; the caller's map itself is kept, so
   * entries it adds later are seen.
   */
  private Map<String, Bitmap> bitmapCache;
  private int             width;
  private int             height;
  /**
   * Milliseconds used for both the cross-fade and the click block; 0 when never set.
   */
  private int             transitionDuration;
  private String          start;
  /**
   * Set by show and read by onPostExecute when the load finishes, so with two overlapping show
   * calls both results go to the view passed last.
   */
  AdIconBannerView bannerView;
  private Activity        activity;
  IconClickListener listener;

  public IconBannerBuilder(Activity activity, Map<String, Bitmap> bitmapCache) {
    this.activity = activity;
    this.bitmapCache = bitmapCache;
  }

  //region setters

  public IconBannerBuilder setPriority(int priority) {
    this.priority = priority;
    return this;
  }

  public IconBannerBuilder setStatus(String status) {
    this.status = status;
    return this;
  }

  public IconBannerBuilder setFinish(String finish) {
    this.finish = finish;
    return this;
  }

  public IconBannerBuilder setWidth(int width) {
    this.width = width;
    return this;
  }

  /**
   * A malformed URL is only logged, and iconUrl keeps its previous value (null if never set).
   * show then loads from that value, or shows the blank icon when it is null.
   */
  public IconBannerBuilder setIconUrl(String iconUrl) {
    try {
      this.iconUrl = new URL(iconUrl);
    } catch (MalformedURLException e) {
      e.printStackTrace();
    }
    return this;
  }

  public IconBannerBuilder setHeight(int height) {
    this.height = height;
    return this;
  }

  public IconBannerBuilder setDescription(String description) {
    this.description = description;
    return this;
  }

  public IconBannerBuilder setCampaignId(int campaignId) {
    this.campaignId = campaignId;
    return this;
  }

  public IconBannerBuilder setPublished(String published) {
    this.published = published;
    return this;
  }

  public IconBannerBuilder setAppId(int appId) {
    this.appId = appId;
    return this;
  }

  public IconBannerBuilder setUpdated(String updated) {
    this.updated = updated;
    return this;
  }

  public IconBannerBuilder setAdId(int adId) {
    this.adId = adId;
    return this;
  }

  public IconBannerBuilder setAdType(String adType) {
    this.adType = adType;
    return this;
  }

  public IconBannerBuilder setIndex(int index) {
    this.index = index;
    return this;
  }

  public IconBannerBuilder setTitle(String title) {
    this.title = title;
    return this;
  }

  public IconBannerBuilder setTransitionDuration(int durationInMillis) {
    transitionDuration = durationInMillis;
    return this;
  }

  public IconBannerBuilder setStart(String start) {
    this.start = start;
    return this;
  }

  /**
   * Replaces any earlier list; an element that getString rejects is logged and skipped, so the
   * list can be shorter than the array.
   */
  public IconBannerBuilder setSupportedDevices(JSONArray supportedDevicesArray) {
    supportedDevices = new ArrayList<>();
    for (int i = 0; i < supportedDevicesArray.length(); i++) {
      try {
        supportedDevices.add(supportedDevicesArray.getString(i));
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return this;
  }

  /**
   * Same rules as setSupportedDevices; only the first key is ever drawn as a badge.
   */
  public IconBannerBuilder setBadgeKeys(JSONArray badgeKeysArray) {
    badgeKeys = new ArrayList<>();
    for (int i = 0; i < badgeKeysArray.length(); i++) {
      try {
        badgeKeys.add(badgeKeysArray.getString(i));
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return this;
  }

  public IconBannerBuilder setListener(IconClickListener listener) {
    this.listener = listener;
    return this;
  }

  /**
   * Shows the icon in the view, with parameters provided to the builder.
   * <p>Convenience function that performs the download and overlayed drawing in a background task.
   * @param bannerView The view to display the icon in.
   */
  public final void show(AdIconBannerView bannerView) {
    this.bannerView = bannerView;
    new IconLoadTask().execute(iconUrl);
  }

  /**
   * Falls back to the "" entry when the key is absent, e.g. an unknown key "hot" returns the ""
   * bitmap; it returns null when neither is present, or when the key maps to null.
   */
  public Bitmap getBitmap(String key) {
    if (bitmapCache.containsKey(key)) {
      return bitmapCache.get(key);
    } else {
      return bitmapCache.get("");
    }
  }

  /**
   * Downloads and draws off the main thread and touches views only in onPostExecute.
   */
  final class IconLoadTask extends AsyncTask<URL, Void, Bitmap> {
    private URL imageUrl;

    @Override
    protected final Bitmap doInBackground(URL... urls) {
      imageUrl = urls[0];
      // Null on an I/O error, on data that BitmapFactory cannot decode, or without a URL.
      Bitmap scaledBitmap = imageUrl != null ? downloadBitmap(imageUrl) : null;
      if (scaledBitmap != null) {
        // Scaled with filtering to a fixed 96×96 whatever the source size or aspect ratio, e.g. a
        // 512×256 image is squeezed to 96×96.
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(scaledBitmap,
          96,
          96,
          true);
        if (resizedBitmap != null) {
          // Corners are rounded at 20/88 of the icon width
          scaledBitmap = Bitmap.createBitmap(resizedBitmap.getWidth(), resizedBitmap.getHeight(),
              Bitmap.Config.ARGB_8888);
          Canvas canvas = new Canvas(scaledBitmap);
          final Paint paint = new Paint();
          paint.setAntiAlias(true);
          final Rect rect = new Rect(0, 0, resizedBitmap.getWidth(),
              resizedBitmap.getHeight());
          final RectF rectF = new RectF(rect);
          // For the 96-pixel icon this is 96 × 20/88 ≈ 21.8 px.
          final float roundPx = resizedBitmap.getWidth() * (20f / 88f);
          // Clears to transparent and draws an opaque rounded rectangle; SRC_IN below keeps icon
          // pixels only inside that rectangle, leaving the corners transparent.
          canvas.drawARGB(0, 0, 0, 0);
          canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
          paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
          canvas.drawBitmap(resizedBitmap, rect, rect, paint);
          if (scaledBitmap == null) {
            AdLog.e("AdIconBannerBuilder", "Could not round edges of bitmap.");
            scaledBitmap = resizedBitmap;
          }
        } else {
          AdLog.e("AdIconBannerBuilder", "Could not scale bitmap.");
          scaledBitmap = null;
        }
      }
      DisplayMetrics metrics = new DisplayMetrics();
      if (scaledBitmap == null) {
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        scaledBitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        // Display density in dpi, rounded, e.g. density 2.0 gives 320.5, then 320; only the blank
        // bitmap gets its density set here.
        scaledBitmap.setDensity((int) (metrics.density * DisplayMetrics.DENSITY_DEFAULT + 0.5));
      }

      if (!badgeKeys.isEmpty()) {
        // The copy is cleared and the icon drawn back at (0,0) before the badge goes on top.
        Bitmap mutableBitmap = scaledBitmap.copy(scaledBitmap.getConfig(), true);
        Canvas badgeCanvas = new Canvas(mutableBitmap);
        badgeCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        Bitmap badgeBitmap = getBitmap(badgeKeys.get(0));
        badgeCanvas.drawBitmap(scaledBitmap, 0, 0, null);
        // The badge is scaled into the 54×32 box from x 42 to 96 and y 0 to 32, the top-right of
        // the 96×96 icon.
        badgeCanvas.drawBitmap(badgeBitmap, null, new Rect(42, 0, 96, 32), null);
        scaledBitmap = mutableBitmap;
      }
      return scaledBitmap;
    }

    @Override
    protected final void onPostExecute(Bitmap bitmap) {
      if (bitmap != null) {
        AdIconBannerView view = bannerView;
        // Read at completion, so a setTransitionDuration call made before the load ends still
        // applies.
        int duration = transitionDuration;
        Resources resources = view.getResources();
        BitmapDrawable newDrawable = new BitmapDrawable(resources, bitmap);
        // With cross-fade enabled the old drawable fades out while the new one fades in.
        Drawable oldDrawable = view.getDrawable();
        if (oldDrawable != null) {
          Drawable[] layers = {oldDrawable, newDrawable};
          TransitionDrawable transition = new TransitionDrawable(layers);
          transition.setCrossFadeEnabled(true);
          view.setImageDrawable(transition);
          transition.startTransition(duration);
          // Same duration as the fade; the click handler below ignores clicks while
          // getClickBlocked() is true.
          view.startBlockingClicks(duration);
        } else {
          // Fade in from a transparent bitmap of the same size
          Bitmap emptyBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
          new Canvas(emptyBitmap).drawColor(0, PorterDuff.Mode.CLEAR);
          Drawable[] layers = {new BitmapDrawable(resources, emptyBitmap), newDrawable};
          TransitionDrawable transition = new TransitionDrawable(layers);
          transition.setCrossFadeEnabled(true);
          view.setImageDrawable(transition);
          transition.startTransition(duration);
          view.startBlockingClicks(duration);
        }
        // Replaced on every completed load. listener must be set before a click, or the call
        // throws.
        bannerView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // Reads the builder's fields at click time, so setters called after show change what
            // is reported. A missing URL is reported as the string "null", and int ids as decimal
            // strings, e.g. adId 42 as "42".
            if (!bannerView.getClickBlocked()) {
              listener.onIconClicked(
                String.valueOf(IconBannerBuilder.this.adId),
                "iconBanner",
                String.valueOf(IconBannerBuilder.this.campaignId),
                IconBannerBuilder.this.description,
                IconBannerBuilder.this.bannerView.getFrameId(),
                String.valueOf(IconBannerBuilder.this.iconUrl),
                IconBannerBuilder.this.width,
                IconBannerBuilder.this.height,
                IconBannerBuilder.this.index,
                IconBannerBuilder.this.title
                );
            }
          }
        });
      } else {
        AdLog.e("AdIconBannerBuilder", "onPostExecute: there was an unknown error, not updating icon banner");
      }
    }

    /**
     * Connect timeout is 10 s and read timeout 30 s. The stream is decoded before the finally
     * block closes it and disconnects, on success and on failure alike.
     */
    private Bitmap downloadBitmap(URL url) {
      HttpURLConnection connection = null;
      InputStream inputStream = null;
      try {
        connection = (HttpURLConnection) url.openConnection();
        connection.setDoInput(true);
        connection.setUseCaches(true);
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(30000);
        connection.connect();
        inputStream = new BufferedInputStream(connection.getInputStream());
        return BitmapFactory.decodeStream(inputStream);
      } catch (IOException e) {
        e.printStackTrace();
        return null;
      } finally {
        try {
          if (inputStream != null) {
            inputStream.close();
          }
          if (connection != null) {
            connection.disconnect();
          }
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }
  /**
   * Set through setListener and called on the main thread from the banner's click listener, once
   * per click that is not blocked.
   */
  public interface IconClickListener {
    public void onIconClicked(String adId,
                              String adType,                //"iconBanner"
                              String campaignId,
                              String description,
                              AdUi.FrameId frameId,
                              String iconUrl,
                              int width,
                              int height,
                              int index,
                              String title
    );
  }
}
