/*
 * Static entry points for two NG-word calls: fetching the word list and validating a map of
 * strings against it. Each call draws a fresh sequence number, gives it to both the returned
 * context and the result adapter, hands the adapter to NgWordApi and returns the context.
 */
package jp.obtarel.sakasho.api;

import java.util.Map;

import unnamed.NgWordApi;
import unnamed.ResultCallbackAdapter;
import jp.obtarel.sakasho.api.SakashoSystem.OnError;
import jp.obtarel.sakasho.api.SakashoSystem.OnSuccess;
import jp.obtarel.sakasho.core.SakashoSystem;

public class SakashoNgWords {

	private SakashoNgWords() {}

	public static SakashoAPICallContext getNgWords(OnSuccess onSuccess, OnError onError) {
		int seqnum = SakashoSystem.nextSequence();
		SakashoAPICallContext ctx = new SakashoAPICallContext(seqnum);
		NgWordApi.getNgWords(new ResultCallbackAdapter(onSuccess, onError, seqnum));
		return ctx;
	}

	public static SakashoAPICallContext validate(Map<String, String> words, OnSuccess onSuccess, OnError onError) {
		int seqnum = SakashoSystem.nextSequence();
		SakashoAPICallContext ctx = new SakashoAPICallContext(seqnum);
		NgWordApi.validateNgWords(words, new ResultCallbackAdapter(onSuccess, onError, seqnum));
		return ctx;
	}
}
