/*
 * Turns the current share into a request for WeChat's or Tencent's share API and reports what came
 * back. A subclass sets mShare and mFrom, may call getShareBitmapFromUrl early so a real thumbnail
 * is ready, then calls one of the shareTo methods. WeChat results come back through the registered
 * broadcast receiver, while QQ and Qzone results come back through onActivityResult into
 * mQQShareListener. Both paths end in onShareResult, which closes the screen. Each shareTo method
 * also logs the channel with toSetShareType once the request is handed off, whatever its outcome.
 */
package qsbk.app.werewolf.ui.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.model.Share;
import qsbk.app.core.model.ShareItem;
import qsbk.app.core.model.User;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.werewolf.R;
import qsbk.app.werewolf.utils.SuperToast;
import qsbk.app.werewolf.utils.UserManager;

/**
 * Sends mShare to WeChat (friend or Moments), QQ or Qzone. A "screen_share" sends the picture at
 * mShare.imageUrl (a local file); the others send the link with its caption and a thumbnail of the
 * share picture. The result (WeChat's comes back as the "werewolf_share" broadcast) is shown as a
 * toast and closes the screen.
 */
public abstract class BaseShareActivity extends BaseActivity {
    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    /**
     * Edge in pixels of the square thumbnail; a loaded picture is scaled to 120 by 120 without
     * keeping its aspect ratio.
     */
    private static final int THUMB_SIZE = 120;

    protected Share mShare;
    protected String mFrom;
    protected List<ShareItem> mShareItems;

    /**
     * Set either by the asynchronous load in getShareBitmapFromUrl or by the app-icon fallback in
     * getThumbBitmap; a load that finishes later replaces the fallback.
     */
    private Bitmap mThumbBitmap;
    private IWXAPI mWechat;
    private Tencent mTencent;

    private final BroadcastReceiver mShareResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onShareResult(intent.getStringExtra("share_result"));
        }
    };

    private final IUiListener mQQShareListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            onShareResult("success");
        }

        @Override
        public void onError(UiError error) {
            onShareResult(null);
        }

        @Override
        public void onCancel() {
            onShareResult("cancel");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy so the two calls pair over the activity's
        // life; WeChat's result would otherwise never reach onShareResult.
        registerReceiver(mShareResultReceiver, new IntentFilter("werewolf_share"));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mShareResultReceiver);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, QQ and Qzone results would never reach mQQShareListener, and
        // the screen would stay open after sharing.
        Tencent.onActivityResultData(requestCode, resultCode, data, mQQShareListener);
    }

    /**
     * "success", "cancel", or anything else for a failure.
     */
    private void onShareResult(String result) {
        if ("success".equals(result)) {
            SuperToast.show(R.string.share_success);
        } else if ("cancel".equals(result)) {
            SuperToast.show(R.string.share_user_cancel);
        } else {
            SuperToast.show(R.string.share_fail);
        }
        // Every outcome closes the screen, including a failure reported with a null result by the
        // QQ listener.
        finish();
    }

    protected String getSharePicUrl() {
        return mShare != null ? mShare.imageUrl : null;
    }

    /**
     * Loads the thumbnail sent with a link; a local path is read as a file.
     */
    protected void getShareBitmapFromUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // A value starting with "/" is a local path and becomes a file URI; anything else, such as
        // an http address, is parsed as it stands.
        ImageRequest request = ImageRequest.fromUri(url.startsWith("/") ? Uri.fromFile(new File(url)) : Uri.parse(url));
        DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(request, this);
        // Callbacks run on whichever thread delivers the result, because of CallerThreadExecutor;
        // a failed load leaves mThumbBitmap unchanged, so the app icon is used instead.
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                mThumbBitmap = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
            }
        }, CallerThreadExecutor.getInstance());
    }

    private Bitmap getThumbBitmap() {
        // The thumbnail may be requested before the load finishes or after it fails, so the app
        // icon is decoded once and kept in the field.
        if (mThumbBitmap == null) {
            mThumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);
        }
        return mThumbBitmap;
    }

    private boolean isImageShare() {
        return "screen_share".equals(mFrom);
    }

    protected void shareToWechat() {
        sendToWechat(SendMessageToWX.Req.WXSceneSession);
        toSetShareType("wx");
    }

    protected void shareToWechatTimeline() {
        sendToWechat(SendMessageToWX.Req.WXSceneTimeline);
        toSetShareType("wx_timeline");
    }

    private void sendToWechat(int scene) {
        // The API object is created and registered with the app id only on the first share, then
        // reused.
        if (mWechat == null) {
            mWechat = WXAPIFactory.createWXAPI(this, WECHAT_APP_ID);
            mWechat.registerApp(WECHAT_APP_ID);
        }
        if (!mWechat.isWXAppInstalled()) {
            SuperToast.show(R.string.login_wechat_not_installed);
            return;
        }
        WXMediaMessage message;
        // An image share must have mShare.imageUrl set to a local file path; every branch
        // dereferences mShare, so it must be set before any share call.
        if (isImageShare()) {
            WXImageObject image = new WXImageObject();
            image.imagePath = mShare.imageUrl;
            message = new WXMediaMessage(image);
        } else {
            message = new WXMediaMessage(new WXWebpageObject(mShare.url));
            message.title = mShare.caption;
            message.description = mShare.caption;
        }
        message.setThumbImage(getThumbBitmap());
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as a per-request transaction tag.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        req.scene = scene;
        mWechat.sendReq(req);
    }

    private Tencent getTencent() {
        if (mTencent == null) {
            mTencent = Tencent.createInstance(QQ_APP_ID, getApplicationContext());
        }
        return mTencent;
    }

    protected void shareToQQ() {
        Bundle params = new Bundle();
        if (isImageShare()) {
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, mShare.imageUrl);
        } else {
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
            params.putString(QQShare.SHARE_TO_QQ_TITLE, mShare.caption);
            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, mShare.url);
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, mShare.imageUrl);
        }
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, getString(R.string.app_name));
        getTencent().shareToQQ(this, params, mQQShareListener);
        toSetShareType("qq");
    }

    protected void shareToQzone() {
        Bundle params = new Bundle();
        // Qzone is always sent as image and text, even for a screen share, and it gets an empty
        // image list when there is no picture.
        params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
        params.putString(QzoneShare.SHARE_TO_QQ_TITLE, mShare.caption);
        params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, mShare.url);
        ArrayList<String> images = new ArrayList<>();
        if (!TextUtils.isEmpty(mShare.imageUrl)) {
            images.add(mShare.imageUrl);
        }
        params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, images);
        getTencent().shareToQzone(this, params, mQQShareListener);
        toSetShareType("qzone");
    }

    /**
     * "copy" gives the link alone; other channels the caption followed by the link.
     */
    protected String getShareText(String channel) {
        if (mShare == null) {
            return "";
        }
        if ("copy".equals(channel) || TextUtils.isEmpty(mShare.caption)) {
            return mShare.url;
        }
        // For example, caption "Join" and url "u" give "Join u"; with an empty caption, or for
        // "copy", the result is just "u".
        return mShare.caption + " " + mShare.url;
    }

    /**
     * Counts a share through the given channel, tagged like the Weibo share's event.
     */
    protected void toSetShareType(String channel) {
        User user = UserManager.getInstance().getUser();
        // The last field joins the user's origin and origin id, so origin "qq" with id 42 gives
        // "qq_42"; a logged-in user is required.
        com.qiushibaike.statsdk.StatSDK.onEvent(this, "share_web", "0", channel, "click", user.getOrigin() + "_" + user.getOriginId());
    }
}
