/*
 * Robolectric tests drive the profile screen, EditUserInfoActivity, and the nickname screen it
 * opens, EditUserNameActivity, against the stub server. The avatar test fills
 * EditPicActivityTest's Gallery provider, runs the real picture selector, feeds its result back
 * through ShadowActivity, and then checks the upload request, the stored avatar image and Account.
 * The nickname tests submit names with the header button and check toasts, finishing, request
 * counts, the server's user record and Account. tap idles the main looper after every click.
 */
package cn.galbelor.gifgif.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.galbelor.gifgif.R;
import cn.galbelor.gifgif.TestServer;
import cn.galbelor.gifgif.account.Account;
import cn.galbelor.gifgif.account.ThirdPartyLogin;
import cn.galbelor.gifgif.utils.SharedHolder;

import com.luck.picture.lib.PictureSelectorActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** J25 change avatar, J26 change nickname. */
public class EditUserInfoActivityTest extends TestServer {
    /**
     * Path of the name-edit request; counts before and after show how many edits reached the
     * server.
     */
    private static final String EDIT_USER = "/ttgif/post/feed/v1/edit_user";

    /** Taps a view bound with @OnClick, then lets the click debounce pass. */
    private static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Idles the main looper so work posted by the click runs before the test goes on.
        ShadowLooper.idleMainLooper();
    }

    private static ActivityController<EditUserInfoActivity> profile() {
        return Robolectric.buildActivity(EditUserInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditUserInfoActivity.class)).setup();
    }

    /**
     * Writes a PNG of the given size without listing it; the caller adds it to the gallery.
     */
    private static File picture(String name, int width, int height, int colour) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void aPickedPictureIsCroppedSquareAndBecomesTheAvatar() throws Exception {
        login(ThirdPartyLogin.LOGIN_TYPE_QQ, "j25-user", "{\"nickname\":\"j25 的名字\"}");
        // Clears and fills the gallery, then registers it under the MediaStore authority itself.
        // Listed newest first, the red 60x80 picture is at place 0 and the blue 90x50 one at place
        // 1.
        EditPicActivityTest.Gallery.pictures.clear();
        EditPicActivityTest.Gallery.pictures.add(picture("j25-old.png", 90, 50, Color.BLUE));
        EditPicActivityTest.Gallery.pictures.add(picture("j25-new.png", 60, 80, Color.RED));
        Robolectric.setupContentProvider(EditPicActivityTest.Gallery.class, MediaStore.AUTHORITY);
        EditUserInfoActivity screen = profile().get();
        assertEquals("个人信息", ((TextView) screen.findViewById(R.id.header_title)).getText().toString());
        assertEquals("j25 的名字", ((TextView) screen.findViewById(R.id.user_name)).getText().toString());

        // Counted before the cancelled pick, so exactly one upload must follow.
        int uploads = count("/ttgif/post/feed/v1/upload_img");
        tap(screen, R.id.user_face);
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        // A cancelled pick must leave the avatar tap working, since a second tap must start the
        // picker again.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        tap(screen, R.id.user_face);
        request = shadowOf(screen).getNextStartedActivityForResult();
        // The picker is expected under request code 188.
        assertEquals(188, request.requestCode);
        PictureSelectorActivity picker = Robolectric.buildActivity(PictureSelectorActivity.class, request.intent).setup().get();
        GridView grid = (GridView) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        // Place 1 is the blue 90x50 picture.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        shadowOf(screen).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        await(() -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(uploads + 1, count("/ttgif/post/feed/v1/upload_img"));
        assertEquals("avatar", lastRequest("/ttgif/post/feed/v1/upload_img").getJSONObject("body").getString("from"));
        Store.User user = get().store().userByToken(SharedHolder.getAccount().token);
        BufferedImage avatar = ImageIO.read(new File(get().mediaDir(), user.avatar));
        // A square crop of a 90x50 picture at the shorter side is 50x50.
        assertEquals(50, avatar.getWidth());
        assertEquals(50, avatar.getHeight());
        // getRGB returns ARGB, so & 0xff is blue and >> 16 & 0xff is red: the centre must be
        // mostly blue with little red.
        assertTrue((avatar.getRGB(25, 25) & 0xff) > 200 && (avatar.getRGB(25, 25) >> 16 & 0xff) < 50); // the blue picture
        // A freshly read Account must hold the server's URL for the new avatar.
        assertEquals(get().store().url(user.avatar), new Account().url);
    }

    /** The nickname screen as the profile's name opens it. */
    private static EditUserNameActivity rename(EditUserInfoActivity profile) {
        tap(profile, R.id.user_name);
        // The name tap must start the nickname screen, which is then built from that same intent.
        Intent intent = shadowOf(profile).getNextStartedActivity();
        assertEquals(EditUserNameActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(EditUserNameActivity.class, intent).setup().get();
    }

    @Test
    public void aNewNicknameIsSavedAndShownOnTheProfile() {
        login(ThirdPartyLogin.LOGIN_TYPE_QQ, "j26-user", "{\"nickname\":\"旧名字\"}");
        ActivityController<EditUserInfoActivity> profile = profile();
        EditUserNameActivity screen = rename(profile.get());
        EditText name = (EditText) screen.findViewById(R.id.user_name);
        assertEquals("旧名字", name.getText().toString());
        int edits = count(EDIT_USER);
        name.setText("");
        // An empty name is refused with a toast, the screen stays open, and the edit count is
        // taken beforehand.
        tap(screen, R.id.header_right);
        assertEquals("名字不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        name.setText("新名字");
        tap(screen, R.id.header_right);
        // The screen finishes once the save succeeds.
        await(screen::isFinishing);
        assertEquals("修改完成", ShadowToast.getTextOfLatestToast());
        assertEquals(edits + 1, count(EDIT_USER));
        assertEquals("新名字", get().store().userByToken(SharedHolder.getAccount().token).name);
        assertEquals("新名字", new Account().name);
        // Pausing and resuming the profile makes it show the new name.
        profile.pause().resume();
        assertEquals("新名字", ((TextView) profile.get().findViewById(R.id.user_name)).getText().toString());
    }

    @Test
    public void aNameTheServerRejectsShowsItsReasonAndOneOnlyRecasedIsSaved() {
        login(ThirdPartyLogin.LOGIN_TYPE_QQ, "j26-rejected", "{\"nickname\":\"Tom\"}");
        EditUserNameActivity screen = rename(profile().get());
        EditText name = (EditText) screen.findViewById(R.id.user_name);
        name.setText("   ");
        tap(screen, R.id.header_right);
        // A blank name gets a toast of its own, different from the empty-name one. The screen
        // stays open, and the store and Account both keep "Tom".
        await(() -> "昵称需要1-10个字".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertEquals("Tom", get().store().userByToken(SharedHolder.getAccount().token).name);
        assertEquals("Tom", SharedHolder.getAccount().name);

        int edits = count(EDIT_USER);
        // "tom" differs from "Tom" only in case; it is sent once, the screen finishes and the
        // store saves it.
        name.setText("tom");
        tap(screen, R.id.header_right);
        await(() -> screen.isFinishing());
        assertEquals(edits + 1, count(EDIT_USER));
        assertEquals("tom", get().store().userByToken(SharedHolder.getAccount().token).name);
    }
}
