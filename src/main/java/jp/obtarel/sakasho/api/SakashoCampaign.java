package jp.obtarel.sakasho.api;

public class SakashoCampaign {
    /** シリアルコードグループIDを自動判別させる場合の設定値。 */
    public static final int SERIAL_CODE_GROUP_ID_AUTO_DETECT = -1;

    /**
     * Holds only static calls. The private constructor keeps the class from being instantiated.
     */
    private SakashoCampaign() {
        super();
    }

    /**
     * キャンペーン一覧を取得します。
     *
     * @param page ページ番号
     * @param ipp ページに含める最大件数
     * @param onSuccess 取得成功時のコールバック
     * @param onError 取得失敗時のコールバック
     *
     * @return API呼び出しコンテキスト
     */
    public static SakashoAPICallContext getCampaigns(int page, int ipp,
            SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {
        // Every call here follows one pattern: draw a fresh sequence, wrap it in the returned
        // context, and give the same number to the callback adapter. The outcome arrives only
        // through onSuccess or onError.
        int sequence = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();
        SakashoAPICallContext context = new SakashoAPICallContext(sequence);
        unnamed.CampaignApi.getCampaignList(page, ipp,
                new unnamed.ResultCallbackAdapter(onSuccess, onError,
                        sequence));
        return context;
    }

    /**
     * キャンペーンの記録を取得します。
     *
     * @param id キャンペーンID
     * @param onSuccess 取得成功時のコールバック
     * @param onError 取得失敗時のコールバック
     *
     * @return API呼び出しコンテキスト
     */
    public static SakashoAPICallContext getCampaignRecord(int id,
            SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {
        int sequence = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();
        SakashoAPICallContext context = new SakashoAPICallContext(sequence);
        unnamed.CampaignApi.getCampaign(id,
                new unnamed.ResultCallbackAdapter(onSuccess, onError,
                        sequence));
        return context;
    }

    /**
     * シリアルコードを利用します。
     *
     * @param id キャンペーンID
     * @param serialCode シリアルコード
     * @param serialCodeGroupId シリアルコードグループID
     * @param onSuccess 取得成功時のコールバック
     * @param onError 取得失敗時のコールバック
     *
     * @return API呼び出しコンテキスト
     */
    public static SakashoAPICallContext useCampaignSerialCode(int id,
            String serialCode, int serialCodeGroupId, SakashoSystem.OnSuccess onSuccess,
            SakashoSystem.OnError onError) {
        int sequence = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();
        SakashoAPICallContext context = new SakashoAPICallContext(sequence);
        // serialCode and serialCodeGroupId are forwarded unchecked. A null or empty code is not
        // rejected here.
        unnamed.CampaignApi.redeemSerialCode(id, serialCode,
                serialCodeGroupId,
                new unnamed.ResultCallbackAdapter(onSuccess, onError,
                        sequence));
        return context;
    }

    /**
     * シリアルコードを利用します。
     *
     * シリアルコードグループIDには SERIAL_CODE_GROUP_ID_AUTO_DETECT を用います。
     *
     * @param id キャンペーンID
     * @param serialCode シリアルコード
     * @param onSuccess 取得成功時のコールバック
     * @param onError 取得失敗時のコールバック
     *
     * @return API呼び出しコンテキスト
     */
    public static SakashoAPICallContext useCampaignSerialCode(int id,
            String serialCode, SakashoSystem.OnSuccess onSuccess,
            SakashoSystem.OnError onError) {
        // Passes -1 (SERIAL_CODE_GROUP_ID_AUTO_DETECT) so the group is detected. Use the
        // five-argument form to name a group explicitly.
        return useCampaignSerialCode(id, serialCode,
                   SERIAL_CODE_GROUP_ID_AUTO_DETECT, onSuccess, onError);
    }
}
