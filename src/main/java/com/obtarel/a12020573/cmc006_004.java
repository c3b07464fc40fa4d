/*
 * Connects a native engine to Android: the static block loads the JNI libraries, and onCreate
 * hands the activity and its assets to native_init before it registers push handling and sends
 * launch events. Most public methods post work to the UI thread with runOnUiThread and report back
 * through static flags (sKPIsend, sAdOfferwall, mPostSns, mEditing) and the error code mError,
 * which callers read through the matching Is and get methods. Other groups cover local
 * notifications through AlarmManager, a delegated HTTP download, one reusable EditText overlay,
 * and one WebView overlay whose methods expect InitWebView to have run first.
 */
package com.obtarel.a12020573;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.ralnevan.android.ad.AdError;
import com.ralnevan.android.ad.AdEventReporter;
import com.ralnevan.android.ad.AdOfferwall;
import com.ralnevan.android.ad.AdUi;
import com.ralnevan.android.ad.AnalyticsEvent;
import com.ralnevan.android.ad.CustomEvent;
import com.ralnevan.android.ad.LaunchEvent;
import com.ralnevan.android.ad.ResumeEvent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;

import jp.appAdForce.android.AdManager;
import jp.obtarel.sakasho.api.SakashoPushNotification;

public class cmc006_004 extends az_fbactivity {

	protected static final String TAG = cmc006_004.class.getSimpleName();

	static{
		// Runs once when the class is initialized, so both libraries are loaded before any native
		// method below is bound and called.
		System.loadLibrary("sakasho");
		System.loadLibrary("application_jni");
	}


	public native static void native_init(Activity activity, AssetManager assets);
	public native static void exit_appli();
	public native static void ralnevan_platformlistener();


	/**
	 * Created by the first ShowAdOfferwallC and kept across calls; RefreshAdOfferwallC does
	 * nothing while it is still null.
	 */
	static AdOfferwall mOfferwallC;

    private static enum LOGIN_STAT {
        IDLE, REQUIRED, COMPLETE, CANCELED,
    }

	/**
	 * Maps error names to numeric codes for setErrorCode and is filled through registErrorCode.
	 */
	private HashMap<String,Integer> mErrorCode = new HashMap<String,Integer>();

	/**
	 * True only between onResume and onPause.
	 */
	static boolean mIsVisible = false;
	static boolean mGameStart = false;
	static boolean mSendNotifi = false;

	/**
	 * Last error code, reset to 0 by SendResume and SendKPI and read through getError.
	 */
	static int mError = 0;
	/**
	 * Null until download_initialize and again after download_finalize; the download_ methods
	 * dereference it directly, so they must run between those two calls.
	 */
	static http_download mDownload = null;
	/**
	 * False while a share started by PostSNS is outstanding; onActivityResult with request code
	 * 1000 sets it back to true.
	 */
	static boolean mPostSns = true;


	/**
	 * Shared by SendResume and SendKPI: false while either send is in flight and true once a
	 * callback arrives, so IsSendResume and IsSendKPI both read this one flag.
	 */
	static boolean sKPIsend = true;

	/**
	 * True only when the latest refresh counted at least one ad.
	 */
	static boolean sAdOfferwall = false;

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mThis = this;

        native_init(this, this.getAssets());


		// Only the launch intent is handed over here. Later intents arrive through onNewIntent,
		// which makes each the one getIntent returns.
		SakashoPushNotification.setListener(new push_notification_listener());
		Intent i = getIntent();
		if(i != null)
		{
			SakashoPushNotification.onNewIntent(i);
		}

		// Each creation reports a launch event and retries any tutorial-complete event that an
		// earlier run recorded as unconfirmed.
		sendLaunchEvent();

        resendTutorialComp();

