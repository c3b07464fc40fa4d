/*
 * Inflates the dashboard layout into itself, adds a full-size WebView to the holder, and wires the
 * footer. Back goes through the page history, reload reloads the page, and both back-to-game
 * controls call the close listener. The back key takes the same path as the back button. The
 * caller drives loading and back-enabled state; the layout itself only hides the progress view at
 * the start.
 */
package com.ralnevan.android.ad.webview;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.ralnevan.android.R;

/**
 * A web view with the ralnevan_ad_dashboard footer: back, reload and back-to-game, and a progress
 * view shown while a page loads.
 */
public class BrowserLayout extends RelativeLayout {
    public interface CloseListener {
        void onClose();
    }

    private final WebView webView;
    private final View progressView;
    private final View backButton;
    private CloseListener closeListener;

    public static int getTheme(Activity activity) {
        // Always the black theme without a title bar, whatever the activity is.
        return android.R.style.Theme_Black_NoTitleBar;
    }

    public BrowserLayout(Activity activity) {
        super(activity);
        // Attaching the inflated views to this layout lets the findViewById calls below find the
        // footer and holder views.
        LayoutInflater.from(activity).inflate(R.layout.ralnevan_ad_dashboard, this, true);
        webView = new WebView(activity);
        ((ViewGroup) findViewById(R.id.ralnevan_ad_dashboard_webview_holder)).addView(webView,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressView = findViewById(R.id.ralnevan_ad_dashboard_progress_view);
        backButton = findViewById(R.id.ralnevan_ad_footer_back);
        backButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.ralnevan_ad_footer_reload).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                webView.reload();
            }
        });
        // One listener serves both back-to-game views; with no close listener set, tapping them
        // does nothing.
        OnClickListener close = new OnClickListener() {
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.onClose();
                }
            }
        };
        findViewById(R.id.ralnevan_ad_footer_back_to_game).setOnClickListener(close);
        findViewById(R.id.ralnevan_ad_footer_back_to_game_icon).setOnClickListener(close);
        // The progress view starts hidden until showLoading is called.
        hideLoading();
    }

    public WebView getWebView() {
        return webView;
    }

    public void setCloseListener(CloseListener listener) {
        closeListener = listener;
    }

    public void showLoading() {
        progressView.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        progressView.setVisibility(View.GONE);
    }

    public void setBackEnabled(boolean enabled) {
        // Only enables or disables the button; onBackPressed itself ignores this state, so the
        // back key still works.
        backButton.setEnabled(enabled);
    }

    /**
     * The back key and the footer's back button: back in the page history while there is one, else
     * the layout closes.
     */
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else if (closeListener != null) {
            closeListener.onClose();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key is consumed on both down and up, so it does not reach the activity's own
        // back handling; acting only on ACTION_UP runs back once per press.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                onBackPressed();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
