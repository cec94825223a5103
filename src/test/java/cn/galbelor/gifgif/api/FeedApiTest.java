/*
 * Checks the requests FeedApi sends and how it reads the replies. The replacement server records
 * each request's host, content type and JSON body, and the tests read that record back through
 * lastRequest. Both the plain JSON request and the multipart upload must carry the same shared
 * fields. The replies must come back as parsed model objects, and an error reply must reach
 * onError as an HttpException.
 */
package cn.galbelor.gifgif.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.galbelor.gifgif.TestServer;
import cn.galbelor.gifgif.error.HttpException;
import cn.galbelor.gifgif.json.FaceListJson;
import cn.galbelor.gifgif.json.GifListJson;

import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Requests made by FeedApi as the app makes them, through AppController's ApiClient chain. */
public class FeedApiTest extends TestServer {
    /**
     * Keys every request body must hold, whether the body is sent as plain JSON or as the JSON
     * part of a multipart form.
     */
    private static final String[] COMMON = {"h_av", "h_dt", "h_os", "h_model", "h_did", "h_nt", "u", "h_ch", "h_ts", "token"};

    /**
     * The fixed values suit a logged-out client: resetApp clears the account before each test, so
     * u is -1 and token is empty.
     */
    private static void assertCommonFields(JSONObject request) {
        assertEquals(get().host(), request.getString("host"));
        JSONObject body = request.getJSONObject("body");
        for (String key : COMMON) {
            assertTrue(key, body.containsKey(key));
        }
        assertEquals("1.2.3.0", body.getString("h_av"));
        assertEquals(-1, body.getIntValue("u"));
        assertEquals("none", body.getString("h_ch"));
        assertEquals("", body.getString("token"));
    }

    @Test
    public void feedRequestCarriesTheCommonFieldsAndItsReplyIsParsed() {
        // Asks for 4 items from offset 0; the reply's next offset is then 0 + 4 = 4.
        GifListJson page = result(new FeedApi().getFeedList(4, 0));
        assertEquals(4, page.gifItemList.size());
        assertEquals(4, page.offset);
        // Media links point back at the replacement server's host, so later image loads are served
        // by it too.
        assertTrue(page.gifItemList.get(0).url.startsWith("https://" + get().host() + "/media/"));

        JSONObject request = lastRequest("/ttgif/post/feed/v1/list");
        assertEquals("text/plain; charset=utf-8", request.getString("type"));
        assertEquals(4, request.getJSONObject("body").getIntValue("cnt"));
        assertCommonFields(request);
    }

    @Test
    public void multipartUploadCarriesTheCommonFieldsInItsJsonPart() throws Exception {
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.png");
        // A blank PNG on the app's cache dir is enough for the upload; the assertions below only
        // check that the reply carries coordinates.
        ImageIO.write(new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB), "png", image);

        FaceListJson faces = result(new FeedApi().uploadFaces(image, 1));
        assertFalse(faces.generalFace.mCoordinateList.isEmpty());
        assertFalse(faces.greyFace.mCoordinateList.isEmpty());

        JSONObject request = lastRequest("/ttgif/post/feed/v1/upload_face");
        assertTrue(request.getString("type").startsWith("multipart/form-data"));
        // The grey flag passed as 1 arrives in the JSON body as the string "1".
        assertEquals("1", request.getJSONObject("body").getString("grey"));
        assertCommonFields(request);
    }

    @Test
    public void errorReplyReachesOnErrorAsHttpException() {
        // No post with this id exists, so the reply is an error: onNext never fires and onError
        // gets code -3002.
        Object[] result = outcome(new FeedApi().getPostDetail(999999, 0, 0, 0));
        assertNull(result[0]);
        assertEquals(-3002, ((HttpException) result[1]).getCode());
    }
}
