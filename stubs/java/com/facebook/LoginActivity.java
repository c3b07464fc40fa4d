package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

/**
 * Stand-in for the Facebook SDK 3.x login screen (no Facebook account or dialog here): the user grants every
 * permission the session asked for, and the screen returns at once, as its result, a new access token it issued
 * with those permissions. Backing out of it (RESULT_CANCELED) is a refused login.
 */
public class LoginActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent()
                .putExtra(Session.EXTRA_TOKEN, UUID.randomUUID().toString())
                .putStringArrayListExtra(Session.EXTRA_PERMISSIONS, getIntent().getStringArrayListExtra(Session.EXTRA_PERMISSIONS)));
        finish();
    }
}
