package standin;

import java.util.Base64;

/**
 * The stand-in server's Graph service routes (the Facebook Graph API is not the product's and can't be had
 * here). Everything else of the Graph service is the plain store: /me and /me/friends return the user objects
 * stored there ({"id","name"} and {"data":[…]}), a post to /me/feed or /me/photos is stored under its path.
 * The one route: a user's picture, GET /<id>/picture, returns as PNG bytes the base64 text stored under that path.
 */
public final class GraphRoutes {

    private GraphRoutes() {
    }

    public static void register(StandInServer server) {
        server.route("GET", "/[^/]+/picture", request -> {
            String stored = server.store().get(request.path);
            // Answers 200 with the image bytes itself, where the Graph API by default redirects to
            // the image.
            return stored == null
                    ? server.plainStore(request)
                    : new StandInServer.Reply(200, "image/png", Base64.getDecoder().decode(stored));
        });
    }
}
