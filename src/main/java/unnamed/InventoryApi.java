/*
 * Lists, fetches and receives inventory items. Listing sends page, ipp and optional filters as
 * query parameters. Fetching and receiving put the ids into one comma-separated path segment under
 * /v1/inventories/. They differ only in that receiving uses method code 2 and is refused when
 * SakashoSystem.dependsOnRalnevan() is true.
 */
package unnamed;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;

public final class InventoryApi {
    public static void getInventories(int page, int ipp, boolean onlyUnreceived, int itemType, int[] itemTypes, ResponseCallback responseCallback) {

        final StringBuilder pathBuilder = new StringBuilder()
                .append("/v1/inventories");
        pathBuilder.append("?page=").append(page);
        pathBuilder.append("&ipp=").append(ipp);
        // A non-empty itemTypes array takes precedence over itemType, and a negative itemType
        // means no type filter. With page 1, ipp 20, itemTypes null and itemType 3, the query is
        // ?page=1&ipp=20&type=3.
        if (itemTypes == null || itemTypes.length <= 0) {
            if (itemType >= 0) {
                pathBuilder.append("&type=").append(itemType);
            }
        } else {
            pathBuilder.append("&type=").append(ByteUtil.join(itemTypes, ","));
        }
        // Only false is written out; true adds nothing to the query.
        if (!onlyUnreceived) {
            pathBuilder.append("&only_unreceived=false");
        }
        new SakashoHttpRequest().withPath(pathBuilder.toString())
                .send(new CookedResponseDelegate(responseCallback));
    }

    public static void getInventoriesByIds(int[] ids, final ResponseCallback responseCallback) {
        try {
            Validator.validateIntegers(ids);
        } catch (IllegalArgumentException e) {
            ErrorSender.sendError(responseCallback, ErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        final StringBuilder pathBuilder = new StringBuilder()
                .append("/v1/inventories/");

        // A comma goes before every id except the first, so ids {5, 9} give /v1/inventories/5,9.
        for (int i = 0; i < ids.length; i++) {
            if (i > 0) {
                pathBuilder.append(',');
            }

            pathBuilder.append(ids[i]);
        }

        new SakashoHttpRequest().withPath(pathBuilder.toString())
                .send(new CookedResponseDelegate(responseCallback));
    }

    public static void receiveInventories(int[] ids, final ResponseCallback responseCallback) {
        // This check runs before validation, so when dependsOnRalnevan() is true the caller gets
        // UNSUPPORTED_API_CALLED even for invalid ids.
        if (SakashoSystem.dependsOnRalnevan()) {
            ErrorSender.sendError(responseCallback, ErrorCode.UNSUPPORTED_API_CALLED, null);
            return;
        }
        try {
            Validator.validateIntegers(ids);
        } catch (IllegalArgumentException e) {
            ErrorSender.sendError(responseCallback, ErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }
        // Builds the same path shape as getInventoriesByIds; only the method code differs.
        final StringBuilder pathBuilder = new StringBuilder()
                .append("/v1/inventories/");

        for (int i = 0; i < ids.length; i++) {
            if (i > 0) {
                pathBuilder.append(',');
            }

            pathBuilder.append(ids[i]);
        }

        new SakashoHttpRequest().withPath(pathBuilder.toString())
                .withMethod(2)
                .send(new CookedResponseDelegate(responseCallback));
    }
}
