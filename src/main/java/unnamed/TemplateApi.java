/*
 * Requests a server-rendered template by name, sending the URL-encoded name under /v1/template and
 * rejecting a null or empty name with ILLEGAL_ARGUMENT before any request is made.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;

/**
 * テンプレート関連のAPIの実装
 */
public class TemplateApi {
    private static final String TAG = TemplateApi.class.getSimpleName();

    private TemplateApi() {
        // private constructor
    }

    public static void getRenderedTemplate(String templateName, final ResponseCallback responseCallback) {
        try {
            // Null or empty names fail here; a name such as "home" becomes
            // /v1/template/home/rendered after encoding.
            Validator.validateString(templateName);
        } catch (IllegalArgumentException e) {
            ErrorSender.sendError(responseCallback, ErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }
        StringBuilder buf = new StringBuilder();
        buf.append("/v1/template").append('/').append(UrlEncoder.encode(templateName)).append("/rendered");
        new SakashoHttpRequest().withPath(buf.toString()).send(new CookedResponseDelegate(responseCallback));
    }
}
