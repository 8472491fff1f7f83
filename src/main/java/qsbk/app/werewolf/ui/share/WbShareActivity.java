/*
 * Posts the Share to Sina Weibo through its SDK. onCreate registers the API, and initData reads
 * the "share", "from" and "hide" extras and prepares a 120-pixel square thumbnail. The first
 * onResume calls shareToSina, which builds a text-plus-image message. It sends the message with a
 * stored access token, or starts SSO authorization first. AuthListener saves a new token and
 * resends once. Results come back through handleWeiboResponse into onResponse, which shows a
 * toast, records success stats and leaves the screen.
 */
package qsbk.app.werewolf.ui.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.exception.WeiboException;

import java.io.File;

import qsbk.app.core.model.Share;
import qsbk.app.core.model.User;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.werewolf.R;
import qsbk.app.werewolf.utils.ImageUtils;
import qsbk.app.werewolf.utils.SuperToast;
import qsbk.app.werewolf.utils.UserManager;

public class WbShareActivity extends BaseActivity implements IWeiboHandler.Response {
    private static final String SINA_WEIBO_APP_KEY = "YOUR_SINA_WEIBO_APP_KEY";
    private static final String SINA_WEIBO_REDIRECT_URL = "http://www.share-redirect.example";
    private static final String SCOPE = "";

    protected IWeiboShareAPI mSinaWeiboShareAPI;
    private Bitmap thumbBitmap;
    protected SsoHandler mSinaSsoHandler;
    private Share mShare;
    private String mFrom;
    /**
     * One-shot flag: only the first completed authorization resends the share. Later completions
     * only store the token.
     */
    private boolean tryShareToSinaAgain = true;
    private boolean isShareSent;
    private boolean needHideNavigationBar;
    protected AuthInfo mSinaAuthInfo;

