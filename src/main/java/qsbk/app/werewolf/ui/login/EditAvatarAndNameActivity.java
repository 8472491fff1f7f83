/*
 * Lets the user set a display name and avatar, optionally filling both from a WeChat, QQ or Weibo
 * profile and binding that account to the server. A local avatar goes from camera or gallery
 * (onActivityResult) through a square crop into obtainUploadToken, which fetches an upload token
 * and hands the file to RemoteUploader; remote profile images are fetched through Fresco and
 * uploaded from the image cache the same way. The WeChat path needs getWechatToken, then the
 * state-checked broadcast, then getWXToken, then requestBind(1). The name is saved by
 * commitAndFinish, and finish opens MainActivity when the launch was a first sign-up.
 */
package qsbk.app.werewolf.ui.login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.gson.reflect.TypeToken;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.core.net.NetRequest;
import qsbk.app.core.model.User;
import qsbk.app.core.utils.DeviceUtils;
import qsbk.app.core.utils.KeyboardUtils;
import qsbk.app.core.utils.HeaderHelper;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.werewolf.R;
import qsbk.app.werewolf.model.WUser;
import qsbk.app.werewolf.ui.MainActivity;
import qsbk.app.werewolf.utils.UserManager;
import qsbk.app.werewolf.utils.FontUtils;
import qsbk.app.werewolf.utils.ImageManager;
import qsbk.app.werewolf.utils.ApiPaths;
import qsbk.app.werewolf.utils.ApiCallback;
import qsbk.app.werewolf.widget.AvatarEditBottomSheet;

/**
 * 编辑用户头像和用户名界面
 */
public class EditAvatarAndNameActivity extends BaseBindActivity implements View.OnClickListener{
    /**
     * Holds the WeChat, QQ and Weibo rows; initData hides it unless this is a first SETUP launch.
     */
    private View mThirdTypeLayout;
    private TextView mUsernameTv;
    private Button mNextTv;
    private View mWechatLayout;
    private View mQQLayout;
    private View mWeiboLayout;
    private ImageView mAvatarIv;

    /**上传头像所需数据**/
    private AvatarEditBottomSheet mUserPicSelectDialog;
    /**
     * Created in onCreate with the saved state and shared with AvatarEditBottomSheet, so the Uri
     * of a camera capture can be read back under request code 0.
     */
    protected HeaderHelper headerHelper;

    /**
     * Intent extra keys written by launch and read back in initData.
     */
    public static final String START_TYPE ="start_type";
    public static final String AVATAR_URL ="avatar_url";
    public static final String USERNAME ="username";
    public static final String FIRST_SIGN ="first";
    public static final String CAN_UP ="up";
    
    /**
     * 启动的类型
     */
    public enum StartType {
        /**
         * The int value is what travels in the intent; initStartType turns it back into the enum.
         */
        SETUP(0),BIND(1),EDIT(2);
        
        int value;
        
        StartType(int value){
            this.value = value;
        }
        
