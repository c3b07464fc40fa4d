package jp.obtarel.sakasho.api;

public class SakashoBirthday {
    private SakashoBirthday() {
        super();
    }

    /**
     * 利用者の自己申告の誕生日を設定します。
     * 
     * @param year 誕生年
     * @param month 誕生月
     * @param onSuccess 成功時に呼び出されるコールバックです。
     * @param onError 失敗時に呼び出されるコールバックです。
     * 
     * @return コンテキスト
     */
    public static SakashoAPICallContext setBirthday(int year, int month, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {
        // The returned context and the callback adapter share this sequence number. year and month
        // are forwarded unchecked.
        int sequence = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();
        SakashoAPICallContext context = new SakashoAPICallContext(sequence);
        unnamed.BirthdayApi.postBirthday(year, month, new unnamed.ResultCallbackAdapter(onSuccess, onError, sequence));

        return context;
    }
}
