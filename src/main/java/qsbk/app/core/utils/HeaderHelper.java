package qsbk.app.core.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Gets an avatar picture for an activity: from the camera (request code 0, the photo is written to
 * getCapturedUri()) or from the gallery (request code 1, the picture's Uri is the result's data).
 * The activity reads the result in its onActivityResult.
 * <p>
 * The camera always writes the same file in the app's cache, shared through the app's FileProvider,
 * so the captured Uri is the same after the activity is recreated and savedInstanceState holds
 * nothing for it.
 */
public class HeaderHelper {

    private final Activity mActivity;

    public HeaderHelper(Activity activity, Bundle savedInstanceState) {
        mActivity = activity;
    }

    public void getPicFromCapture() {
        Uri uri = getCapturedUri();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.setClipData(ClipData.newRawUri("", uri));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(intent, 0);
    }

    public void getPicFromContent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        start(intent, 1);
    }

    public Uri getCapturedUri() {
        File dir = new File(mActivity.getCacheDir(), "avatar");
        dir.mkdirs();
        return FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", new File(dir, "capture.jpg"));
    }

    private void start(Intent intent, int requestCode) {
        try {
            mActivity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            LogUtils.e("avatar", "no activity for " + intent.getAction());
        }
    }
}
