package jp.obtarel.sakasho.api;

import unnamed.ErrorSender;
import unnamed.ResultCallbackAdapter;
import unnamed.ErrorCode;
import unnamed.HadoopLogApi;
import unnamed.HadoopLogEntry;
import unnamed.ResponseCallback;

/**
 * SakashoAPIのHadoopLogのAPIをメソッドとして提供するクラス。
 */
public class SakashoHadoopLog {

    private SakashoHadoopLog() {
        // インスタンス化禁止
    }

    /**
     * Hadoopにログを一件送信する。
     * 
     * @param eventId
     *            このイベントを表すキー
     * @param jsonData
     *            Hadoopに保存したいデータ(JSON形式の文字列)
     * @param onSuccess
     *            成功時に呼び出されるコールバック
     * @param onError
     *            失敗時に呼び出されるコールバック
     */
    public static SakashoAPICallContext sendLogToHadoop(String eventId, String jsonData,
            SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {

        // 一件のログを配列にまとめて送信する
        SakashoHadoopLogData data = new SakashoHadoopLogData();
        // Null eventId or jsonData is not rejected; the wrapping array is never null, so the check
        // in the array overload does not catch it.
        data.eventId = eventId;
        data.jsonData = jsonData;

        return sendLogToHadoop(new SakashoHadoopLogData[] {
            data
        }, onSuccess, onError);
    }

    /**
     * Hadoopにログを送信する。<br>
     * 
     * @param logData
     *            Hadoopデータの配列。各要素は以下を持つ。<br>
     *            String eventId : このイベントを表すキー<br>
     *            String jsonData : Hadoopに保存したいデータ(JSON形式の文字列)<br>
     * @param onSuccess
     *            成功時に呼び出されるコールバック
     * @param onError
     *            失敗時に呼び出されるコールバック。logData が null の場合もこちらに通知される。
     */
    public static SakashoAPICallContext sendLogToHadoop(SakashoHadoopLogData[] logData,
            SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {

        int longLifeSequence = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();

        SakashoAPICallContext context = new SakashoAPICallContext(longLifeSequence);

        // Built before the null check so that an invalid argument is still reported through the
        // caller's onError under this call's sequence.
        ResultCallbackAdapter callback = new ResultCallbackAdapter(onSuccess, onError,
                longLifeSequence);

        // A null array is reported as ILLEGAL_ARGUMENT and a context is still returned; nothing
        // is sent.
        if (logData == null) {
            ErrorSender.sendError((ResponseCallback) callback, ErrorCode.ILLEGAL_ARGUMENT, null);
            return context;
        }

        // Each element must be non-null; an empty array yields an empty entry array that is still
        // sent.
        HadoopLogEntry[] castedArg = new HadoopLogEntry[logData.length];
        for (int i = 0; i < logData.length; i++) {

            HadoopLogEntry entry = new HadoopLogEntry();
            entry.eventId = logData[i].eventId;
            entry.jsonData = logData[i].jsonData;

            castedArg[i] = entry;
        }

        HadoopLogApi.sendLogs(castedArg, callback);

        return context;
    }

}
