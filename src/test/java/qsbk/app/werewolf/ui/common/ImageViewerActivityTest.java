package qsbk.app.werewolf.ui.common;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import qsbk.app.werewolf.R;
import qsbk.app.werewolf.testing.TestImages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ImageViewerActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        TestImages.initFresco(RuntimeEnvironment.getApplication());
    }

    @Test
    public void opensWithItsLayoutAndShowsThePicture() throws Exception {
        String url = TestImages.pngUrl(folder.getRoot(), "picture.png", Color.GREEN);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageViewerActivity.class)
                .putExtra("image_url", url);
        ActivityController<ImageViewerActivity> controller = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup();
        final ImageView image = controller.get().findViewById(R.id.image);
        TestImages.waitFor(new TestImages.Condition() {
            @Override
            public boolean holds() {
                return image.getDrawable() != null;
            }
        });
        assertEquals(Color.GREEN, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(5, 5));
        assertTrue(controller.get().isOnResume);
        controller.pause();
        assertFalse(controller.get().isOnResume);
    }
}
