/*
 * Records a game log event by passing eventId and jsonData to LogApi.logIfVerbose. It returns a
 * context that shares its sequence value with the callback adapter.
 */
package jp.obtarel.sakasho.api;

import unnamed.LogApi;
import unnamed.ResultCallbackAdapter;

public class SakashoLog {

	private SakashoLog() {
	}

	/**
	 * ゲームログを記録するためのAPIです。
	 * 
	 * @param eventId
	 *            このイベントを表すキーです。
	 * @param jsonData
	 *            送信するデータ(JSON形式の文字列)です。
	 * @param onSuccess
	 *            成功時に呼び出されるコールバック
	 * @param onError
	 *            失敗時に呼び出されるコールバック
	 * @return APIコール情報
	 */
	public static SakashoAPICallContext sendLog(String eventId,
			String jsonData, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {

		int longLifeSequence = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();

		SakashoAPICallContext context = new SakashoAPICallContext(
				longLifeSequence);

		// Every invocation goes to LogApi.logIfVerbose; jsonData is not parsed or validated as
		// JSON here.
		LogApi.logIfVerbose(eventId, jsonData, new ResultCallbackAdapter(onSuccess,
				onError, longLifeSequence));
		return context;
	}
}