    public static void launch(Context context, Share share, String from, boolean needHideNavigationBar) {
        Intent intent = new Intent(context, WbShareActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("share", share);
        bundle.putSerializable("from", from);
        bundle.putBoolean("hide", needHideNavigationBar);
        intent.putExtras(bundle);
        context.startActivity(intent);
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).overridePendingTransition(R.anim.roll_up, R.anim.still_when_up);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSinaWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, SINA_WEIBO_APP_KEY);
        mSinaWeiboShareAPI.registerApp();
        // On re-creation, the SDK response that brought the activity back is read from its
        // starting intent.
        if (savedInstanceState != null) {
            mSinaWeiboShareAPI.handleWeiboResponse(getIntent(), this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent pointing at the latest intent, which the re-creation path in
        // onCreate reads.
        setIntent(intent);
        if (mSinaWeiboShareAPI != null)
            mSinaWeiboShareAPI.handleWeiboResponse(intent, this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wb_share;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected boolean isNeedHideStatusBar() {
        return true;
    }

    @Override
    public boolean isNeedHideNavigationBar() {
        return needHideNavigationBar;
    }

    @Override
    protected void initData() {
        mShare = (Share) getIntent().getSerializableExtra("share");
        if (mShare == null) {
            finish();
        }
        mFrom = getIntent().getStringExtra("from");
        // Defaults to true here, while ShareActivity defaults the same extra to false.
        needHideNavigationBar = getIntent().getBooleanExtra("hide", true);
        getShareBitmapFromUrl(mShare != null && !TextUtils.isEmpty(mShare.imageUrl) ? mShare.imageUrl : "");
        // The image if the pipeline had it at once, else the app icon, cropped and scaled.
        thumbBitmap = createThumbBitmap(120);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mSinaSsoHandler != null) {
            // Forwards the result so an authorization finished in another app reaches
            // AuthListener.
            mSinaSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResponse(BaseResponse baseResponse) {
        // Every response leaves through onBackPressed. On success, notifyAndStatShare has already
        // called finish.
        switch (baseResponse.errCode) {
            case WBConstants.ErrorCode.ERR_OK:
                notifyAndStatShare();
                break;
            case WBConstants.ErrorCode.ERR_CANCEL:
                SuperToast.show(getString(R.string.share_user_cancel));
                break;
            case WBConstants.ErrorCode.ERR_FAIL:
                SuperToast.show(R.string.share_fail);
                break;
            default:
                break;
        }
        onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the first resume only, not again on a return from the Weibo client or the
        // authorization screen.
        if (!isShareSent) {
            isShareSent = true;
            shareToSina();
        }
    }

    public void shareToSina() {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        TextObject textObject = new TextObject();
        textObject.text = getShareText();
        weiboMessage.textObject = textObject;
        ImageObject imageObject = new ImageObject();
        // For screen shares, imageUrl is a local file path and is decoded again as a whole. If
        // that decode fails, the square thumbnail is sent instead. Other sources always send the
        // thumbnail.
        if ("screen_share".equals(mFrom)) {
            Bitmap shareImageBitmap = ImageUtils
                    .decodeFile(new File(mShare.imageUrl));

            if (shareImageBitmap != null) {
                imageObject.setImageObject(shareImageBitmap);
            } else {
                imageObject.setImageObject(thumbBitmap);
            }
        } else {
            imageObject.setImageObject(thumbBitmap);
        }
        weiboMessage.imageObject = imageObject;
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // Current time in milliseconds serves as the transaction id for this request.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        AuthInfo authInfo = new AuthInfo(this, SINA_WEIBO_APP_KEY,
                SINA_WEIBO_REDIRECT_URL, SCOPE);
        Oauth2AccessToken accessToken = AccessTokenStore
                .readAccessToken(getApplicationContext());
        // With a valid stored token, the message is sent at once and a "click" stat is recorded.
        // Otherwise SSO authorization runs first, and AuthListener.onComplete calls shareToSina
        // again.
        if (accessToken != null && accessToken.isSessionValid()) {
            String token = accessToken.getToken();
            // 执行分享
            mSinaWeiboShareAPI.sendRequest(this, request, authInfo, token,
                    new AuthListener());
            toStatShare("click");
        } else {
            mSinaAuthInfo = new AuthInfo(this, SINA_WEIBO_APP_KEY,
                    SINA_WEIBO_REDIRECT_URL, SCOPE);
            mSinaSsoHandler = new SsoHandler(this, mSinaAuthInfo);
            mSinaSsoHandler.authorize(new AuthListener());
        }

    }

    protected void getShareBitmapFromUrl(String url) {
        // Fetches only when no thumbnail exists yet. The callback runs on the main thread, at once
        // if the image is ready, else later, so the app icon set below is used until the callback
        // overwrites it.
        if (thumbBitmap == null || thumbBitmap.isRecycled()) {
            ImageRequest request = ImageRequest.fromUri(url);
            ImagePipeline imagePipeline = Fresco
                    .getImagePipeline();
            DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline
                    .fetchDecodedImage(request, this);
            dataSource.subscribe(new BaseBitmapDataSubscriber() {

                @Override
                protected void onNewResultImpl(Bitmap bitmap) {
                    // The pipeline takes its bitmap back after this call, so a cropped copy is kept.
                    thumbBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
                    // createThumbBitmap reads the thumbBitmap field, so the copy must be assigned
                    // before it is cropped into a 120-pixel square.
                    thumbBitmap = createThumbBitmap(120);
                }

                @Override
                protected void onFailureImpl(
                        DataSource<CloseableReference<CloseableImage>> dataSource) {

                }
            }, UiThreadImmediateExecutorService.getInstance());
            // Falls back to the app icon only when the callback has not already set a bitmap.
            if (thumbBitmap == null) {
                thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);
            }
        }
    }

    /**
     * Serves both the token-based send and SSO authorization. An exception only shows a toast and
     * leaves the screen open, while a cancel also closes it.
     */
    class AuthListener implements WeiboAuthListener {
        @Override
        public void onComplete(Bundle values) {
            Oauth2AccessToken accessToken = Oauth2AccessToken
                    .parseAccessToken(values);
            // 保存 Token
            AccessTokenStore.writeAccessToken(getApplicationContext(), accessToken);
            if (tryShareToSinaAgain) {
                shareToSina();
                tryShareToSinaAgain = false;
            }
        }

        @Override
        public void onCancel() {
            SuperToast.show(R.string.share_user_cancel);
            finish();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            SuperToast.show(R.string.share_fail);
        }
    }

    /**
     * Crops the centre square and scales it to size x size without filtering. It returns null when
     * there is no usable bitmap. Example: 400x300 gives left = (400 - 300) / 2 = 50, a 300x300
     * crop from x = 50, then a 120x120 result.
     */
    private Bitmap createThumbBitmap(int size) {
        if (thumbBitmap == null || thumbBitmap.isRecycled()) {
            return null;
        }

        int thumbWidth = thumbBitmap.getWidth();
        int thumbHeight = thumbBitmap.getHeight();
        Bitmap resizeBitmap = null;
        /**
         * 从原图中间剪裁出正方形
         */
        if (thumbHeight > thumbWidth) {
            int top = (thumbHeight - thumbWidth) / 2;
            resizeBitmap = Bitmap.createBitmap(thumbBitmap, 0, top, thumbWidth, thumbWidth);
        } else {
            int left = (thumbWidth - thumbHeight) / 2;
            resizeBitmap = Bitmap.createBitmap(thumbBitmap, left, 0, thumbHeight, thumbHeight);
        }
        // 设置想要的大小
        return Bitmap.createScaledBitmap(resizeBitmap, size, size, false);
    }

    /**
     * Builds the Weibo text from the url. With caption C, wb_info W and url U, the result is
     * "C【W：U】". With no caption it is "W：U". With neither it is U, and with no Share it is empty.
     * A default wb_info is written into mShare when a caption exists without one.
     */
    protected String getShareText() {
        String info = "";
        if (mShare != null) {
            info = mShare.url;
            if (!TextUtils.isEmpty(mShare.caption)) {
                if (TextUtils.isEmpty(mShare.wb_info)) {
                    mShare.wb_info = "传送门";
                }
                info = mShare.caption + "【" + mShare.wb_info + "：" + info + "】";
            } else if (!TextUtils.isEmpty(mShare.wb_info)) {
                info = mShare.wb_info + "：" + info;
            }
        }
        return info;
    }

    private void notifyAndStatShare() {
        SuperToast.show(R.string.share_success);
        toStatShare("success");
        finish();
    }

    /**
     * Records a "share_web" event for Weibo with the given action ("click" or "success") and the
     * user's origin and origin id joined by an underscore.
     */
    private void toStatShare(String action) {
        User user = UserManager.getInstance().getUser();
        com.qiushibaike.statsdk.StatSDK.onEvent(this, "share_web", "0", "wb", action, user.getOrigin() + "_" + user.getOriginId());
    }

}
