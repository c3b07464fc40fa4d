/*
 * Tests reading the asset list and comparing a local manifest with the one the server holds at
 * /v1/assets/main. Each test first puts the server manifest in the server store, then runs
 * SakashoAsset through call and reads the answer with data() on success or error() on failure.
 */
package jp.obtarel.sakasho.api;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SakashoAssetTest extends SignedInTest {
    /**
     * Server manifest shared by all tests: a.png with hash 1 and b.png with hash 2.
     */
    private static final String SERVER_LIST = "{\"files\":[{\"file\":\"a.png\",\"hash_value\":\"1\"},{\"file\":\"b.png\",\"hash_value\":\"2\"}]}";

    @Test
    public void assetListIsRead() throws Exception {
        server.store().put("/v1/assets/main", SERVER_LIST);
        assertEquals(2, call((ok, err) -> SakashoAsset.getAssetList("main", ok, err)).data().getJSONArray("files").length());
    }

    @Test
    public void differenceNamesChangedAndRemovedFiles() throws Exception {
        server.store().put("/v1/assets/main", SERVER_LIST);
        String local = "{\"files\":[{\"file\":\"a.png\",\"hash_value\":\"1\"},{\"file\":\"c.png\",\"hash_value\":\"3\"}]}";
        // The local list matches a.png by hash, lacks b.png and adds c.png, so b.png must come
        // back under files (to fetch) and c.png under removed_files.
        JSONObject difference = call((ok, err) -> SakashoAsset.getAssetListDifference("main", local, ok, err)).data();
        assertEquals("b.png", difference.getJSONArray("files").getJSONObject(0).getString("file"));
        assertEquals("c.png", difference.getJSONArray("removed_files").getJSONObject(0).getString("file"));
    }

    @Test
    public void aLocalListThatIsNoManifestIsRefused() {
        server.store().put("/v1/assets/main", SERVER_LIST);
        // "{}" parses as JSON but has no files array, so it is not taken as a manifest and the
        // difference call answers ILLEGAL_ARGUMENT.
        assertEquals(SakashoErrorId.ILLEGAL_ARGUMENT, call((ok, err) -> SakashoAsset.getAssetListDifference("main", "{}", ok, err)).error().getErrorId());
    }
}
