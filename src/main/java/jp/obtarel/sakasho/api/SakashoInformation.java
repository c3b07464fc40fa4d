/*
 * Offers two lookups of notice data: a paged list and a single record by id, each forwarding to
 * one Information method. Both draw a sequence number, build the returned context from it and hand
 * the same number to the ResultCallbackAdapter, so the context and the eventual callback carry one
 * value. Results reach the caller only through onSuccess or onError.
 */
package jp.obtarel.sakasho.api;

import unnamed.Information;
import unnamed.ResultCallbackAdapter;

/**
 * SakashoAPIのお知らせのAPIをメソッドとして提供するクラス。
 */
public class SakashoInformation {

    private SakashoInformation() {
        // インスタンス化禁止
    }

    /**
     * お知らせの一覧を取得するためのAPI
     * 
     * @param page
     *            取得したいページの番号
     * @param itemsPerPage
     *            取得したい1ページあたりのアイテム数
     * @param onSuccess
     *            成功時に呼び出されるコールバック
     * @param onError
     *            失敗時に呼び出されるコールバック
     * @return APIコール情報
     */
    public static SakashoAPICallContext getInformation(int page, int itemsPerPage,
            SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {

        int longLifeSequence = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();

        SakashoAPICallContext context = new SakashoAPICallContext(longLifeSequence);

        // page and itemsPerPage are passed to Information.fetchInformationList unchanged, with no
        // range check here.
        Information.fetchInformationList(page, itemsPerPage, new ResultCallbackAdapter(onSuccess, onError,
                longLifeSequence));
        return context;
    }

    /**
     * お知らせのレコードをIDを指定して取得するためのAPI
     * 
     * @param id
     *            取得したいお知らせのレコードのID。
     * @param onSuccess
     *            成功時に呼び出されるコールバック
     * @param onError
     *            失敗時に呼び出されるコールバック
     * @return APIコール情報
     */
    public static SakashoAPICallContext getInformationRecord(int id, SakashoSystem.OnSuccess onSuccess,
            SakashoSystem.OnError onError) {

        int longLifeSequence = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();

        SakashoAPICallContext context = new SakashoAPICallContext(longLifeSequence);

        // The id is not validated here before it goes to Information.fetchInformation.
        Information.fetchInformation(id, new ResultCallbackAdapter(onSuccess, onError, longLifeSequence));
        return context;
    }

}
