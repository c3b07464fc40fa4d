/*
 * Asks for a common template by name to be rendered and delivered through the given handlers. It
 * returns a context tagged with a fresh sequence number.
 */
package jp.obtarel.sakasho.api;

public class SakashoCommonTemplate {
    private SakashoCommonTemplate() {
        super();
    }

    /**
     * 共通テンプレートをレンダリングし、取得します。
     *
     * @param name
     *            テンプレート名
     * @param onSuccess
     *            取得成功時に呼び出されるハンドラを指定します。
     * @param onError
     *            取得失敗時に呼び出されるハンドラを指定します。
     *
     * @return このメッセージの呼び出しに関連付けられる SakashoAPICallContext オブジェクト
     */
    public static SakashoAPICallContext getCommonTemplate(String name,
            SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {
        int sequence = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();
        SakashoAPICallContext context = new SakashoAPICallContext(sequence);
        // The adapter gets the same sequence number as the returned context, along with both
        // handlers.
        unnamed.TemplateApi.getRenderedTemplate(name, new unnamed.ResultCallbackAdapter(onSuccess, onError, sequence));
        return context;
    }
}
