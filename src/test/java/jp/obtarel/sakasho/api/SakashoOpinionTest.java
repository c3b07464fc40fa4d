/*
 * Reads the opinion categories, posts an opinion under the first category's id, and checks that
 * the server stored that id and the message text as sent.
 */
package jp.obtarel.sakasho.api;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SakashoOpinionTest extends SignedInTest {
    @Test
    public void categoriesAreReadAndAnOpinionIsPosted() throws Exception {
        server.store().put("/v1/opinion/categories", "{\"categories\":[{\"id\":3,\"name\":\"Balance\"}]}");
        int category = call(SakashoOpinion::getOpinionCategories).data().getJSONArray("categories").getJSONObject(0).getInt("id");
        call((ok, err) -> SakashoOpinion.postOpinion(category, "Healers are too strong", ok, err)).data();
        JSONObject posted = new JSONObject(server.store().get("/v1/opinion/messages"));
        assertEquals(3, posted.getInt("category_id"));
        assertEquals("Healers are too strong", posted.getString("message"));
    }
}
