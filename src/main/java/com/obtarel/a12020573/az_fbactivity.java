package com.obtarel.a12020573;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestBatch;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class az_fbactivity extends az_activity {

	private static final String TAG = "az_fbactivity";
	/**
	 * Static, so every instance shares it; 1 comes from a failed login or request, 2 from a non-OK
	 * activity result or from a post whose publish permission was not granted.
	 */
	static int sFacebookError = 0;		// 0:エラー無し  1,2:エラー発生
	/**
	 * Starts at 1, so facebook_is_login reports true until facebook_login sets it to 0.
	 */
	static int sLogin = 1;				// 0:処理中  1:ログイン完了
	/**
	 * Reset to 0 by hasActionsPermission and set to 1 by onSessionStateChange on a closed session
	 * or on OPENED_TOKEN_UPDATED, which ends that method's wait.
	 */
	static int sPermission = 0;			// 0:処理中  1:許可完了
	static int sLang = 0;				// 0:日本語
	/**
	 * Cleared when any post starts and set by that post's callback or by a permission refusal; the
	 * three post kinds share this one flag.
	 */
	static boolean sPostFinish = false;	// true:送信完了  false:送信中
	
	//Facebookのコールバックメソッド用のコンテキストを初期化
	private Session.StatusCallback facebookStateCallback = new Session.StatusCallback() {
		// The same object is given to openActiveSession, restoreSession, openForRead and
		// addCallback, so onStop can detach exactly it.
		@Override public void call(Session session, SessionState state, Exception exception) {
			// Facebook接続状態のコールバックメソッドをセット ⇒ onSessionStateChange
			onSessionStateChange( session, state, exception );
		}
	};
	
	/**
	 * Stays null until the me request succeeds and is cleared on close, which lets the next open
	 * fetch it again.
	 */
	GraphUser userInfo = null;
	/**
	 * Replaced by each friends request; null after a failed one, which makes facebook_friendlist
	 * return "{}".
	 */
	List<GraphUser> friendList = null;
	/**
	 * Receives the ID and name of the user and of every friend, and serves the name and image
	 * lookups by ID.
	 */
	facebookFriend friendInfo = new facebookFriend();
	
	/**
	 *  Facebook投稿権限のチェック ※ユーザ許可必須
	 */
	private boolean hasActionsPermission(){
		boolean result = false;
		
		// 許可有効
		Session session = Session.getActiveSession();
		// Already granted: return without asking the user.
		if( session != null && session.getPermissions().contains("publish_actions") ) {
			return true;
		} 
		
		// 許可要求
		session = Session.getActiveSession();
		// When the session is not open no request is made, and the wait below ends at once.
		if( session.isOpened() ){
			List<String> permissionList = new ArrayList<String>();
			permissionList.add("publish_actions");
			
			if( permissionList.size() != 0 ){
				Session.NewPermissionsRequest publishRequest = new Session.NewPermissionsRequest(this, permissionList);
				session.requestNewPublishPermissions(publishRequest);
			}
		}
		
		// 許可応答待ち ⇒ onSessionStateChangeで判定
		sPermission = 0;
		// Spins until onSessionStateChange sees OPENED_TOKEN_UPDATED or a closed session and sets sPermission to 1,
		// or at once when the session is not open (no request was made).
		// That callback arrives on the UI thread, so this method is only called from the worker
		// threads the post methods start, never from the UI thread.
		while( sPermission == 0 && session.isOpened() ){
			try {
				Thread.sleep(100);
			}
			catch (InterruptedException e) {
			}
		}
		// Read after the wait; false when the user declined or the session closed meanwhile.
		result = session.getPermissions().contains("publish_actions");
		
		return result;
	}
	
	/**
	 * 開いている(createされている)とき呼び出される処理
	 */
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		
		// Facebook初期化
		facebook_init( savedInstanceState );
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Session.getActiveSession().addCallback( facebookStateCallback );
	}
	
	@Override
	public void onStop() {
	  super.onStop();
	  Session.getActiveSession().removeCallback( facebookStateCallback );
	}
	
	/*********************************************
	 *  Facebook コールバック系
	 *********************************************/
	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data ) {
		super.onActivityResult( requestCode, resultCode, data );
		
		Session session = Session.getActiveSession();
		if( session != null ) {
			// Handles every request code: an OK result is passed to the session to finish login or
			// a permission request, while any other result closes the session and drops its token,
			// which also ends the hasActionsPermission wait because the session is no longer open.
			if( resultCode == RESULT_OK ){
				// ログイン成功
				Session.getActiveSession().onActivityResult( this, requestCode, resultCode, data );
			}
			else{
				// ログイン失敗 or アプリ権限設定訂正
				Session.getActiveSession().closeAndClearTokenInformation();
				// Written unconditionally; the CLOSED_LOGIN_FAILED branch only writes 1 when the
				// value is still 0, so this 2 survives.
				sFacebookError = 2;
			}
		}
   }

	@Override
	protected void onSaveInstanceState( Bundle outState ) {
		super.onSaveInstanceState( outState );
		
		Session session =  Session.getActiveSession();
		// Stored in the bundle so facebook_init can restore the session after the activity is
		// recreated.
		Session.saveSession( session, outState );
	}

	private void facebook_init( Bundle savedInstanceState ){
		// With allowLoginUI false this opens only from a cached token and returns null otherwise;
		// then a saved session is restored, or a fresh unopened one is made, and set as active.
		Session session = Session.openActiveSession( this, false, facebookStateCallback );
		if( session == null ) {
			if( savedInstanceState != null ) {
				session = Session.restoreSession(this, null, facebookStateCallback, savedInstanceState);
			}
			else{
				session = new Session( this );
			}
			Session.setActiveSession( session );
		}
	}
	
	//Facebookの状態が変化したときのコード
	private void onSessionStateChange( Session session, SessionState state,Exception exception ) {
		
		/*****************************
		 *  ログアウトしている場合
		 *****************************/
		if( session.isClosed() ) {
			// Clearing userInfo makes the next opened state refetch, and setting sPermission
			// releases a thread waiting for a permission answer.
			userInfo = null;
			sPermission = 1;
		}
		
		/*****************************
		 *  ログイン失敗
		 *****************************/
		if( state == SessionState.CLOSED_LOGIN_FAILED ){
			// Keeps an existing 2 from onActivityResult instead of overwriting it.
			if( sFacebookError == 0 ){
				sFacebookError = 1;
			}
			sLogin = 1;
		}
		/*****************************
		 *  ログイン成功
		 *****************************/
		else{
			/*****************************
			 *  許可
			 *****************************/
			if( state == SessionState.OPENED_TOKEN_UPDATED ){
				// This state follows a completed requestNewPublishPermissions, so it ends the
				// hasActionsPermission wait.
				sPermission = 1;
				sFacebookError = 0;
			}
			
			/*****************************
			 *  ログイン情報取得
			 *****************************/
			if( userInfo == null && session.isOpened() ){
				sFacebookError = 0;
				// Builds and runs the batch on the UI thread; executeAsync returns at once and the
				// callbacks below fill the fields later.
				runOnUiThread( new Runnable() {
					public void run() {
						
						// ログインユーザ情報取得
						Request meRequest = Request.newMeRequest( session,
						new Request.GraphUserCallback() {
							@Override public void onCompleted( GraphUser user, Response response ) {
								FacebookRequestError error = response.getError();
								if( error != null ){
									sFacebookError = 1;
									userInfo = null;
								}
								else{
									userInfo = user;
									
									// 名前の登録 ALL
									friendInfo.setName( user.getId(), user.getName() );
								}
							}
						});
						
						// 言語設定
						switch( sLang ){
							// sLang 0 is the only case, so any other value sends the request
							// without a locale parameter.
							case 0:{	//とりあえず、日本語しか実装しない
								Bundle meParamJP = new Bundle();
								meParamJP.putCharSequence( "locale", "ja_JP" );
								meRequest.setParameters( meParamJP );
							} break;
						}
						
						// 友達リスト取得
						Request friendsRequest = Request.newMyFriendsRequest( session,
						new Request.GraphUserListCallback() {
							@Override public void onCompleted( List<GraphUser> users, Response response ) {
								FacebookRequestError error = response.getError();
								if( error != null ){
									sFacebookError = 1;
									friendList = null;
								}
								else{
									friendList = users;
									
									// 名前の登録 ALL
									for( int i = 0; i < users.size(); i++ ){
										GraphUser user = users.get( i );
										friendInfo.setName( user.getId(), user.getName() );
									}
									
								}
							}
						});
						
						// 言語設定
						switch( sLang ){
							case 0:{	//とりあえず、日本語しか実装しない
								Bundle friendParamJP = new Bundle();
								friendParamJP.putCharSequence("locale","ja_JP");
								friendsRequest.setParameters( friendParamJP );
							} break;
						}
						
						// 上記情報取得を実行
						RequestBatch requestBatch = new RequestBatch( friendsRequest, meRequest );
						requestBatch.addCallback( new RequestBatch.Callback() {
							@Override public void onBatchCompleted(RequestBatch batch) {
								sLogin = 1;
							}
						} );
						requestBatch.executeAsync();
					}
				});
			}
			
			// On the first open userInfo is still null here because the fetch is asynchronous, so
			// this only completes login at once on later state changes such as a token update.
			if( userInfo != null && session.isOpened() ){
				sFacebookError = 0;
				sLogin = 1;
			}
		}
	}
	
	/*********************************************
	 *  Facebook ログイン／ログアウト
	 *********************************************/
	// エラー有無
	public int facebook_get_error(){
		return sFacebookError;
	}
	
	// ログイン
	public void facebook_login( int lang ){
		// sLogin stays 0 until the session callback or the batch callback sets it back to 1.
		sFacebookError = 0;
		sLogin = 0;
		sLang = lang;	// 言語
		
		Session session = Session.getActiveSession();
		// An open session counts as logged in at once, with no new fetch.
		if( session.isOpened() ){
			sLogin = 1;
		}
		else{
			List<String> permissionList = Arrays.asList( "public_profile", "user_friends" );
			
			// A session that is not yet closed, for example a new or restored one, is opened in
			// place; a closed one is replaced by a new active session opened with the login UI.
			if( !session.isClosed() ){
				Session.OpenRequest openRequest = new Session.OpenRequest( this ).setPermissions( permissionList ).setCallback( facebookStateCallback );
				session.openForRead( openRequest );
			}
			else{
				Session.openActiveSession( this, true, permissionList, facebookStateCallback );
			}
		}
	}
	
	// ログイン状態
	public boolean facebook_is_login(){
		boolean result = true;
		
		// True means the login attempt has finished, not that it worked; facebook_get_error tells
		// which.
		if( sLogin == 0 ){
			result = false;
		}
		
		return result;
	}
	
	// ログアウト
	public void facebook_logout(){
		sFacebookError = 0;
		
		Session session = Session.getActiveSession();
		if( session != null ){
			if( !session.isClosed() ){
				// Unlike the closeAndClearTokenInformation call in onActivityResult, close keeps
				// the cached token.
				session.close();
			}
		}
	}
	
	// ログアウト状態
	public boolean facebook_is_logout(){
		return true;
	}
	
	// アクセストークンの取得
	public final String facebook_get_accesstoken(){
		String result = null;
		
		Session session = Session.getActiveSession();
		// Null whenever the session is not open.
		if( session.isOpened() ){
			result =  session.getAccessToken();
		}
		
		return result;
	}
	
	/*********************************************
	 *  Facebook ユーザ情報／友達リスト
	 *********************************************/
	// ログインユーザID
	public final String facebook_my_id(){
		// Gives "????" while userInfo is null, that is before the me request succeeds or after
		// logout.
		String result = "????";
		
		if( userInfo != null ){
			result = userInfo.getId();
		}
		
		return result;
	}
	
	// ユーザ名
	public final String facebook_user_name( String userId ){
		return friendInfo.getName( userId );
	}
	
	// ユーザ画像
	public final Bitmap facebook_user_picture( String userId ){
		return friendInfo.getImage( userId );
	}
	
	// 画像バッファ クリア
	public void facebook_image_clear(){
		friendInfo.imageClear();
	}
	
	// 友達リスト
	public final String facebook_friendlist( int start, int num ){
		// The image buffer is emptied every time a page of the list is read.
		friendInfo.imageClear();
		String _Json = "{";
		// Example: with start 10, num 5 and 12 friends, the loop covers indexes 10 and 11 and
		// gives {"10":"<id>","11":"<id>"}. A range past the end gives "{}", as does a list that no
		// successful login fetch has filled.
		if( friendList == null ){
			return "{}";
		}
		// The end is clamped to the list size so get(i) stays in range.
		int _End = start + num;
		if( friendList.size() < _End ){
			_End = friendList.size();
		}
		for( int i = start; i < _End; i++ ){
			GraphUser user = friendList.get( i );
			_Json = _Json.concat("\""+i+"\":\""+user.getId()+"\"");
			if( i+1 != _End ){	// 最終データ以外は ','
				_Json = _Json.concat(",");
			}
		}
		
		return _Json.concat("}");
	}
	
	/*********************************************
	 *  Facebook 送信
	 *********************************************/
	public void facebook_post_message( final String message ){
		// Both flags are reset on the calling thread before the worker starts, so facebook_is_post
		// reads false right after this call.
		sFacebookError = 0;
		sPostFinish = false;
		
		// Facebook送信は独自スレッドでこれを実行する
		new Thread( new Runnable() {
			public void run() {
				if( hasActionsPermission() ) {
					runOnUiThread(new Runnable() {
						public void run() {
							Request request = Request.newStatusUpdateRequest( Session.getActiveSession(), message, new Request.Callback() {
								public void onCompleted( Response response ) {
									if( response.getError() != null ) {
										sFacebookError = 1;
									}
									// Set whether or not the request failed; the error flag
									// carries the outcome.
									sPostFinish = true;
								}
							});
							request.executeAsync();
						}
					});
				}
				else{
					sFacebookError = 2;
					sPostFinish = true;
				}
			}
		}).start();
	}

	public void facebook_post_link( final String pictureURL, final String linkname, final String linkURL, final String caption, final String description ){
		sFacebookError = 0;
		sPostFinish = false;

		// Facebook送信は独自スレッドでこれを実行する
		new Thread( new Runnable() {
			public void run() {
				if( hasActionsPermission() ) {
					runOnUiThread(new Runnable() {
						public void run() {
							Bundle params = new Bundle();
							// These values become the parameters of a POST to me/feed.
							params.putString("link", linkURL);
							params.putString("picture", pictureURL);
							params.putString("name", linkname);
							params.putString("caption", caption);
							params.putString("description", description);

							Request request = new Request( Session.getActiveSession(), "me/feed", params, HttpMethod.POST, new Request.Callback() {
								public void onCompleted( Response response ) {
									if( response.getError() != null ) {
										sFacebookError = 1;
										response.getError();
									}
									sPostFinish = true;
								}
							});
							request.executeAsync();
						}
					});
				}
				else{
					sFacebookError = 2;
					sPostFinish = true;
				}
			}
		}).start();
	}
	
	/***********************************************************
	 * 画像を投稿
	 ***********************************************************/
	public void facebook_post_image( final int width, final int height, final int[] img, final String message ){
		sFacebookError = 0;
		sPostFinish = false;

		// Facebook送信は独自スレッドでこれを実行する
		new Thread( new Runnable() {
			public void run() {
				if( hasActionsPermission() ) {
					runOnUiThread(new Runnable() {
						public void run() {
							// ビットマップ作成
							Bitmap bmp = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
							bmp.setPixels( img, 0, width, 0, 0, width, height );
							
							// 送信
							Request request = Request.newUploadPhotoRequest( Session.getActiveSession(), bmp, new Request.Callback() {
								public void onCompleted( Response response ) {
									if (response.getError() != null) {
										sFacebookError = 1;
									}
									sPostFinish = true;
								}
							});
							
							// メッセージを送信パラメータに指定
							Bundle params = request.getParameters();
							// The message is added as a request parameter before the upload is
							// started.
							params.putString( "message", message );

							request.executeAsync();
						}
					});
				}
				else{
					sFacebookError = 2;
					sPostFinish = true;
				}
			}
		}).start();
	}

	// 送信完了
	public boolean facebook_is_post(){
		boolean result = true;

		// True means the last post has finished; facebook_get_error tells whether it succeeded.
		if( !sPostFinish ){
			result = false;
		}
		
		return result;
	}
	
	/***********************************************************
	 * LINEアプリがインストールされているか
	 ***********************************************************/
	public boolean line_is_install(){
		boolean result = true;
		
		PackageManager packageManager = getPackageManager();
		try{
			// The package lookup throws NameNotFoundException when the app is absent, which gives
			// false.
			packageManager.getPackageInfo( "jp.naver.line.android", PackageManager.GET_ACTIVITIES );
		} catch ( PackageManager.NameNotFoundException e ){
			result = false;
		}
			
		return result;
	}
	
	/***********************************************************
	 * メッセージを投稿
	 ***********************************************************/
	public void line_post_message( final String message ){
		runOnUiThread( new Runnable() {
			public void run() {
				try{
					// LINE投稿は、インテントを使用する
					Intent intent = Intent.parseUri( "line://msg/text/" + message, Intent.URI_INTENT_SCHEME );
					startActivity( intent );
				} catch( Exception e ){
				}
			}
		});
	}
	
	/***********************************************************
	 * 画像を投稿
	 ***********************************************************/
	public void line_post_image( final int width, final int height, final int[] img ){
		runOnUiThread( new Runnable() {
			public void run() {
				FileOutputStream out = null;
				// LINE投稿は、インテントを使用する
				// LINE画像投稿はpng形式の画像ファイルを引数にする
				try{
					// 画像ファイルの作成
					Bitmap bmp = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
					bmp.setPixels( img, 0, width, 0, 0, width, height );
					
					// ファイル保存
					String filename = Environment.getExternalStorageDirectory().getPath() + "/" + getClass().getPackage().getName() + "_lineup.png";
					out = new FileOutputStream( new File(filename) );
					bmp.compress( Bitmap.CompressFormat.PNG, 100, out );
					out.close();
					// Nulled after a successful close so the finally block does not close it a
					// second time; on any failure the finally block closes it.
					out = null;
					
					// ファイル URI の送信
					try{
						// The other app receives the saved file's path as part of the URI.
						Intent intent = Intent.parseUri( "line://msg/image/" + filename, Intent.URI_INTENT_SCHEME );
						startActivity( intent );
					} catch( Exception e ){
					}
				} catch( IOException e ){
				} finally{
					if( out != null ){
						try{
							out.close();
						} catch( IOException e ){
						}
					}
				}
			}
		});
	}
}
