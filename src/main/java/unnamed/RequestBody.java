package unnamed;

import org.apache.http.HttpEntity;

/**
 * リクエストボディの送り方を規定するインターフェース
 */
public interface RequestBody {
    /**
     * Content-Type 値を返す
     *
     * @return Content-Type 値
     */
    String getContentType();

    /**
     * 送信するEntityオブジェクトを返す
     *
     * @return リクエストボディのEntity
     */
    HttpEntity getEntity();

    /**
     * 送信するBodyを返す
     *
     * @return リクエストボディのBody
     */
    String getBodyText();
}
