/*
 * Robolectric tests drive EditPicActivity and ColorPickerActivity against the stub server that
 * TestServer provides. Static helpers build the fixtures: GIFs encoded from solid-colour frames,
 * uploaded and then relabelled in the server store as library items; face-swap templates; and
 * device photos listed through the Gallery provider registered under the MediaStore authority.
 * pick drives the real picture selector and passes its result back by reflection. settle advances
 * the main looper while polling a condition. Saved output is decoded with ImageIO and judged by
 * counting pixels near an expected colour. setUp resets the device, and tearDown undoes the
 * library labels through the shared made list.
 */
package cn.galbelor.gifgif.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import cn.galbelor.gifgif.R;
import cn.galbelor.gifgif.TestServer;
import cn.galbelor.gifgif.account.ThirdPartyLogin;
import cn.galbelor.gifgif.api.FeedApi;
import cn.galbelor.gifgif.json.GifItem;
import cn.galbelor.gifgif.ui.adapter.TypefaceAdapter;
import cn.galbelor.gifgif.utils.SharedHolder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.gifencoder.AnimatedGifEncoder;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.luck.picture.lib.PictureSelectorActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import me.xiaopan.sketch.drawable.SketchBitmapDrawable;
import me.xiaopan.sketch.drawable.SketchGifDrawableImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** J10 the editor, J11 its output, J12 the colour picker. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditPicActivityTest extends TestServer {
    /**
     * Colour of every face photo, and the colour the face area of edited frames is checked for.
     */
    static final int SKIN = Color.rgb(240, 190, 150);
    /**
     * Static, so it outlives a single test; every item library() relabels is added here, and
     * forget() clears it after each test.
     */
    private static final List<Store.Media> made = new ArrayList<>();

    /** The device's pictures as MediaStore lists them, newest first. */
    public static class Gallery extends ContentProvider {
        /**
         * Static list whose order is age: the last file added is the newest, and the provider
         * lists it first. device() clears it, and EditUserInfoActivityTest fills it directly.
         */
        static final List<File> pictures = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            // Ignores the uri, selection, arguments and sort order, and returns rows for exactly
            // the requested columns.
            MatrixCursor cursor = new MatrixCursor(columns);
            // Walks backwards so the newest picture is row 0; with older.png then newer.png added,
            // newer.png (index 1) comes first.
            for (int i = pictures.size() - 1; i >= 0; i--) {
                Object[] row = new Object[columns.length];
                for (int c = 0; c < columns.length; c++) {
                    // The DATA column gets the file path; every other column, an ID column
                    // included, gets the picture's list index, so each row's values are distinct.
                    row[c] = columns[c].equals(MediaStore.Images.Media.DATA) ? pictures.get(i).getPath() : (Object) i;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as created successfully.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String where, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String where, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws ReflectiveOperationException {
        // Runs before each test so every test starts with mounted storage and an empty gallery.
        device();
    }

    @After
    public void tearDown() {
        forget();
    }

    /** A device with its storage mounted and a gallery of pictures. */
    static void device() throws ReflectiveOperationException {
        // Without a mounted state the app would see no external storage to save into.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Gallery.pictures.clear();
        // Routes MediaStore queries made through the content resolver to Gallery.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        // Registers block counts for the storage root so free-space checks on it see room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    /** The library items a test made leave the library again, so later tests see the catalogue's. */
    static void forget() {
        // Sets each item back to the kind it was uploaded with in libraryGif.
        for (Store.Media m : made) {
            m.kind = "post_img";
        }
        // Emptied so the next test's forget() touches only its own items.
        made.clear();
    }

    /** A GIF of solid 60x60 frames, one per colour, uploaded by the logged-in user and put in the library. */
    static Store.Media libraryGif(String name, int... colours) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        AnimatedGifEncoder encoder = new AnimatedGifEncoder();
        encoder.start(out);
        // 100 ms per frame; frames follow the order of colours, and the tests expect frame i to
        // carry colours[i].
        encoder.setDelay(100);
        for (int colour : colours) {
            Bitmap frame = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
            frame.eraseColor(colour);
            encoder.addFrame(frame);
        }
        encoder.finish();
        // Written to the cache directory under the given name, so reusing a name overwrites the
        // earlier file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".gif");
        Files.write(file.toPath(), out.toByteArray());
        // Uploads as the logged-in user, so login must run first. result(...) supplies the
        // uploaded record, whose id is then relabelled as a library item.
        return library(result(new FeedApi().uploadGif(file, "post_img")).id, name);
    }

    static Store.Media library(int id, String name) {
        // Changes the server's stored record in place rather than going through an API.
        Store.Media m = get().store().media(id);
        m.kind = "library";
        m.text = name;
        // The name becomes a tag; a second GIF that adds the same tag shares it with this one.
        m.tags.add(name);
        made.add(m);
        return m;
    }

    /** A face-swap template: the same face box on each of its frames. */
    static Store.Media template(Store.Media m, int frames, int grey) {
        // Marks the item as swappable and sets one face box per frame. On a 60x60 frame the box
        // spans 15 to 45 on both axes, which is the centre half.
        m.swap = 1;
        m.grey = grey;
        m.identInfo = new JSONArray();
        for (int i = 0; i < frames; i++) {
            m.identInfo.add(JSONObject.parseObject("{left:15,top:15,width:30,height:30}"));
        }
        return m;
    }

    /** A solid-colour photo on the device, listed by the gallery. */
    static File picture(String name, int colour) throws IOException {
        // 200x240 PNG saved in the app's files directory and appended to the gallery, which makes
        // it the newest picture.
        Bitmap bitmap = Bitmap.createBitmap(200, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.pictures.add(file);
        return file;
    }

    /** A photo on the device in a format the server reads and the phone can't decode. */
    static File tiff(String name) throws IOException {
        // Builds a 200x240 TIFF filled with SKIN through ImageIO.
        BufferedImage photo = new BufferedImage(200, 240, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 240; y++) {
                photo.setRGB(x, y, SKIN);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        // ImageIO.write returns false when no writer handles the format, so this fails the test
        // instead of leaving an empty file behind.
        assertTrue(ImageIO.write(photo, "tiff", file));
        Gallery.pictures.add(file);
        return file;
    }

    /**
     * Picks the picture at a place in the picker the receiver started, and hands the picker's
     * result to the receiver's onActivityResult (as the system, or the ActivityGroup of a tab, does).
     */
    static void pick(Activity receiver, int place) throws ReflectiveOperationException {
        // Precondition: the receiver has just started the picker for a result. This takes that
        // pending request.
        ShadowActivity.IntentForResult request = shadowOf(receiver).getNextStartedActivityForResult();
        PictureSelectorActivity picker = Robolectric.buildActivity(PictureSelectorActivity.class, request.intent).setup().get();
        // Finds the grid by position: the second child of the content view's first child. This
        // depends on the picker's layout.
        GridView grid = (GridView) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        // Position, view and id are all `place`; places count from the newest picture. With older
        // then newer added, place 1 is the older one.
        grid.performItemClick(grid.getAdapter().getView(place, null, grid), place, place);
        // onActivityResult is protected on Activity, so it is made accessible and called with the
        // original request code and the picker's result code and intent.
        Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        result.setAccessible(true);
        result.invoke(receiver, request.requestCode, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Waits as await does, letting the main thread's clock run for delayed work. */
    static void settle(Callable<Boolean> condition) {
        await(() -> {
            // Each poll advances the main looper's clock by 20 ms before checking, so posted and
            // delayed work can run between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.call();
        });
    }

    /** The editor as a tap on a feed GIF opens it. */
    private static EditPicActivity open(Store.Media m) {
        GifItem item = new GifItem();
        item.id = m.id;
        // The URL the stub server serves the stored file at, with the swap flag copied from the
        // record and the source set to the feed.
        item.url = get().store().url(m.file);
        item.isChangeFace = m.swap;
        item.from = "feed";
        return open(item);
    }

    private static EditPicActivity open(GifItem item) {
        final EditPicActivity editor = start(item);
        // The editor counts as ready once the caption view is visible.
        settle(() -> editor.autofitTextView.getVisibility() == View.VISIBLE);
        return editor;
    }

    private static EditPicActivity start(GifItem item) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditPicActivity.class).putExtra("gifItem", item);
        // setup() takes the activity through create, start and resume. Nothing here waits for
        // loading, which the empty local case needs.
        return Robolectric.buildActivity(EditPicActivity.class, intent).setup().get();
    }

    /** The first frame the editor shows. */
    private static Bitmap shown(EditPicActivity editor) {
        // A GIF yields frame 0 and a bitmap drawable yields its bitmap. Anything else, including
        // no drawable yet, yields a blank 60x60 bitmap, so polling conditions can read pixels
        // before loading ends.
        Drawable drawable = editor.mGifView.getDrawable();
        return drawable instanceof SketchGifDrawableImpl ? ((SketchGifDrawableImpl) drawable).seekToFrameAndGet(0)
                : drawable instanceof SketchBitmapDrawable ? ((SketchBitmapDrawable) drawable).getBitmap()
                : Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
    }

    /** The font downloader's service, bound as the system would bind it. */
    private static void runFontDownloadService() {
        Application app = RuntimeEnvironment.getApplication();
        // Creates the service and registers its binder for that component, so a bindService call
        // from the app connects to it; this must happen before a font download.
        IBinder binder = Robolectric.setupService(FileDownloadService.SeparateProcessService.class).onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileDownloadService.SeparateProcessService.class), binder);
    }

    static List<BufferedImage> frames(File gif) throws IOException {
        List<BufferedImage> frames = new ArrayList<>();
        // getNumImages(true) scans the whole stream to count the frames, and each frame is then
        // read in order.
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(gif)) {
            reader.setInput(in);
            for (int i = 0; i < reader.getNumImages(true); i++) {
                frames.add(reader.read(i));
            }
        }
        return frames;
    }

    /** Pixels of a frame's area that are near the colour. */
    private static int near(BufferedImage frame, int colour, int x0, int y0, int x1, int y1) {
        // Counts pixels in the half-open box [x0,x1) by [y0,y1); the box 0,0,8,8 covers 64 pixels.
        int n = 0;
        for (int x = x0; x < x1; x++) {
            for (int y = y0; y < y1; y++) {
                n += close(frame.getRGB(x, y), colour) ? 1 : 0;
            }
        }
        return n;
    }

    static boolean close(int pixel, int colour) {
        // Sum of the absolute channel differences must stay below 60, and alpha is ignored. For
        // example (230,180,140) against SKIN (240,190,150) differs by 30, so it is close.
        return Math.abs(Color.red(pixel) - Color.red(colour)) + Math.abs(Color.green(pixel) - Color.green(colour))
                + Math.abs(Color.blue(pixel) - Color.blue(colour)) < 60;
    }

    /** The next screen started of the given kind. */
    static Intent started(Class<?> screen) {
        Intent intent;
        do {
            // Each call consumes an intent from the queue, so non-matching screens are skipped for
            // good. The result is null once the queue runs out.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && !intent.getComponent().getClassName().equals(screen.getName()));
        return intent;
    }

    private static JSONObject lastPingback() {
        List<JSONObject> all = get().store().pingbacks();
        // Needs at least one pingback, since get(size - 1) fails on an empty list.
        return all.get(all.size() - 1);
    }

    @Test
    public void editorShowsTheDetailDownloadsAFontAndSwitchesToASimilarGif() throws Exception {
        login(ThirdPartyLogin.LOGIN_TYPE_QQ, "j10", null);
        // Needs the QQ login above, because libraryGif uploads as the current user.
        Store.Media first = libraryGif("j10", Color.RED, Color.GREEN, Color.BLUE);
        first.text = "J10 caption";
        Store.Media similar = libraryGif("j10b", Color.YELLOW, Color.CYAN);
        // Gives the second GIF the first one's tag.
        similar.tags.add("j10");
        runFontDownloadService();
        final EditPicActivity editor = open(first);
        assertEquals("J10 caption", editor.autofitTextView.getText().toString());
        // The detail request must carry the opened GIF's id.
        assertEquals(first.id, lastRequest("/ttgif/post/feed/v1/detail").getJSONObject("body").getIntValue("img_id"));

        editor.editText.setText("Hi there");
        assertEquals("Hi there", editor.autofitTextView.getText().toString());
        // Tapping font 1 opens a confirmation dialog; its positive button starts the download.
        editor.recycler_typeface.findViewHolderForAdapterPosition(1).itemView.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        final TypefaceAdapter fonts = (TypefaceAdapter) editor.recycler_typeface.getAdapter();
        // The selection moves to 1 only after the download ends.
        settle(() -> fonts.selectedIndex == 1);
        // The font at adapter position 1 is requested with id 2.
        assertEquals(2, lastRequest("/ttgif/post/feed/v1/font").getJSONObject("body").getIntValue("id"));
        // The downloaded font matches the served file byte for byte in length.
        assertEquals(new File(get().mediaDir(), "mengti.ttf").length(),
                new File(SharedHolder.getStorageHelper().getFontDir() + "mengti.ttf").length());
        assertEquals(fonts.typefaces[1], editor.autofitTextView.getTypeface());

        editor.findViewById(R.id.btn_typeface_edit).performClick();
        settle(() -> editor.recyclerview.findViewHolderForAdapterPosition(1) != null);
        // the detail reply's page was the last one: the end of the grid asks for nothing again
        int similarCount = editor.recyclerview.getAdapter().getItemCount(), asked = count("/ttgif/post/feed/v1/rec_list");
        editor.recyclerview.smoothScrollToPosition(similarCount - 1);
        settle(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(asked, count("/ttgif/post/feed/v1/rec_list"));
        assertEquals(similarCount, editor.recyclerview.getAdapter().getItemCount());
        // Scrolls back so the holder at position 1 is bound before it is clicked.
        editor.recyclerview.scrollToPosition(0);
        settle(() -> editor.recyclerview.findViewHolderForAdapterPosition(1) != null);
        editor.recyclerview.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The switch shows as a drawable with two frames, the second GIF's yellow and cyan.
        settle(() -> editor.mGifView.getDrawable() instanceof SketchGifDrawableImpl
                && ((SketchGifDrawableImpl) editor.mGifView.getDrawable()).getNumberOfFrames() == 2);
        // The typed caption survives switching GIFs.
        assertEquals("Hi there", editor.autofitTextView.getText().toString());
    }

    @Test
    public void editedFramesBecomeAGifThatIsCollectedSharedAndSaved() throws Exception {
        login(ThirdPartyLogin.LOGIN_TYPE_QQ, "j11", null);
        int[] colours = {Color.RED, Color.GREEN, Color.BLUE};
        // Three frames, matching the three colours, with grey 0.
        Store.Media source = template(libraryGif("j11", colours), 3, 0);
        // The only picture on the device, so it sits at place 0.
        picture("me.png", SKIN);
        final EditPicActivity editor = open(source);

        editor.findViewById(R.id.btn_face).performClick();
        pick(editor, 0);
        // (30,25) lies inside the 15..45 face box, so a skin pixel there shows the face was put
        // in.
        settle(() -> close(shown(editor).getPixel(30, 25), SKIN));
        editor.editText.setText("WOW");
        // Picks caption colour 2, which the frames below are checked for.
        editor.recycler_color.findViewHolderForAdapterPosition(2).itemView.performClick();
        editor.findViewById(R.id.header_collect).performClick();
        settle(() -> !SharedHolder.getCollectionStore().getCollectGifs().isEmpty());
        assertEquals("已保存至收藏—自制", ShadowToast.getTextOfLatestToast());

        GifItem made = SharedHolder.getCollectionStore().getCollectGifs().get(0);
        File gif = new File(made.url.substring("file://".length()));
        List<BufferedImage> frames = frames(gif);
        assertEquals(3, frames.size());
        for (int i = 0; i < 3; i++) {
            // The 8x8 top-left corner lies outside the face box, so all 64 of its pixels keep that
            // frame's own colour.
            assertEquals(64, near(frames.get(i), colours[i], 0, 0, 8, 8));
            // The area 20..40 by 15..35 holds 400 pixels inside the face box; more than 100 must
            // be skin.
            assertTrue("face in frame " + i, near(frames.get(i), SKIN, 20, 15, 40, 35) > 100);
            // The caption is expected in the bottom band, rows 40 to 60.
            assertTrue("caption in frame " + i, near(frames.get(i), 0xFFF44336, 0, 40, 60, 60) > 10);
        }
        assertEquals("WOW", made.text);
        assertEquals(source.id, made.relateId);
        assertTrue(new File(made.facePath).length() > 0);
        // Pingback type 0 follows the collect, carrying the source id, the caption and the swap
        // flag.
        settle(() -> lastPingback().getIntValue("type") == 0);
        JSONObject collect = lastPingback();
        assertEquals(source.id, collect.getIntValue("id"));
        assertEquals("WOW", collect.getString("text"));
        assertEquals(1, collect.getIntValue("swap"));

        editor.findViewById(R.id.header_share_qq).performClick();
        // Under Robolectric neither QQ nor WeChat is installed, so each share shows its
        // not-installed toast; the QQ tap still sends pingback type 2.
        assertEquals(editor.getString(R.string.qq_no_install), ShadowToast.getTextOfLatestToast());
        settle(() -> lastPingback().getIntValue("type") == 2);
        editor.findViewById(R.id.header_share_weixin).performClick();
        settle(() -> editor.getString(R.string.weixin_no_install).equals(ShadowToast.getTextOfLatestToast()));

        editor.findViewById(R.id.header_download).performClick();
        // Saving sends pingback type 3.
        settle(() -> lastPingback().getIntValue("type") == 3);
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast());
        File[] saved = new File(SharedHolder.getStorageHelper().getDownloadPath()).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".gif"));
        // The saved file is byte-identical to the collected GIF.
        assertArrayEquals(Files.readAllBytes(gif.toPath()), Files.readAllBytes(saved[0].toPath()));
    }

    @Test
    public void aGifThatCannotBeWrittenIsReportedAndNotCollected() throws Exception {
        login(ThirdPartyLogin.LOGIN_TYPE_QQ, "j11gone", null);
        final EditPicActivity editor = open(libraryGif("j11gone", Color.RED, Color.GREEN));
        // the app's picture folder is cleared while the editor is open
        File folder = new File(SharedHolder.getStorageHelper().getSaveDirectory());
        // File.delete removes only an empty directory, so the files go first and the assert
        // confirms the folder is gone.
        for (File f : folder.listFiles()) {
            f.delete();
        }
        assertTrue(folder.delete());
        editor.editText.setText("GONE");
        editor.findViewById(R.id.header_collect).performClick();
        // Waits for the failure toast; the collection must stay empty.
        settle(() -> "表情制作失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(SharedHolder.getCollectionStore().getCollectGifs().isEmpty());
    }

    @Test
    public void localPicturesAreListedNewestFirstAndTheCaptionedPickIsSaved() throws Exception {
        // With no pictures there is nothing to save, so start() is used without waiting for the
        // caption. Saving gives the failure toast and writes nothing.
        EditPicActivity empty = start(local());
        empty.findViewById(R.id.header_download).performClick();
        settle(() -> "表情制作失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, new File(SharedHolder.getStorageHelper().getDownloadPath()).listFiles().length);

        picture("older.png", Color.RED);
        picture("newer.png", Color.BLUE);
        final EditPicActivity editor = open(local());
        assertEquals(2, editor.recyclerview.getAdapter().getItemCount());
        // Two pictures are listed, and the newest, blue, is shown first.
        assertEquals(Color.BLUE, shown(editor).getPixel(1, 1));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.btn_open_picture).getVisibility());
        editor.findViewById(R.id.btn_open_picture).performClick();
        // Place 1 is the older, red picture.
        pick(editor, 1);
        settle(() -> shown(editor).getPixel(1, 1) == Color.RED);
        editor.editText.setText("LOCAL");
        editor.findViewById(R.id.header_download).performClick();
        settle(() -> "已保存到相册".equals(ShadowToast.getTextOfLatestToast()));
        File[] saved = new File(SharedHolder.getStorageHelper().getDownloadPath()).listFiles();
        BufferedImage picture = ImageIO.read(saved[0]);
        // The saved still keeps the photo's 200-pixel width and its red colour.
        assertEquals(200, picture.getWidth());
        assertEquals(Color.RED, picture.getRGB(1, 1));
        // The caption is checked for in the lower half, rows 120 to 240, as more than 10 black
        // pixels.
        assertTrue(near(picture, Color.BLACK, 0, 120, 200, 240) > 10);
    }

    private static GifItem local() {
        GifItem item = new GifItem();
        item.isLocalFile = true;
        return item;
    }

    @Test
    public void colourPickedFromTheFrameBecomesTheCaptionBackground() throws Exception {
        login(ThirdPartyLogin.LOGIN_TYPE_QQ, "j12", null);
        EditPicActivity editor = open(libraryGif("j12", Color.rgb(255, 140, 0), Color.MAGENTA));
        editor.findViewById(R.id.btn_image_color_enter).performClick();
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        // The editor must start the picker with its colour-pick request code.
        assertEquals(EditPicActivity.REQUEST_COLOR_PICK, request.requestCode);
        final ColorPickerActivity picker = Robolectric.buildActivity(ColorPickerActivity.class, request.intent).setup().get();
        // The picker shows the caption, which is the name library() stored as the item's text.
        assertEquals("j12", picker.textView.getText().toString());
        // Waits until the picker's background is shown and its image has a height, so drag
        // positions mean something.
        settle(() -> picker.gif_view_bg.getVisibility() == View.VISIBLE && picker.imageView.getHeight() > 0);

        View drag = picker.dragView;
        long now = android.os.SystemClock.uptimeMillis();
        // Drags the picker from y 10 to y 280, 270 pixels down. After the layout pass the button's
        // top is 270.
        drag.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        drag.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 110, 280, 0));
        drag.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 110, 280, 0));
        // Dropped over the caption, the picker stays put through a layout pass and can be dragged off again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertEquals(270, picker.button_color.getTop());
        // A second drag from y 290 to y 100 moves it up 190, so its top becomes 270 - 190 = 80.
        drag.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_DOWN, 120, 290, 0));
        drag.dispatchTouchEvent(MotionEvent.obtain(now, now + 250, MotionEvent.ACTION_MOVE, 20, 100, 0));
        drag.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, 20, 100, 0));
        assertEquals(80, picker.button_color.getTop());
        picker.findViewById(R.id.btn_complete).performClick();
        int colour = shadowOf(picker).getResultIntent().getIntExtra("color", 0);
        // The picked colour equals pixel (1,1) of the editor's first frame, the orange one.
        assertEquals(shown(editor).getPixel(1, 1), colour);

        // Hands the picker's result to the editor. The caption background then takes the colour,
        // and the image-colour button is selected in place of no-colour.
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(colour, editor.autofitTextView.getBackgroudColor());
        assertTrue(editor.btnImageColor.isSelected());
        assertFalse(editor.btnNoColor.isSelected());
    }

    @Test
    public void aCaptionMovedAfterASaveIsDrawnAnewWhereItStands() throws Exception {
        login(ThirdPartyLogin.LOGIN_TYPE_QQ, "j11-move", null);
        final EditPicActivity editor = open(libraryGif("j11move", Color.BLUE, Color.GREEN));
        editor.editText.setText("UP");
        editor.recycler_color.findViewHolderForAdapterPosition(2).itemView.performClick();
        editor.findViewById(R.id.header_collect).performClick();
        // The first save is made with the caption at its starting place.
        settle(() -> SharedHolder.getCollectionStore().getCollectGifs().size() == 1);

        View caption = editor.autofitTextView;
        long now = android.os.SystemClock.uptimeMillis();
        // Drags the caption from y 300 to y 0, 300 pixels up.
        caption.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 300, 0));
        caption.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, 0, 0));
        caption.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, 0, 0));
        editor.findViewById(R.id.header_collect).performClick();
        settle(() -> SharedHolder.getCollectionStore().getCollectGifs().size() == 2);
        // The newest collected GIF is at index 0.
        GifItem moved = SharedHolder.getCollectionStore().getCollectGifs().get(0);
        GifItem first = SharedHolder.getCollectionStore().getCollectGifs().get(1);
        BufferedImage before = frames(new File(first.url.substring("file://".length()))).get(0);
        BufferedImage after = frames(new File(moved.url.substring("file://".length()))).get(0);
        // The top band, 60x20, holds no caption colour in the first save but more than 10 such
        // pixels in the second, so the second save draws the caption where it now stands.
        assertEquals(0, near(before, 0xFFF44336, 0, 0, 60, 20));
        assertTrue(near(after, 0xFFF44336, 0, 0, 60, 20) > 10);
    }

    @Test
    public void aPhotoWhoseFaceCannotBeCutOutEndsTheProgressWithTheFaceDialog() throws Exception {
        login(ThirdPartyLogin.LOGIN_TYPE_QQ, "j10-tiff", null);
        Store.Media source = template(libraryGif("j10tiff", Color.RED), 1, 0);
        // The only picture on the device, at place 0.
        tiff("me.tif");
        final EditPicActivity editor = open(source);
        editor.findViewById(R.id.btn_face).performClick();
        pick(editor, 0);
        // Waits for the face error dialog to show.
        settle(() -> editor.faceErrorDialog != null && editor.faceErrorDialog.isShowing());
        // No progress dialog may be left showing once the error dialog is up.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof android.app.ProgressDialog && dialog.isShowing());
        }
    }
}