        // Keeps the soft keyboard hidden when the window gains focus; SetUpTextField shows it
        // explicitly.
        getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );
    }

	@Override
	public void onStart()
	{
		super.onStart();
	}



	@Override
	public void onResume()
	{
		super.onResume();
		// getIntent here is the latest intent, which onNewIntent sets.
		AdManager adManager = new AdManager(GetInstance());
		adManager.setUrlScheme(getIntent());

		mIsVisible = true;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		mIsVisible = false;
		// The keyboard is hidden through the focused view's window token, so nothing is done when
		// no view has focus.
		if(getCurrentFocus() != null)
		{
			InputMethodManager imm =
					(InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onRestart()
	{
		super.onRestart();
	}

	@Override
	public void onDestroy()
	{
		mErrorCode = null;
		super.onDestroy();
	}


	@Override
	public void onNewIntent(Intent i) {
		// setIntent makes this the intent that getIntent returns in the onResume that follows.
		setIntent(i);
		if(i != null)
		{
			SakashoPushNotification.onNewIntent(i);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode , KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back goes to the native exit handler and is consumed, so the default back handling
			// does not run.
			exit_appli();
			return true;
		}

		// Other keys are reported as unhandled without calling the superclass handler.
		return false;
	}

	@Override
	public void onActivityResult(int code, int result, Intent data) {
		// Any result for request code 1000 makes IsPostSNS true again, whatever the result code
		// is. It is the share's result, so it is kept from the Facebook session.
		if(code == 1000) {
			mPostSns = true;
			return;
		}
		// Other request codes go to the superclass handler.
		super.onActivityResult(code, result, data);
	}



	public void registErrorCode(String _ErrStr, int _Code ) {
		mErrorCode.put( _ErrStr, Integer.valueOf(_Code));
	}

	/**
	 * Looks the name up in mErrorCode: after registErrorCode("NETWORK_ERROR", 3) this sets mError
	 * to 3, while an unregistered name sets 1000.
	 */
	public void setErrorCode( String _ErrStr ) {
		if( mErrorCode.containsKey(_ErrStr) ) {
			mError = mErrorCode.get(_ErrStr).intValue();
		}else {
			mError = 1000;
		}
	}

	public void setError(int _Code) {
		mError = _Code;
	}

	public int getError() {
		return mError;
	}


	public void OpenUpdate( String _appID ) {
		// The id is appended after a fixed prefix ending in "a", so _appID "12020573" yields this
		// package's own name.
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/details?id=com.obtarel.a" + _appID));
		startActivity(i);
	}

	public void OpenReview() {
		LeadRating _Rating = new LeadRating();
		_Rating.ShowDialog( getSupportFragmentManager() );
	}
	/**
	 * True once the rating dialog is no longer shown.
	 */
	public boolean IsReview() {
		return !LeadRating.isShow();
	}
	public int GetReviewResult() {
		return LeadRating.getSelectID();
	}


	public void PostSNS( String _title, String _mess, String _url ) {
		// A true result means the share was launched, so mPostSns stays false until
		// onActivityResult sees request code 1000; on false the flag stays true and IsPostSNS
		// reports nothing pending.
		boolean _Result = PostMessageSNS.postMessage2ShareIntent( _title, _mess, _url, this );
		if( _Result == true ) {
			mPostSns = false;
		}else {
			mPostSns = true;
		}
	}
	public boolean IsPostSNS() {
		return mPostSns;
	}

    /**
     * Appends three query parameters with a leading "&", so _wwwURL must already hold a query
     * string.
     */
    public void BrowserInviter( String _wwwURL, String _message, String _imageURL, String _callbackURL ) {
        String url;

        try {
            // Each value is form-encoded as UTF-8; for example the message "hi there" becomes
            // "hi+there".
            url = _wwwURL + "&content=" + URLEncoder.encode(_message, "UTF-8") + "&image_url=" +
                    URLEncoder.encode(_imageURL, "UTF-8") + "&callback_url=" + URLEncoder.encode(_callbackURL, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch only rewraps the checked
            // exception.
            throw new IllegalStateException(e);
        }



        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        i.setData(Uri.parse( url ));
        startActivity(i);



    }

	/**
	 * On success the tracking URL from the callback goes to AdManager.sendConversion; errors are
	 * ignored.
	 */
	private void sendLaunchEvent() {

		LaunchEvent launchEvent = new LaunchEvent();

		AdEventReporter adEReporter = new AdEventReporter(GetInstance());
		adEReporter.sendLaunchEvent(launchEvent, new AdEventReporter.OnSendLaunchEventComplete() {
			@Override
			public void onSuccess(boolean isBrowserAdTrackingNeeded, String browserAdTrackingUrl) {
				AdManager adManager = new AdManager(GetInstance());
				adManager.sendConversion(browserAdTrackingUrl);
			}

			@Override
			public void onError(AdError adError) {
			}
		});
	}

	public void SendTutorialComp() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(GetInstance());

		// The resend flag is committed before sending, so if the send fails or the process ends
		// first, resendTutorialComp retries on the next onCreate; only onSuccess removes it.
		prefs.edit().putBoolean("TUTORIAL_COMPLETE_RESEND_REQUIRED", true).commit();

		CustomEvent tutorialCompletedEvent = new CustomEvent("TUTORIAL_COMPLETE");

		AdEventReporter tutorialCompletedEReporter = new AdEventReporter(	GetInstance());

		// Nothing is sent when the reporter says this event has already gone out.
		if (!tutorialCompletedEReporter.isCustomEventSent(tutorialCompletedEvent)) {
			tutorialCompletedEReporter.sendCustomEvent(tutorialCompletedEvent, new AdEventReporter.OnSendCustomEventComplete() {
				@Override
				public void onSuccess() {
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(GetInstance());
					prefs.edit().remove("TUTORIAL_COMPLETE_RESEND_REQUIRED").commit();
				}

				@Override
				public void onError(AdError adError) {
				}
			});
		}
	}

	/**
	 * Called from onCreate; it sends the tutorial event again only when the persisted flag is set
	 * and the reporter has not marked the event as sent.
	 */
	private void resendTutorialComp() {

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(GetInstance());
		boolean resendRequired = prefs.getBoolean("TUTORIAL_COMPLETE_RESEND_REQUIRED", false);

		if (resendRequired) {
			CustomEvent tutorialCompletedEvent = new CustomEvent("TUTORIAL_COMPLETE");

			AdEventReporter tutorialCompletedEReporter = new AdEventReporter(GetInstance());

			if (!tutorialCompletedEReporter.isCustomEventSent(tutorialCompletedEvent)) {

				tutorialCompletedEReporter.sendCustomEvent(	tutorialCompletedEvent,
					new AdEventReporter.OnSendCustomEventComplete() {

					@Override
					public void onSuccess() {
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(GetInstance());
						prefs.edit().remove("TUTORIAL_COMPLETE_RESEND_REQUIRED").commit();
					}

					@Override
					public void onError(AdError adError) {
					}
				});
			}
		}
	}

	public void SendResume( final String userID ) {

		// The error is cleared and the shared flag lowered before posting, so a poll right after
		// this call sees a send in flight.
		this.setError( 0 );
		sKPIsend = false;

		runOnUiThread( new Runnable() {
			public void run() {

				AnalyticsEvent analyticsEvent = new ResumeEvent();
				analyticsEvent.setUserId( userID );

				AdEventReporter aerep = new AdEventReporter(GetInstance());
				aerep.sendAnalyticsEvent(analyticsEvent, new AdEventReporter.OnSendAnalyticsEventComplete() {

					public void onSuccess() {
						sKPIsend = true;
					}

					// A failure maps through the registered table, giving 1000 if NETWORK_ERROR is
					// unregistered, and still raises the flag, so callers check getError once
					// IsSendResume turns true.
					public void onError(AdError adError) {
						setErrorCode("NETWORK_ERROR");
						sKPIsend = true;
					}
				});
			}
		});
	}
	public boolean IsSendResume() {
		return sKPIsend;
	}

	public void SendKPI(final String _pEventID) {

		this.setError( 0 );
		sKPIsend = false;

		runOnUiThread( new Runnable() {
			public void run() {

				// _pEventID names the event; unlike SendResume, no user id is set.
				AnalyticsEvent analyticsEvent = new AnalyticsEvent(_pEventID);

				AdEventReporter aerep = new AdEventReporter(GetInstance());
				aerep.sendAnalyticsEvent(analyticsEvent, new AdEventReporter.OnSendAnalyticsEventComplete() {

					public void onSuccess() {
						sKPIsend = true;
					}

					public void onError(AdError adError) {
						setErrorCode("NETWORK_ERROR");
						sKPIsend = true;
					}
				});
			}
		});
	}
	public boolean IsSendKPI() {
		return sKPIsend;
	}
	public void ShowAdOfferwallC(final String _UserID) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The offerwall is built once and reused, while the tracking id is set again on
				// every show.
				if (mOfferwallC == null)
				{
					mOfferwallC = new AdOfferwall(GetInstance(), AdUi.FrameId.A);
					mOfferwallC.setOnLeaveApplicationListener(new AdUi.OnLeaveApplicationListener() {

						public void onLeaveApplication(AdUi ad) { }
					});
				}

				mOfferwallC.setTrackingId(_UserID);
				mOfferwallC.show();

			}
		});
	}

	public void RefreshAdOfferwallC() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mOfferwallC != null)
				{
					mOfferwallC.refreshAd();
					// Cleared before the count is requested, so IsOfferwall reads false until
					// onSuccess reports a positive count; an error leaves it false.
					sAdOfferwall = false;
					mOfferwallC.getNumberOfAds(new AdOfferwall.OnGetNumberOfAdsComplete() {
						public void onSuccess(int numberOfAds) {
							if( numberOfAds > 0 ) {
								sAdOfferwall = true;
							}
						}
						public void onError(AdError adError) {
						}
					});
				}
			}
		});
	}
	public boolean IsOfferwall() {

		return sAdOfferwall;
	}

	public void RegistLocalNotification( final int _Id, final int _TimeSec, final String _Msg ) {

		Calendar _Calendar = Calendar.getInstance();
		_Calendar.setTimeInMillis( System.currentTimeMillis() );
		// Fires _TimeSec seconds from now in wall-clock time and wakes the device; for example
		// 3600 schedules it one hour ahead.
		_Calendar.add( Calendar.SECOND, _TimeSec );
		Intent _Intent = new Intent( this, local_notification_receiver.class );
		// Intents compare by component and type but not by extras, so a type such as
		// "LocalNotification:7" gives each id its own PendingIntent even though all share request
		// code 0.
		_Intent.setType("LocalNotification:" + String.valueOf(_Id));
		_Intent.putExtra("Ticker", _Msg);
		_Intent.putExtra("Title", getString(R.string.app_name));
		_Intent.putExtra("Text", _Msg );
		_Intent.putExtra("Id",_Id);
		// FLAG_CANCEL_CURRENT drops any earlier PendingIntent for the same id, so registering an
		// id again replaces its alarm and extras.
		PendingIntent _ContentIntent = PendingIntent.getBroadcast( this, 0, _Intent, PendingIntent.FLAG_CANCEL_CURRENT );
		AlarmManager _AlarmManager = (AlarmManager)getSystemService( Context.ALARM_SERVICE );
		_AlarmManager.set( AlarmManager.RTC_WAKEUP, _Calendar.getTimeInMillis(), _ContentIntent );

	}

	public void CancelLocalNotification( final int _Id ) {
		Intent _Intent = new Intent( this, local_notification_receiver.class );
		// The same type string rebuilds a matching intent, and AlarmManager.cancel removes alarms
		// whose intent matches it.
		_Intent.setType("LocalNotification:" + String.valueOf(_Id));
		PendingIntent _ContentIntent = PendingIntent.getBroadcast( this, 0, _Intent, PendingIntent.FLAG_CANCEL_CURRENT );
		AlarmManager _AlarmManager = (AlarmManager)getSystemService( Context.ALARM_SERVICE );
		_AlarmManager.cancel( _ContentIntent );
	NotificationManager _NotifyMng = (NotificationManager)getSystemService( Context.NOTIFICATION_SERVICE );
	// Also removes any shown notification posted under the same numeric id.
	_NotifyMng.cancel( _Id );
	}


	public void download_initialize() {
		mDownload = new http_download();
	}
	public void download_finalize() {
		mDownload = null;
	}

	public void download_set(String url, String fname) {
		mDownload.download(url, fname);
	}

	public boolean download_isMoveEnd() {
		return mDownload.isMoveEnd();
	}

	public void download_setErrorCode(int _Code) {
		mDownload.setErrorCode(_Code);
	}

	public int download_getErrorCode() {
		return mDownload.getErrorCode();
	}


	public void copyClipBoard( final String _Text ) {
		runOnUiThread( new Runnable() {
	    	@Override
			public void run() {
	    		ClipboardManager cm = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
	    		cm.setText(_Text);
	    	}
		});
	}
	public void openBrowser( final String _Url ) {
		runOnUiThread( new Runnable() {
	    	@Override
			public void run() {
	    		Intent i = new Intent();
	    		i.setAction(Intent.ACTION_VIEW);
	    		i.setData(Uri.parse( _Url ));
	    		startActivity(i);
	    	}
		});
	}



	/**
	 * mEditing is true while the field is open for input; mTextboxMaking covers the gap between a
	 * SetUpTextField call and its UI-thread work.
	 */
	static private boolean mEditing = false;
	static private boolean mTextboxMaking = false;

	static private EditText mTextField = null;
	static private ViewGroup.LayoutParams mLayoutParam = null;

	/**
	 * Adds the field to the content view at full width with wrapped height; SetUpTextField calls
	 * this only while mTextField is null, so later setups reuse the same view.
	 */
	public void CreateTextField() {
		mTextField = new EditText( this );
		mLayoutParam = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT );

		addContentView( mTextField, mLayoutParam );

		mTextField.setOnKeyListener(
				new View.OnKeyListener() {
					@Override
					public boolean onKey( View v, int keyCode, KeyEvent event ) {
						// Enter or Back on key-down ends editing as IsEditTextField sees it and is
						// consumed; the field stays visible until HideTextField.
						if( ( event.getAction() == KeyEvent.ACTION_DOWN )
								&& ( ( keyCode == KeyEvent.KEYCODE_ENTER ) || (keyCode == KeyEvent.KEYCODE_BACK ) ) ) {

							mEditing = false;
							return true;
						}

						return false;
					}

				}
			);

	}
	public void SetUpTextField( final String _Text, final int _MaxLines, final int _MaxLength ) {

		// Set on the calling thread before posting, so IsEditTextField reports true at once.
		mTextboxMaking = true;
		runOnUiThread( new Runnable() {
	    	@Override
			public void run() {
	    		if( mTextField == null ) {
	    			CreateTextField();
	    		}
				mTextField.setInputType( InputType.TYPE_CLASS_TEXT );
				mTextField.setMaxLines( _MaxLines );
				InputFilter[] inputFilter = new InputFilter[]{
						new InputFilter.LengthFilter( _MaxLength )};
				mTextField.setFilters( inputFilter );
				mTextField.setText( _Text );
				mTextField.setFocusable(true);
				mTextField.setFocusableInTouchMode(true);
				mTextField.requestFocus();
				InputMethodManager inputMethodManager = (InputMethodManager)getSystemService( Context.INPUT_METHOD_SERVICE );
				inputMethodManager.showSoftInput( mTextField, 0 );

				// This code already runs on the UI thread, so the runOnUiThread inside
				// SwowTextField runs at once and mEditing is true before mTextboxMaking is
				// cleared, leaving IsEditTextField no false gap.
				SwowTextField();

				mTextboxMaking = false;

	    	}
		});
	}

	public String GetTextFieldStr() {
		// The field must have been created by SetUpTextField first.
		SpannableStringBuilder sb = (SpannableStringBuilder) mTextField.getText();
		return sb.toString();
	}

	public void SwowTextField()
	{
		runOnUiThread( new Runnable() {
	    	@Override
			public void run() {
	    		mEditing = true;
	    		mTextField.setVisibility( View.VISIBLE );
	    		InputMethodManager imm = (InputMethodManager)getSystemService( Context.INPUT_METHOD_SERVICE );
	    		imm.showSoftInput( mTextField, 0 );
	    	}
		});
	}

	public void HideTextField()
	{
		runOnUiThread( new Runnable() {
	    	@Override
			public void run() {

				mEditing = false;
				mTextField.setVisibility( View.INVISIBLE );
				InputMethodManager imm = (InputMethodManager)getSystemService( Context.INPUT_METHOD_SERVICE );
				imm.hideSoftInputFromWindow( mTextField.getWindowToken(), 0 );
	    	}
		});
	}

	public boolean IsEditTextField() {
		if( mTextboxMaking == true ) {
			return true;
		}

		return mEditing;
	}



	private WebView mWebView = null;
	private ProgressDialog	mWebIndicator = null;
	private FrameLayout.LayoutParams mWebParam = null;
	/**
	 * Starts true and then follows page loads, so IsLoading reads true until the first page
	 * finishes.
	 */
	private boolean mIsLoadWeb = true;

	public void InitWebView() {
		runOnUiThread( new Runnable() {
	    	@Override
			public void run() {
	    		createWebView();
	    	}
		});
	}
	public void FinalWebView() {
		runOnUiThread( new Runnable() {
	    	@Override
			public void run() {
	    		removeWebView();
	    	}
		});
	}

	/**
	 * Builds the WebView and its spinner without attaching them; the 0x0 top-left layout params
	 * stay unsized until SetRect, and the view is added only by Show.
	 */
	public void createWebView()
	{
		mWebIndicator = new ProgressDialog(this);
		mWebIndicator.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mWebParam = new FrameLayout.LayoutParams( 0, 0 );
        mWebParam.gravity = Gravity.TOP|Gravity.LEFT;

		mWebView = new WebView(this);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.setVisibility(View.INVISIBLE);


        // JavaScript stays off for every page loaded here.
        mWebView.getSettings().setJavaScriptEnabled(false);
        mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        mWebView.setWebViewClient( new WebViewClient()
		{
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				mWebIndicator.show();
				mIsLoadWeb = true;
			}

			public void onPageFinished( WebView view, String url)
			{
				mWebIndicator.dismiss();
				mIsLoadWeb = false;
			}
		});
	}

	public void removeWebView()
	{
		// Each member is null-checked, so a second call, or a call before createWebView, does
		// nothing.
		if( mWebView != null )
		{
			mWebView.setVisibility(View.INVISIBLE);

			ViewGroup _View = (ViewGroup) this.findViewById(android.R.id.content);
			// The view is detached from the content view before it is destroyed and its reference
			// dropped.
			_View.removeView( mWebView );

			mWebView.clearCache( true );
			mWebView.stopLoading();
			mWebView.setWebViewClient( null );
			mWebView.destroy();
			mWebView = null;
		}

		if( mWebParam != null )
		{
			mWebParam = null;
		}
		if(mWebIndicator != null)
		{
			mWebIndicator.dismiss();
			mWebIndicator = null;
		}
	}


	public void SetRect( final int _PosX, final int _PosY, final int _Width, final int _Height ) {
		runOnUiThread( new Runnable() {
	    	@Override
			public void run() {
	    		// With top-left gravity the margins place the view's corner at (_PosX, _PosY):
	    		// SetRect(10, 20, 300, 200) gives a 300x200 view at x 10, y 20.
	    		mWebParam.setMargins( _PosX, _PosY, 0, 0 );
	    		mWebParam.width = _Width;
	    		mWebParam.height = _Height;
	    	}
		});
	}

	public void SetURL( final String _URL )
	{
		runOnUiThread( new Runnable() {
	    	@Override
			public void run() {
				mWebView.loadUrl( new String( _URL ) );
			}
		});
	}

	public void SetColor( final int _ColR, final int _ColG, final int _ColB, final int _ColA )
	{
		runOnUiThread( new Runnable() {
	    	@Override
			public void run() {
	    		// Color.argb takes alpha first, so the arguments are reordered: SetColor(255, 0,
	    		// 0, 128) gives half-transparent red.
	    		mWebView.setBackgroundColor( Color.argb( _ColA, _ColR, _ColG, _ColB ) );
	    		mWebView.setLayerType( View.LAYER_TYPE_SOFTWARE, null );
	    	}
		});
	}

	public void Show() {
		runOnUiThread( new Runnable() {
	    	@Override
			public void run() {
	    		mWebView.setVisibility( View.VISIBLE );
	    		// Attaches the view with mWebParam; Hide detaches it again, so calls pair with
	    		// Hide.
	    		addContentView( mWebView, mWebParam );
	    	}
		});
	}
	public void Hide() {
		runOnUiThread( new Runnable() {
	    	@Override
			public void run() {
	    		mWebView.setVisibility(View.INVISIBLE);

	    		ViewGroup _View = (ViewGroup) findViewById(android.R.id.content);
				_View.removeView( mWebView );
	    	}
		});
	}

	public void Clear() {
		runOnUiThread( new Runnable() {
	    	@Override
			public void run() {
	    		// Passing true also deletes cached files on disk, not only the in-memory cache.
	    		mWebView.clearCache( true );
	    	}
		});
	}
	public boolean IsLoading() {
		return mIsLoadWeb;
	}

}
