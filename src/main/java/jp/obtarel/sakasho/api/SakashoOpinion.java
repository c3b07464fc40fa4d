/*
 * Static entry points for listing opinion categories and posting an opinion message under a
 * category id. Both methods take a new sequence number, build the call context and a
 * ResultCallbackAdapter from that same number, pass the adapter to OpinionApi and return the
 * context so the caller can track the call.
 */
package jp.obtarel.sakasho.api;

import unnamed.OpinionApi;
import unnamed.ResultCallbackAdapter;
import jp.obtarel.sakasho.api.SakashoSystem.OnError;
import jp.obtarel.sakasho.api.SakashoSystem.OnSuccess;
import jp.obtarel.sakasho.core.SakashoSystem;

public class SakashoOpinion {

	private SakashoOpinion() {
	}

	public static SakashoAPICallContext getOpinionCategories(
			OnSuccess onSuccess, OnError onError) {
		int seqnum = SakashoSystem.nextSequence();
		SakashoAPICallContext ctx = new SakashoAPICallContext(seqnum);
		OpinionApi.getOpinionCategories(new ResultCallbackAdapter(onSuccess,
				onError, seqnum));
		return ctx;
	}

	public static SakashoAPICallContext postOpinion(Integer opinionCategoryId,
			String message, OnSuccess onSuccess, OnError onError) {
		int seqnum = SakashoSystem.nextSequence();
		SakashoAPICallContext ctx = new SakashoAPICallContext(seqnum);
		OpinionApi.postOpinion(opinionCategoryId, message, new ResultCallbackAdapter(onSuccess, onError, seqnum));
		return ctx;
	}
}
