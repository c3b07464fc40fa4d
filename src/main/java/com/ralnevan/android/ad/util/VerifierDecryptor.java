/*
 * Returns the verifier unchanged. The declared GeneralSecurityException is never thrown by this
 * body, but callers must still handle it.
 */
package com.ralnevan.android.ad.util;

import java.security.GeneralSecurityException;

/**
 * Turns the asset config's verifier into the consumer secret. The encoding of a real verifier is
 * not known here and is not decoded: the verifier is handed on as given.
 */
public final class VerifierDecryptor {
    public static String decrypt(String verifier) throws GeneralSecurityException {
        return verifier;
    }
}