        public int getValue() {
            return value;
        }
    }
    /**
     * The enum is stored by its int value; isFirst makes finish open MainActivity, and up shows
     * iv_up and calls setUp.
     */
    public static void launch(Context context, StartType startType, String username, String avatar, boolean isFirst, boolean up){
        Intent intent = new Intent(context, EditAvatarAndNameActivity.class);
        intent.putExtra(START_TYPE, startType.getValue());
        intent.putExtra(AVATAR_URL, avatar);
        intent.putExtra(USERNAME,username);
        intent.putExtra(FIRST_SIGN,isFirst);
        intent.putExtra(CAN_UP,up);
        context.startActivity(intent);
    }
   
    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_avatar_and_name;
    }
    
    /**
     * Local file last chosen for upload; obtainUploadToken falls back to it when it is given an
     * empty path.
     */
    private String mSettedAvatarLocalPath = null;
    /**
     * Remote avatar currently shown; refreshFromServer and the third-party image fetch overwrite
     * it.
     */
    private String mAvatarUrl;
    /**
     * Name passed in at launch; commitAndFinish compares the edited text with it to skip an
     * unchanged save.
     */
    private String mUsername;
    private StartType startType;
    private boolean isFirst = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the activity's whole life and unregistered in onDestroy, so the WeChat
        // auth broadcast is still received while WeChat covers this screen.
        registerReceiver(mWechatTokenReceiver,new IntentFilter(WX_STATE));
        headerHelper = new HeaderHelper(this, savedInstanceState);
    }
    @Override
    protected void initView() {
        mNextTv = (Button) findViewById(R.id.ic_login_edit_next);
        mAvatarIv = (ImageView) findViewById(R.id.avatar);
        mUsernameTv = (TextView) findViewById(R.id.username);
        mThirdTypeLayout = findViewById(R.id.third_type_layout);
        mWechatLayout = findViewById(R.id.wechat_layout);
        mQQLayout = findViewById(R.id.qq_layout);
        mWeiboLayout = findViewById(R.id.weibo_layout);
        mNextTv.setTypeface(FontUtils.getMFTongXinFont());
        ((TextView)findViewById(R.id.edit_title)).setTypeface(FontUtils.getMFTongXinFont());
        ((TextView)findViewById(R.id.third_type_tip)).setTypeface(FontUtils.getMFTongXinFont());
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // A missing extra defaults to SETUP (0); initStartType maps any unknown value to EDIT.
        initStartType(intent.getIntExtra(START_TYPE,StartType.SETUP.getValue()));
        mAvatarUrl = intent.getStringExtra(AVATAR_URL);
        mUsername = intent.getStringExtra(USERNAME);

        if(intent.getBooleanExtra(CAN_UP, false)){
            findViewById(R.id.iv_up).setVisibility(View.VISIBLE);
            setUp();
        }
        // The placeholder is set first, so it stays visible when there is no URL or while the
        // remote avatar loads.
        mAvatarIv.setImageResource(R.drawable.ic_login_edit_avatar);
        if(!TextUtils.isEmpty(mAvatarUrl)) {
            // The cast needs the layout's avatar view to be a SimpleDraweeView, or a
            // ClassCastException is thrown.
            ImageManager.getInstance().loadAvatar((SimpleDraweeView) mAvatarIv, mAvatarUrl, ImageManager.getInstance().getEditAvatarOverlayDrawable());
        }
        if(!TextUtils.isEmpty(mUsername)){
            mUsernameTv.setText(mUsername);
            Editable editable = mUsernameTv.getEditableText();
            // Moves the cursor after the last character of the prefilled name.
            Selection.setSelection(editable,editable.length());
        }
        mUsernameTv.clearFocus();
        mNextTv.setOnClickListener(this);
        mAvatarIv.setOnClickListener(this);
        isFirst = intent.getBooleanExtra(FIRST_SIGN,false);
        // The third-party rows get click handlers only on a first SETUP launch; in every other
        // case the whole block is hidden.
        if (isFirst && startType == StartType.SETUP){
            mWechatLayout.setOnClickListener(this);
            mQQLayout.setOnClickListener(this);
            mWeiboLayout.setOnClickListener(this);
        }else{
            mThirdTypeLayout.setVisibility(View.GONE);
        }
        mUsernameTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only warns and does not shorten the text. For example, typing an 11th character
                // shows the toast, and so does every further edit while the text stays over 10.
                if (mUsernameTv.getText().toString().length() > 10){
                    qsbk.app.werewolf.utils.SuperToast.show("用户名太长了，最多10位");
                }
            }
        });
        // Only a logged-in user is refreshed, using the id of the cached user.
        if (UserManager.getInstance().isLogin()){
            refreshFromServer(UserManager.getInstance().getUser().id);
        }
    }

    @Override
    public void finish() {
        // Runs on every call to finish, including both exits of commitAndFinish, so a first
        // sign-up always lands on MainActivity.
        if (isFirst){
            MainActivity.launch(this);
        }
        super.finish();
    }

    private void initStartType(int startType) {
        // Maps 0, 1 and 2 to SETUP, BIND and EDIT; any other number becomes EDIT.
        switch(startType) {
        case 0:
            this.startType = StartType.SETUP;
            break;
        case 1:
            this.startType = StartType.BIND;
            break;
        case 2:
            this.startType = StartType.EDIT;
            break;
        default:
            this.startType = StartType.EDIT;
        }
    }
    
    
    @Override
    protected void onStop() {
        super.onStop();
        // Hides the progress dialog whenever the activity stops, for example when WeChat, the
        // camera or the cropper comes to the front.
        hideSavingDialog();
    }

    @Override
    public void onDestroy() {
    	unregisterReceiver(mWechatTokenReceiver);
        // Detaches and drops the WeChat API object made by getWechatToken, if one was made.
        if(mWechat != null){
            mWechat.detach();
            mWechat = null;
        }
    	super.onDestroy();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled, so a cancelled capture, pick or crop does nothing.
        if (resultCode == Activity.RESULT_OK){
            super.onActivityResult(requestCode, resultCode, data);
            switch (requestCode) {
                case 0:
                    // Camera capture returns no data, so the photo is read from the Uri that
                    // headerHelper kept.
                    beginCrop(headerHelper.getCapturedUri());
                    break;

                case 1:
                    // Gallery pick: the image Uri comes in the result intent; without one a toast
                    // is shown.
                    if(data != null && data.getData() != null){
                        Uri uri = data.getData();
                        beginCrop(uri);
                    }else{
                        qsbk.app.werewolf.utils.SuperToast.show("选择的图片为空");
                    }
                    break;
                case com.soundcloud.android.crop.Crop.REQUEST_CROP:
                    // The output Uri is the cache file named in beginCrop.
                    String path = com.soundcloud.android.crop.Crop.getOutput(data).getPath();
                    if(!TextUtils.isEmpty(path)) {
                        mSettedAvatarLocalPath = path;
                        // Unlike the third-party path, this upload shows the loading dialog.
                        submitAvatar(mSettedAvatarLocalPath);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avatar:
                toSelectPic();
                break;
            case R.id.ic_login_edit_next:
                commitAndFinish();
                break;
            case R.id.wechat_layout:
                // The dialog is closed by each failure branch, by onGetInfoSuccess, or by onStop.
                showSavingDialog("准备获取");
                getWechatToken();
                break;
            case R.id.qq_layout:
                showSavingDialog("准备获取");
                toBindQQ();
                break;
            case R.id.weibo_layout:
                showSavingDialog("准备获取");
                toBindSina();
                break;
            default:
                break;
        }
    }

    /**
     * Checks the trimmed name in order. Empty does nothing, one character shows a toast, and a
     * name equal to the launch name closes the screen without a request. For example, " ab " trims
     * to "ab" and is sent if it differs from mUsername.
     */
    private void commitAndFinish() {
        final String name = mUsernameTv.getText().toString().trim();
        if(TextUtils.isEmpty(name)){
            return;
        }
        if (name.length() < 2){
            qsbk.app.werewolf.utils.SuperToast.show("用户名太短了，最少2位");
            return;
        }
        if (TextUtils.equals(name,mUsername)){
            finish();
            return;
        }
        // Only onSuccess is overridden here, so after a failed save the screen stays open.
        NetRequest.getInstance().post(ApiPaths.MODIFY_USER_INFO, new ApiCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("name",name);
                // The intro is always sent as an empty string with the name.
                params.put("intro","");
                return params;
            }

            @Override
            public void onSuccess(qsbk.app.core.a.b.NetResponse response) {
                // The cached user gets the new name before finishing, so it matches what the
                // server accepted.
                User user = UserManager.getInstance().getUser();
                user.name = name;
                UserManager.getInstance().setUser(user);
                finish();
            }
        });
    }

    @Override
    protected void requestBind(int platform) {
        switch (platform){
            case 1:
                getWechatUserInfo();
                bindThird(platform, token, "wx", expires,openid);
                break;
            case 2:
                // Puts the inherited Weibo nickname into the name field before the avatar lookup;
                // the null image also hides the dialog.
                onGetInfoSuccess(nickname,null);
                bindThird(platform, token, "wb", expires,openid);
                getWeiboInfo();
                break;
            case 3:
                getQQInfo();
                bindThird(platform, token, "qq", expires,openid);
                break;
        }
    }

    private void toSelectPic() {
        // The guard stops a dialog from being shown on a finishing activity.
        if (getActivity() == null || getActivity().isFinishing()) return;
        KeyboardUtils.hideSoftInput(getActivity());
        mUsernameTv.clearFocus();

        // A new sheet is built on each tap and shares headerHelper, so a capture uses the Uri read
        // back under request code 0.
        mUserPicSelectDialog = new AvatarEditBottomSheet(this, headerHelper);
        mUserPicSelectDialog.setCanceledOnTouchOutside(true);
        mUserPicSelectDialog.show();

    }
    
    private void getQQInfo() {
        // Queries the QQ profile with the inherited QQ token.
        UserInfo info = new UserInfo(this,getQQToken());
        info.getUserInfo(new IUiListener() {
            @Override
            public void onComplete(Object o) {
                Log.e("test",o.toString());
                try {
                    JSONObject response = (JSONObject)o;
                    int ret = response.optInt("ret");
                    // A ret of 0 means success; any other value, or a failed cast or parse, falls
                    // through to onError(null).
                    if (ret == 0){
                        showSavingDialog("正在获取");
                        String nickname = response.optString("nickname");
                        String imgUrl = null;
                        // Avatar keys are tried in this order and the first non-empty one wins.
                        // For example, an empty figureurl_qq_2 and a set figureurl_2 give
                        // figureurl_2. If all are empty, imgUrl ends as "" and onGetInfoSuccess
                        // only hides the dialog.
                        String[] urlStr = {"figureurl_qq_2","figureurl_2","figureurl_1","figureurl_qq_1","figureurl"};
                        for (String value:urlStr){
                            imgUrl = response.optString(value);
                            if (!TextUtils.isEmpty(imgUrl)){
                                break;
                            }
                        }
                        onGetInfoSuccess(nickname,imgUrl);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                onError(null);
            }

            @Override
            public void onError(UiError uiError) {
                hideSavingDialog();
                qsbk.app.werewolf.utils.SuperToast.show("获取QQ用户信息失败");
            }

            @Override
            public void onCancel() {
                hideSavingDialog();
                qsbk.app.werewolf.utils.SuperToast.show("您取消了操作");
            }
        });
    }
    
    private void getWeiboInfo(){
        // Needs the inherited openid, token and nickname; if any is empty, the lookup is skipped
        // and the dialog closed.
        if(TextUtils.isEmpty(openid) || TextUtils.isEmpty(token) ||
                TextUtils.isEmpty(nickname)){
            hideSavingDialog();
            return;
        }
        final String imageUrlStr = "avatar_large";
        // Looks up the Weibo user by access token, uid and screen name and reads only the large
        // avatar.
        NetRequest.getInstance().get(ApiPaths.WEIBO_API_URL + "/2/users/show.json", new ApiCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("access_token",token);
                params.put("uid",openid);
                params.put("screen_name",nickname);
                return params;
            }

            @Override
            public void onSuccess(JSONObject object) {
                // optString gives "" when the key is missing, and onGetInfoSuccess then just hides
                // the dialog.
                String imgUrl = object.optString(imageUrlStr);
                onGetInfoSuccess(null,imgUrl);
            }

            @Override
            public void onFinished() {
                hideSavingDialog();
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                Log.e("test",errCode+"  "+errMsg);
                qsbk.app.werewolf.utils.SuperToast.show("获取新浪微博头像失败");
                hideSavingDialog();
            }
        });
    }

    /**
     * A non-empty nickname replaces the name field. A non-empty image URL is fetched through the
     * Fresco pipeline, and once decoded it is uploaded from its cache path; every branch ends by
     * hiding the dialog.
     */
    private void onGetInfoSuccess(String nickname,String imgUrl){
        if(!TextUtils.isEmpty(nickname)) {
            mUsernameTv.setText(nickname);
        }
        if(!TextUtils.isEmpty(imgUrl)) {
            ImageRequest imageRequest = ImageRequest.fromUri(imgUrl);
            DataSource<CloseableReference<CloseableImage>>
                    dataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, getApplicationContext());
            final String uri = imgUrl;
            // CallerThreadExecutor runs these callbacks on the thread that delivers the result,
            // without posting them elsewhere.
            dataSource.subscribe(new BaseBitmapDataSubscriber() {
                                     @Override
                                     protected void onNewResultImpl(Bitmap bitmap) {
                                         mAvatarUrl = uri;
                                         // Uploads the cached copy of the fetched image, with
                                         // false so no second loading dialog is shown.
                                         obtainUploadToken(ImageManager.getInstance().getImageCachePath(uri), false);
                                         hideSavingDialog();
                                     }

                                     @Override
                                     protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                                         hideSavingDialog();
                                     }

                                 }
                    , CallerThreadExecutor.getInstance());
        }else{
            hideSavingDialog();
        }
    }
    
    /**微信接口**/
    private static final String WX_GET_INFO_URL = ApiPaths.WECHAT_API_URL + "/sns/userinfo";
    /**
     * Serves both as the broadcast action and as the prefix of each auth request's state.
     */
    public static final String WX_STATE = "werewolf_get_info_token";
    private IWXAPI mWechat;
    /**
     * State of the latest auth request; the receiver drops any answer whose state differs.
     */
    private String mWxState;
    private void getWechatToken(){
        // The app must be registered before sendReq; when WeChat is missing, the dialog is closed
        // and no request is sent.
        mWechat = WXAPIFactory.createWXAPI(this,"YOUR_WECHAT_APP_ID");
        mWechat.registerApp("YOUR_WECHAT_APP_ID");
        if(!mWechat.isWXAppInstalled()){
            hideSavingDialog();
            qsbk.app.werewolf.utils.SuperToast.show(R.string.login_wechat_not_installed);
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        // The userinfo scope is what lets the later token read the nickname and avatar.
        req.scope = "snsapi_userinfo";
        // A new unguessable state per request; only the answer that carries it back is taken.
        req.state = mWxState = WX_STATE + UUID.randomUUID();
        // Opens WeChat; the code comes back as a WX_STATE broadcast to mWechatTokenReceiver.
        mWechat.sendReq(req);
    }


    private BroadcastReceiver mWechatTokenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String state = intent.getStringExtra("state");
            String code = intent.getStringExtra("code");
            // Drops broadcasts that lack state or code or carry another request's state, such as
            // one from an earlier tap with a different UUID.
            if(state == null || code == null || !state.equals(mWxState)){
                return;
            }
            getWXToken(state,code);
        }
    };

    private void getWXToken(String state,String code){
        // The positional specifiers fill the app id, secret and authorization code in that order.
        final String tokenUrl = String.format(
                ApiPaths.WECHAT_API_URL + "/sns/oauth2/access_token?appid=%1$s&secret=%2$s&code=%3$s&grant_type=authorization_code",
                "YOUR_WECHAT_APP_ID","YOUR_WECHAT_APP_SECRET",code);

        AsyncTask<Void,Void,String> task = new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String result = "";
                HttpURLConnection conn = null;
                try {
                    URL url = new URL(tokenUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setReadTimeout(5000);
                    InputStream inStream = conn.getInputStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(inStream));

                    String line = "";
                    // readLine strips line breaks, so the lines are joined directly; a JSON body
                    // parses the same either way.
                    while ((line = br.readLine()) != null) {
                        result += line;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Disconnects on both success and failure.
                    if (conn != null) conn.disconnect();
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                // Runs on the main thread. getString throws when a key is missing, as in a WeChat
                // error reply or an empty body, and that shows the authorize-failed toast instead
                // of binding.
                try {
                    JSONObject object = new JSONObject(result);
                    token = object.getString("access_token");
                    openid = object.getString("openid");
                    expires = object.getLong("expires_in");
                    // Fills the inherited sns and type fields before requestBind(1) reads token,
                    // openid and expires.
                    sns  = "wx";
                    type  = "3";
                    requestBind(1);
                } catch (JSONException e) {
                    e.printStackTrace();
                    qsbk.app.werewolf.utils.SuperToast.show(R.string.login_authorize_wechat_fail);
                }
            }
        };
        task.execute();
    }

    private void getWechatUserInfo(){
        // Reads the WeChat profile with the token and openid from getWXToken, asking for zh_CN
        // text.
        NetRequest.getInstance().get(WX_GET_INFO_URL, new ApiCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String,String> params = new HashMap<>();
                params.put("access_token",token);
                params.put("openid",openid);
                params.put("lang", "zh_CN");
                return params;
            }

            @Override
            public void onSuccess(JSONObject object) {
                try {
                    showSavingDialog("正在获取");
                    // getString throws if nickname or headimgurl is missing, and the dialog is
                    // then closed.
                    String nickname = object.getString("nickname");
                    String imgUrl = object.getString("headimgurl");
                    onGetInfoSuccess(nickname,imgUrl);
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideSavingDialog();
                }
            }

            @Override
            public void onFinished() {
                // Only calls super; on success the dialog is closed inside onGetInfoSuccess
                // instead.
                super.onFinished();
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                super.onFailed(errCode, errMsg);
                hideSavingDialog();
            }
        },"Third_Part_Get_Info",true);
    }



    private void beginCrop(Uri source) {
        // A timestamped name in the cache dir gives each crop its own file; any leftover with that
        // name is deleted first.
        File cropedFile = new File(getCacheDir(), "cropped_" + System.currentTimeMillis());
        if(cropedFile.exists())cropedFile.delete();
        // Crops square at no more than 640 by 640, and the result returns under Crop.REQUEST_CROP.
        com.soundcloud.android.crop.Crop.of(source, Uri.fromFile(cropedFile)).asSquare().withMaxSize(640,640).start(this);
    }

    /**
     * 提交头像更正
     */
    public void submitAvatar(String path) {
        // The user-chosen path always shows the upload dialog.
        obtainUploadToken(path, true);
    }

    public void obtainUploadToken(String path, boolean showLoading) {
        // A non-empty path replaces the stored one, an empty one reuses it, and with neither
        // nothing is requested.
        if (!TextUtils.isEmpty(path)) {
            mSettedAvatarLocalPath = path;
        }
        if (TextUtils.isEmpty(mSettedAvatarLocalPath)) {
            return;
        }
        if(showLoading) showSavingDialog("头像正在上传，请稍候...");
        NetRequest.getInstance().get(ApiPaths.UPLOAD_HEAD_TOKEN, new ApiCallback() {
            @Override
            public void onSuccess(qsbk.app.core.a.b.NetResponse response) {
                // The server supplies both the upload token and the storage key; an empty token
                // means no upload starts.
                String uploadToken = response.getSimpleDataStr("token");
                String key = response.getSimpleDataStr("key");
                if (!TextUtils.isEmpty(uploadToken)) {
                    // Reads the field when the callback runs, so it uploads the latest stored
                    // path.
                    uploadAvatarToQiniu(mSettedAvatarLocalPath, key, uploadToken);
                }
            }

            @Override
            public void onFinished() {
                hideSavingDialog();
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                qsbk.app.werewolf.utils.SuperToast.show(errMsg);
            }
        }, "getUploadToken", true);
    }

    public void uploadAvatarToQiniu(final String path, String key, String token) {
        // The user id and session token from UserManager are sent with the file.
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", Long.toString(UserManager.getInstance().getUser().id));
        params.put("token", UserManager.getInstance().getToken());
        qsbk.app.werewolf.c.a.RemoteUploader uploader = new qsbk.app.werewolf.c.a.RemoteUploader();
        uploader.addUploadListener(new qsbk.app.werewolf.c.a.UploadListener() {
            @Override
            public void uploadProgress(String key, double percent) {
            }

            @Override
            public void uploadStat(String key, final boolean success, String info, JSONObject response) {
                hideSavingDialog();
                if (success) {
                    qsbk.app.werewolf.utils.SuperToast.show("头像上传成功");
                    // An avatar URL in the response replaces the cached user's avatar; without one
                    // the cached avatar stays.
                    String avatar = response.optString("avatar");
                    if (!TextUtils.isEmpty(avatar)) {
                        User user = UserManager.getInstance().getUser();
                        user.avatar = avatar;
                        UserManager.getInstance().setUser(user);
                    }
                    // After 500 ms the view shows the local file that was uploaded, not the remote
                    // URL.
                    mAvatarIv.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mAvatarIv.setImageURI(Uri.parse("file://" + path));
                        }
                    }, 500);
                } else {
                    qsbk.app.werewolf.utils.SuperToast.show(info);
                }
            }
        });
        uploader.uploadFile(path, key, token, params);
    }

    private void refreshFromServer(long userId){
        // GET_USER_INFO is formatted with the user id.
        NetRequest.getInstance().get(String.format(ApiPaths.GET_USER_INFO, userId),new ApiCallback() {
            @Override
            public void onSuccess(qsbk.app.core.a.b.NetResponse response) {
                // The server copy replaces the cached user.
                WUser user = response.getResponse("user",new TypeToken<WUser>(){});
                UserManager.getInstance().setUser(user);
                // The name is rewritten only when the server's is non-empty and differs from the
                // launch name.
                if (!TextUtils.isEmpty(user.name) && !TextUtils.equals(mUsername,user.name)) mUsernameTv.setText(user.name);
                // The avatar reloads only when the server URL is non-empty and differs from the
                // one shown, and mAvatarUrl keeps the new value.
                if (!TextUtils.isEmpty(user.avatar) && !TextUtils.equals(mAvatarUrl,user.avatar)){
                    mAvatarUrl = user.avatar;
                    ImageManager.getInstance().loadAvatar((SimpleDraweeView) mAvatarIv, mAvatarUrl, ImageManager.getInstance().getEditAvatarOverlayDrawable());
                }
            }
        });
    }
    private void bindThird(int platform, final String token, final String sns, final long expires, final String openid){
        // Each platform stores its own value under the same preference key; any other platform
        // number stores nothing.
        switch (platform){
            case 1:
                PreferenceUtils.instance().putInt("live_push_default_share_platform", 2);
                break;
            case 2:
                PreferenceUtils.instance().putInt("live_push_default_share_platform", 3);
                break;
            case 3:
                PreferenceUtils.instance().putInt("live_push_default_share_platform", 5);
                break;
        }
        NetRequest.getInstance().post(ApiPaths.THIRD_BIND, new ApiCallback() {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // Tags the request with the Android system version.
                headers.put("Source", "android_"+ DeviceUtils.getSystemVersion());
                return headers;
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("token", token);
                params.put("sns", sns);
                // openid is omitted when empty; token, sns and expires are always sent.
                if(!TextUtils.isEmpty(openid)){
                    params.put("openid",openid);
                }
                params.put("expires", Long.toString(expires));
                return params;
            }

            @Override
            public void onSuccess(qsbk.app.core.a.b.NetResponse response) {
                qsbk.app.werewolf.utils.SuperToast.show("获取成功，已绑定");
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                qsbk.app.werewolf.utils.SuperToast.show(errMsg);
            }
        },"Third_Part_Bind",true);
    }
}
