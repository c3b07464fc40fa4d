/*
 * Builds a plain-text ACTION_SEND intent from a subject and a message with the URL appended, then
 * starts it through a system chooser for a result.
 */
package com.obtarel.a12020573;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

/**
 * Shares a message through the apps that take ACTION_SEND, picked in a chooser. The chooser is
 * started for result with request code 1000, which cmc006_004.onActivityResult waits for.
 */
public class PostMessageSNS {

	public static boolean postMessage2ShareIntent( String _title, String _message, String _url, Activity _activity ) {
		Intent _Intent = new Intent( Intent.ACTION_SEND );
		_Intent.setType( "text/plain" );
		_Intent.putExtra( Intent.EXTRA_SUBJECT, _title );
		// The URL is joined after one space, so a null message or URL shows up as the text "null"
		// in the shared text.
		_Intent.putExtra( Intent.EXTRA_TEXT, _message + " " + _url );
		try {
			_activity.startActivityForResult( Intent.createChooser( _Intent, _title ), 1000 );
		} catch( ActivityNotFoundException e ) {
			// False when no activity can take the chooser; because the start threw, no result will
			// come back for this request.
			return false;
		}
		return true;
	}
}
