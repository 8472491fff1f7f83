/*
 * Displays a single image whose URL arrives as an intent extra. initData asks the Fresco pipeline
 * for the decoded bitmap and, when it arrives, sets it on the ImageView.
 */
package qsbk.app.werewolf.ui.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.werewolf.R;

public class ImageViewerActivity extends BaseActivity {

    /**
     * Extra key shared by launch, which writes the URL, and initData, which reads it back.
     */
    private static final String IMAGE_URL = "image_url";
    private ImageView image;
    private String imgUrl;

    public static void launch(Context context, String url) {
        Intent intent = new Intent(context, ImageViewerActivity.class);
        intent.putExtra(IMAGE_URL, url);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_viewer;
    }

    @Override
    protected void initView() {
        image = (ImageView) findViewById(R.id.image);
    }

    @Override
    protected void initData() {
        imgUrl = getIntent().getStringExtra(IMAGE_URL);
        // A missing or empty URL skips the request, so the image view stays as the layout left it.
        if (!TextUtils.isEmpty(imgUrl)) {
            ImageRequest imageRequest = ImageRequest.fromUri(imgUrl);
            // Fetches the fully decoded image; the subscriber below receives it as a Bitmap.
            DataSource<CloseableReference<CloseableImage>>
                    dataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, getApplicationContext());

            // The callbacks run on the main thread, which alone may touch the views.
            dataSource.subscribe(new BaseBitmapDataSubscriber() {
                @Override
                protected void onNewResultImpl(Bitmap bitmap) {
                    // The decoded bitmap goes straight onto the view; this class has no
                    // placeholder or retry path.
                    image.setImageBitmap(bitmap);
                }

                @Override
                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                    hideSavingDialog();
                }
            }, UiThreadImmediateExecutorService.getInstance());
        }
    }
}
