/*
 * Validates an item-set id and requests that set's item list from the server; an id that fails
 * validation is reported to the callback as ILLEGAL_ARGUMENT and nothing is sent.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;

public class ItemSetFetcher {
    private static final String logTag = ItemSetFetcher.class.getSimpleName();

    private ItemSetFetcher() {
    }


    public static void fetchItemSet(final String itemSetId, final ResponseCallback callback) {
        try {
            Validator.validateString(itemSetId);
        } catch (final IllegalArgumentException e) {
            ErrorSender.sendError(callback, ErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        // The id is URL-encoded so it stays a single path segment.
        String path = "/v1/item_set/" + UrlEncoder.encode(itemSetId) + "/items";
        new SakashoHttpRequest()
                .withPath(path)
                .send(new CookedResponseDelegate(callback));
    }
}
