/*
 * Exercises the face-swap page on the DIY tab. Templates are seeded on the server through
 * EditPicActivityTest helpers, and a face picture is then picked from the test gallery. Each
 * template's faceGif must come out composed with that face, and a tapped template must open in the
 * editor. Further tests check the composed pixels, the colour and grey mode toggle with its
 * separate paging offsets, and that cells keep their own template through a fast scroll. They also
 * check that a picture without a usable face offers another pick. Device setup and cleanup are
 * shared with EditPicActivityTest.
 */
package cn.galbelor.gifgif.ui;

import static cn.galbelor.gifgif.ui.EditPicActivityTest.SKIN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import cn.galbelor.gifgif.MainActivity;
import cn.galbelor.gifgif.R;
import cn.galbelor.gifgif.TestServer;
import cn.galbelor.gifgif.account.ThirdPartyLogin;
import cn.galbelor.gifgif.api.FeedApi;
import cn.galbelor.gifgif.json.GifItem;
import cn.galbelor.gifgif.ui.adapter.GifGridAdapter;

import com.luck.picture.lib.PictureSelectorActivity;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import me.xiaopan.sketch.drawable.SketchBitmapDrawable;
import me.xiaopan.sketch.drawable.SketchGifDrawableImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** J9: face swap on the DIY tab. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowFaceFragmentTest extends TestServer {

    @Before
    public void device() throws ReflectiveOperationException {
        // Prepares the device state EditPicActivityTest needs before each test; the matching
        // forget undoes it afterwards.
        EditPicActivityTest.device();
    }

    @After
    public void forget() {
        EditPicActivityTest.forget();
    }

    private static ShowFaceFragment facePage(MainActivity main) {
        // Opens the face page by tapping btn_category on the tab's current activity, idles so the
        // page attaches, then fetches the fragment.
        main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.btn_category).performClick();
        ShadowLooper.idleMainLooper();
        return RecommendFragmentTest.page(main, ShowFaceFragment.class);
    }

    /**
     * Linear search of the grid's items by id, returning null when absent, which lets waits detect
     * a template appearing or vanishing.
     */
    private static GifItem template(GifGridAdapter grid, int id) {
        for (GifItem item : grid.items) {
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    /**
     * Maps a template to its adapter position and returns the bound holder's view; callers first
     * wait for the template to be loaded.
     */
    private static View cell(ShowFaceFragment face, int id) {
        GifGridAdapter grid = (GifGridAdapter) face.recyclerview.getAdapter();
        return face.recyclerview.findViewHolderForAdapterPosition(grid.items.indexOf(template(grid, id))).itemView;
    }

    @Test
    public void aPickedFaceIsDrawnIntoEachTemplateAndTravelsToTheEditor() throws Exception {
        login(ThirdPartyLogin.LOGIN_TYPE_QQ, "j9", null);
        // Seeds a template from a two-frame red-then-green library GIF and a still template from
        // an uploaded image.
        final Store.Media gif = EditPicActivityTest.template(EditPicActivityTest.libraryGif("j9", Color.RED, Color.GREEN), 2, 0);
        final Store.Media still = EditPicActivityTest.template(EditPicActivityTest.library(uploadImage().id, "j9still"), 1, 0);
        EditPicActivityTest.picture("me.png", SKIN);
        MainActivity main = RecommendFragmentTest.diyTab();
        final ShowFaceFragment face = facePage(main);
        final GifGridAdapter grid = (GifGridAdapter) face.recyclerview.getAdapter();
        EditPicActivityTest.settle(() -> template(grid, still.id) != null && cell(face, still.id) != null);
        // Before any face is picked, tapping a template only shows the hint to pick a face with
        // the camera above.
        cell(face, gif.id).performClick();
        assertEquals("点击上部相机选择人脸", ShadowToast.getTextOfLatestToast());

        // Picking the face uploads it with grey set to "1" and composes the face into each
        // template's faceGif.
        face.image_face.performClick();
        EditPicActivityTest.pick(main.getLocalActivityManager().getCurrentActivity(), 0);
        EditPicActivityTest.settle(() -> template(grid, gif.id).faceGif != null && template(grid, still.id).faceGif != null);
        assertEquals("1", lastRequest("/ttgif/post/feed/v1/upload_face").getJSONObject("body").getString("grey"));
        assertNotNull(face.image_face.getDrawable());
        // The GIF keeps both frames; each has skin at (30, 25), where the face is drawn, and its
        // own colour at (2, 2), red first and then green.
        List<BufferedImage> frames = EditPicActivityTest.frames(template(grid, gif.id).faceGif);
        assertEquals(2, frames.size());
        for (BufferedImage frame : frames) {
            assertTrue(EditPicActivityTest.close(frame.getRGB(30, 25), SKIN));
            assertTrue(EditPicActivityTest.close(frame.getRGB(2, 2), frame == frames.get(0) ? Color.RED : Color.GREEN));
        }
        assertTrue(EditPicActivityTest.close(ImageIO.read(template(grid, still.id).faceGif).getRGB(30, 25), SKIN));

        // Toggling the mode opens the adjust dialog; finishing it reloads the list with grey 1,
        // after which ids 110 and 109 appear.
        face.face_white_or_true.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_finish).performClick();
        EditPicActivityTest.settle(() -> template(grid, 110) != null && template(grid, 109) != null);
        assertEquals(1, lastRequest("/ttgif/post/feed/v1/swap_list").getJSONObject("body").getIntValue("grey"));
        // In grey mode the brightness button is shown.
        assertEquals(View.VISIBLE, face.btn_brightness.getVisibility());
        EditPicActivityTest.settle(() -> cell(face, 110) != null);
        cell(face, 110).performClick();
        // The editor intent carries item 110 from face, marked black and white, a non-empty face
        // file, an existing file and a greyFace extra.
        Intent edit = EditPicActivityTest.started(EditPicActivity.class);
        GifItem item = (GifItem) edit.getSerializableExtra("gifItem");
        assertEquals(110, item.id);
        assertEquals("face", item.from);
        assertTrue(item.isBlackWhite);
        assertTrue(new File(item.facePath).length() > 0);
        assertTrue(((File) edit.getSerializableExtra("file")).exists());
        assertNotNull(edit.getSerializableExtra("greyFace"));
    }

    /** A still face-swap template of one colour. */
    private static Store.Media still(String name, int colour) throws IOException {
        // Paints a 60x60 PNG in one solid colour, uploads it and registers it as a one-frame
        // template, so its (2, 2) pixel identifies it.
        BufferedImage image = new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB);
        Graphics paint = image.getGraphics();
        paint.setColor(new java.awt.Color(colour));
        paint.fillRect(0, 0, 60, 60);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        ImageIO.write(image, "png", file);
        return EditPicActivityTest.template(EditPicActivityTest.library(result(new FeedApi().uploadGif(file, "post_img")).id, name), 1, 0);
    }

    /** The colour a cell shows at its top left, 1 for a GIF, or 0 while it shows no template. */
    private static int shown(View cell) {
        Drawable shown = ((ImageView) cell.findViewById(R.id.gif_view)).getDrawable();
        // Reads pixel (2, 2), which the first test shows stays the template's colour after a face
        // is composed.
        return shown instanceof SketchBitmapDrawable ? ((SketchBitmapDrawable) shown).getBitmap().getPixel(2, 2)
                : shown instanceof SketchGifDrawableImpl ? 1 : 0;
    }

    @Test
    public void aFlingBackAndForthKeepsEachFaceInItsOwnTemplate() throws Exception {
        login(ThirdPartyLogin.LOGIN_TYPE_QQ, "j9-fling", null);
        final Map<Integer, Integer> colours = new HashMap<>();
        for (int i = 0; i < 24; i++) {
            // Gives 24 templates distinct colours keyed by id; for example, i = 1 gives rgb(10,
            // 245, 80) and i = 4 gives rgb(40, 215, 64), since 320 % 256 = 64.
            int colour = Color.rgb(10 * i, 255 - 10 * i, (80 * i) % 256);
            colours.put(still("j9-" + i, colour).id, colour);
        }
        EditPicActivityTest.picture("me.png", SKIN);
        MainActivity main = RecommendFragmentTest.diyTab();
        final ShowFaceFragment face = facePage(main);
        final GifGridAdapter grid = (GifGridAdapter) face.recyclerview.getAdapter();
        face.image_face.performClick();
        EditPicActivityTest.pick(main.getLocalActivityManager().getCurrentActivity(), 0);
        // Waits until more than the 24 seeded items are loaded and the first visible cell's face
        // is composed.
        EditPicActivityTest.settle(() -> grid.items.size() > 24 && face.recyclerview.getChildCount() > 0
                && grid.items.get(face.recyclerview.getChildAdapterPosition(face.recyclerview.getChildAt(0))).faceGif != null);
        // Passes once every visible seeded cell shows something; cells of other templates are
        // ignored.
        final Callable<Boolean> allShown = () -> {
            for (int i = 0; i < face.recyclerview.getChildCount(); i++) {
                View cell = face.recyclerview.getChildAt(i);
                if (colours.containsKey(grid.items.get(face.recyclerview.getChildAdapterPosition(cell)).id) && shown(cell) == 0) {
                    return false;
                }
            }
            return true;
        };
        // the faces of the templates a fling shows are composed only after it has come back
        TestScheduler later = new TestScheduler();
        // Sends computation-scheduler work to a TestScheduler, so the face work queued by the
        // scroll down and back runs only at triggerActions.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> later);
        try {
            // Scrolls four cell heights down and back; cells must keep showing something while
            // their face work is held.
            face.recyclerview.scrollBy(0, 4 * face.recyclerview.getChildAt(0).getHeight());
            EditPicActivityTest.settle(allShown);
            face.recyclerview.scrollBy(0, -4 * face.recyclerview.getChildAt(0).getHeight());
            EditPicActivityTest.settle(allShown);
            later.triggerActions();
            EditPicActivityTest.settle(allShown);
        } finally {
            // Restores the default scheduler even when an assertion fails, so later tests use the
            // real one.
            RxJavaPlugins.setComputationSchedulerHandler(null);
        }
        // After the held work runs, each visible seeded cell must show its own template's colour,
        // not one from a recycled neighbour.
        for (int i = 0; i < face.recyclerview.getChildCount(); i++) {
            View cell = face.recyclerview.getChildAt(i);
            GifItem item = grid.items.get(face.recyclerview.getChildAdapterPosition(cell));
            if (colours.containsKey(item.id)) {
                assertEquals(colours.get(item.id).intValue(), shown(cell));
            }
        }
        // Every composed seeded faceGif must also keep its own template's colour at (2, 2).
        for (GifItem item : grid.items) {
            if (item.faceGif != null && colours.containsKey(item.id)) {
                assertEquals(colours.get(item.id).intValue(), ImageIO.read(item.faceGif).getRGB(2, 2));
            }
        }
    }

    @Test
    public void aPictureWithoutAFaceOffersToPickAnother() throws Exception {
        File note = new File(RuntimeEnvironment.getApplication().getFilesDir(), "note.jpg");
        // A .jpg file holding plain text, added to the gallery, so no face can be found in it.
        Files.write(note.toPath(), "no face here".getBytes());
        EditPicActivityTest.Gallery.pictures.add(note);
        MainActivity main = RecommendFragmentTest.diyTab();
        final ShowFaceFragment face = facePage(main);
        face.image_face.performClick();
        EditPicActivityTest.pick(main.getLocalActivityManager().getCurrentActivity(), 0);
        EditPicActivityTest.settle(() -> face.errorDialog != null && face.errorDialog.isShowing());
        // Choosing to pick again closes the dialog and opens PictureSelectorActivity for a result,
        // with the face image left empty.
        face.errorDialog.findViewById(R.id.btn_open_picture_again).performClick();
        assertFalse(face.errorDialog.isShowing());
        assertEquals(PictureSelectorActivity.class.getName(),
                shadowOf(main.getLocalActivityManager().getCurrentActivity()).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertNull(face.image_face.getDrawable());

        // a photo the server reads but whose face the phone can't cut out ends the same way
        final android.app.Dialog noFace = face.errorDialog;
        EditPicActivityTest.tiff("me.tif");
        face.image_face.performClick();
        EditPicActivityTest.pick(main.getLocalActivityManager().getCurrentActivity(), 0);
        EditPicActivityTest.settle(() -> face.errorDialog != noFace && face.errorDialog.isShowing());
        assertNull(face.image_face.getDrawable());
    }

    @Test
    public void eachModeKeepsItsOwnGridAndPagesOnFromItsOwnOffset() throws Exception {
        login(ThirdPartyLogin.LOGIN_TYPE_QQ, "j9-modes", null);
        // more colour templates than a screen shows, so the grid scrolls to its end
        for (int i = 0; i < 15; i++) {
            // Fifteen uploaded-image templates are seeded through the helpers.
            EditPicActivityTest.template(EditPicActivityTest.library(uploadImage().id, "j9mode" + i), 1, 0);
        }
        EditPicActivityTest.picture("me.png", SKIN);
        MainActivity main = RecommendFragmentTest.diyTab();
        final ShowFaceFragment face = facePage(main);
        final GifGridAdapter grid = (GifGridAdapter) face.recyclerview.getAdapter();
        // Waits for id 107 and records the colour-mode item count, which becomes the next page's
        // offset.
        EditPicActivityTest.settle(() -> template(grid, 107) != null);
        final int colour = grid.items.size();
        face.image_face.performClick();
        EditPicActivityTest.pick(main.getLocalActivityManager().getCurrentActivity(), 0);
        EditPicActivityTest.settle(() -> face.image_face.getDrawable() != null);

        // each toggle comes with the adjust dialog; left with back, the grid still shows that mode
        face.face_white_or_true.performClick();
        ShadowDialog.getLatestDialog().onBackPressed();
        // The first toggle swaps in the grey list (110 present, 107 gone); the second restores the
        // colour list.
        EditPicActivityTest.settle(() -> template(grid, 110) != null && template(grid, 107) == null);
        face.face_white_or_true.performClick();
        ShadowDialog.getLatestDialog().onBackPressed();
        EditPicActivityTest.settle(() -> template(grid, 107) != null && template(grid, 110) == null);

        final int asked = count("/ttgif/post/feed/v1/swap_list");
        // Scrolling to the last colour item must request more with grey 0 and an offset equal to
        // the colour count, not the grey grid's.
        face.recyclerview.smoothScrollToPosition(colour - 1);
        EditPicActivityTest.settle(() -> count("/ttgif/post/feed/v1/swap_list") > asked);
        assertEquals(0, lastRequest("/ttgif/post/feed/v1/swap_list").getJSONObject("body").getIntValue("grey"));
        assertEquals(colour, lastRequest("/ttgif/post/feed/v1/swap_list").getJSONObject("body").getIntValue("offset"));
    }
}
