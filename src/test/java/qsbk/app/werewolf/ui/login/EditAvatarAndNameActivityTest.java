/*
 * Robolectric tests of EditAvatarAndNameActivity opened in SETUP mode, each run as user 10001
 * against the GameServer from TestLogin. launchSetup starts the screen from a blank Activity and
 * builds the intent that launch produced. The tests then feed the picture-pick and crop results by
 * hand, or tap the QQ or WeChat layouts. They check both the server's record of the user and
 * UserManager's copy of it.
 */
package qsbk.app.werewolf.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import gameserver.GameServer;
import qsbk.app.werewolf.R;
import qsbk.app.werewolf.TestLogin;
import qsbk.app.werewolf.ui.MainActivity;
import qsbk.app.werewolf.utils.UserManager;
import qsbk.app.werewolf.wxapi.WXEntryActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditAvatarAndNameActivityTest {
    private static final long ME = 10001;
    private GameServer mServer;

    @Before
    public void setUp() {
        mServer = TestLogin.as(ME);
    }

    /**
     * launch is called on a blank Activity only to capture the intent it starts; the real screen
     * is built from that intent.
     */
    private EditAvatarAndNameActivity launchSetup() {
        Activity login = Robolectric.buildActivity(Activity.class).setup().get();
        EditAvatarAndNameActivity.launch(login, EditAvatarAndNameActivity.StartType.SETUP, "", "", true, false);
        return Robolectric.buildActivity(EditAvatarAndNameActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    /** SuperToast keeps its queue in a static field: let the toasts shown here run out. */
    @After
    public void drainToasts() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    @Test
    public void pickedPictureIsCroppedUploadedAndSavedThenTheNameGoesOnToTheMainScreen() throws Exception {
        final EditAvatarAndNameActivity activity = launchSetup();
        // Tapping the avatar opens a chooser dialog, and its album entry starts an
        // ACTION_GET_CONTENT request for a result.
        activity.findViewById(R.id.avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.album).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // An 80x60 PNG in the cache dir is returned as the picked picture, as a file Uri.
        File picked = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // the crop screen (android-crop) writes the square it cut to the output it was given
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        // The crop request carries the picked Uri as its data and names where to write through
        // EXTRA_OUTPUT.
        assertEquals(Uri.fromFile(picked), crop.getData());
        final Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            // A 60x60 PNG is written to that output before the result is delivered, so the upload
            // has a file to read.
            Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));

        // the upload key ends in .jpg (the seeded avatar is a .png)
        TestLogin.waitUntil(() -> UserManager.getInstance().getUser().avatar.endsWith(".jpg"));
        String avatar = UserManager.getInstance().getUser().avatar;
        // The key saved on the server and the one held by UserManager must match.
        assertEquals(avatar, mServer.user(ME).get("avatar").getAsString());
        // The served avatar's length equals the cropped file's, which ties the upload to the crop
        // output rather than to the 80x60 pick.
        assertEquals(new File(output.getPath()).length(), new java.net.URL(avatar).openConnection().getContentLengthLong());

        ((EditText) activity.findViewById(R.id.username)).setText("新的名字");
        // Next saves the name on the server and in UserManager, finishes this screen and starts
        // MainActivity.
        activity.findViewById(R.id.ic_login_edit_next).performClick();
        TestLogin.waitUntil(activity::isFinishing);
        assertEquals("新的名字", mServer.user(ME).get("name").getAsString());
        assertEquals("新的名字", UserManager.getInstance().getUser().name);
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bindsTheQQAccount() throws Exception {
        final EditAvatarAndNameActivity activity = launchSetup();
        activity.findViewById(R.id.qq_layout).performClick();
        TestLogin.waitUntil(() -> mServer.user(ME).has("qq"));
        assertEquals(activity.getQQToken().getOpenId(), mServer.user(ME).get("qq").getAsString());
    }

    @Test
    public void bindsTheWeChatAccountAndTakesItsName() throws Exception {
        final EditAvatarAndNameActivity activity = launchSetup();
        activity.findViewById(R.id.wechat_layout).performClick();
        // WeChat answers by starting the app's WXEntryActivity, which hands the code on
        TestLogin.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // Robolectric only records started activities, so WXEntryActivity is built here from the
        // captured intent for it to run.
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        TestLogin.waitUntil(() -> mServer.user(ME).has("wx"));
        String openid = mServer.user(ME).get("wx").getAsString();
        EditText name = activity.findViewById(R.id.username);
        // The name field becomes 微信用户 plus the last four characters of the bound openid. substring
        // needs an openid of at least four characters.
        TestLogin.waitUntil(() -> ("微信用户" + openid.substring(openid.length() - 4)).equals(name.getText().toString()));
    }
}
