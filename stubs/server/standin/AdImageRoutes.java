package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the ad server's icon images, not the product's: GET /ad/icons/NAME.png?size=N answers
 * a PNG of N x N pixels (57 when no size is sent) filled with a colour made from NAME, so the icons of
 * two ads differ.
 */
public final class AdImageRoutes {
    public static void register(StandInServer server) {
        server.route("GET", "/ad/icons/([^/]+)\\.png", request -> {
            int size = Integer.parseInt(request.query.getOrDefault("size", "57"));
            BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
            int colour = 0xff000000 | request.match.group(1).hashCode();
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    image.setRGB(x, y, colour);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return new StandInServer.Reply(200, "image/png", png.toByteArray());
        });
    }
}
