package com.facebook;

/**
 * Stand-in for the Facebook SDK 3.x token cache type, named only in Session.restoreSession's signature (the app
 * passes null there); the stand-in Session keeps its token in its own preferences.
 */
public abstract class TokenCachingStrategy {
}
