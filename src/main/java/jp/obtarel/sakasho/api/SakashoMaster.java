/*
 * Reads master data: several masters by name, one record by name and id, records by name and an id
 * list, and distribution schedules with or without a label. Each request draws a sequence number
 * from the core SakashoSystem, builds the returned context from it and passes the same number to
 * the ResultCallbackAdapter before one MasterApi call. The two public getDistributionSchedules
 * overloads share the private requestDistributionSchedules, whose label is a boxed Integer so that
 * both can reach it.
 */
package jp.obtarel.sakasho.api;

import unnamed.MasterApi;
import unnamed.ResultCallbackAdapter;

/**
 * 
 * SakashoAPIのマスタデータのAPIをメソッドとして提供するクラス。
 */
public class SakashoMaster {

    private SakashoMaster() {
        // インスタンス化禁止
    }

    /**
     * マスタデータ一覧を取得するAPI
     * 
     * @param masterNames
     *            マスタデータ名の配列
     * @param onSuccess
     *            成功時に呼び出されるコールバック
     * @param onError
     *            失敗時に呼び出されるコールバック
     */
    public static SakashoAPICallContext getMasters(String[] masterNames, SakashoSystem.OnSuccess onSuccess,
            SakashoSystem.OnError onError) {

        int longLifeSequence = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();

        SakashoAPICallContext context = new SakashoAPICallContext(longLifeSequence);

        // The masterNames array goes to MasterApi.getMasters unchanged; a null or empty array is
        // not caught here.
        MasterApi.getMasters(masterNames, new ResultCallbackAdapter(onSuccess, onError, longLifeSequence));

        return context;
    }

    /**
     * 指定したマスター名とIDのレコードを取得します。
     * 
     * @param masterName
     *            マスター名
     * @param id
     *            レコードのID
     */
    public static SakashoAPICallContext getMasterRecord(String masterName, int id,
            SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {
        int longLifeSequence = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();

        SakashoAPICallContext context = new SakashoAPICallContext(longLifeSequence);

        // masterName and id are forwarded to MasterApi.getMaster as given.
        MasterApi.getMaster(masterName, id,
                new ResultCallbackAdapter(onSuccess, onError, longLifeSequence));

        return context;
    }

    /**
     * Single path for both schedule overloads. label is an Integer so the no-label overload can
     * pass null, which is forwarded as is to MasterApi.getSchedules.
     */
    private static SakashoAPICallContext requestDistributionSchedules(Integer label,
            SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {
        int longLifeSequence = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();

        SakashoAPICallContext context = new SakashoAPICallContext(longLifeSequence);

        MasterApi.getSchedules(label, new ResultCallbackAdapter(onSuccess, onError, longLifeSequence));
        return context;
    }

    public static SakashoAPICallContext getDistributionSchedules(SakashoSystem.OnSuccess onSuccess,
            SakashoSystem.OnError onError) {
        // Passes null as the label.
        return requestDistributionSchedules(null, onSuccess, onError);
    }

    public static SakashoAPICallContext getDistributionSchedules(int label, SakashoSystem.OnSuccess onSuccess,
            SakashoSystem.OnError onError) {
        // The int label is autoboxed to Integer, so this path never sends null.
        return requestDistributionSchedules(label, onSuccess, onError);
    }

    /**
     * Calls MasterApi.getMasterVersions with the name and id array; the ids are not checked here.
     */
    public static SakashoAPICallContext getMasterRecords(String name, int[] ids,
            SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {
        int longLifeSequence = jp.obtarel.sakasho.core.SakashoSystem.nextSequence();

        SakashoAPICallContext context = new SakashoAPICallContext(longLifeSequence);

        MasterApi.getMasterVersions(name, ids, new ResultCallbackAdapter(onSuccess, onError, longLifeSequence));
        return context;
    }

}
