/*
 * Single static call that requests a passphrase through PassphraseApi, tagging the returned
 * context and the result adapter with the same freshly drawn sequence number so the caller can
 * match the outcome.
 */
package jp.obtarel.sakasho.api;

import unnamed.PassphraseApi;
import unnamed.ResultCallbackAdapter;
import jp.obtarel.sakasho.api.SakashoSystem.OnError;
import jp.obtarel.sakasho.api.SakashoSystem.OnSuccess;
import jp.obtarel.sakasho.core.SakashoSystem;

public class SakashoPassphrase {

	private SakashoPassphrase() {}

	public static SakashoAPICallContext getPassphrase(OnSuccess onSuccess, OnError onError) {
		int seqnum = SakashoSystem.nextSequence();
		SakashoAPICallContext ctx = new SakashoAPICallContext(seqnum);
		PassphraseApi.getPassphrase(new ResultCallbackAdapter(onSuccess, onError, seqnum));
		return ctx;
	}
}
