/*
 * Binds remote pictures to SimpleDraweeViews through Fresco and supplies the app's overlay and
 * icon drawables. The avatar overloads each fill in one default and pass down to the six-argument
 * loadAvatar, and the loadImage pair works the same way. Both full methods reset the view's
 * hierarchy and then call setUrl, so hierarchy settings are in place before the request starts.
 * getImageCachePath looks up what the pipeline's disk caches already hold for a url. All drawables
 * come from the one private getDrawable helper, which resolves them against the application
 * context.
 */
package qsbk.app.werewolf.utils;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;

import qsbk.app.core.utils.CoreUtils;
import qsbk.app.werewolf.R;

/**
 * Loads avatars and pictures into SimpleDraweeViews through Fresco, with the placeholder shown
 * until (and instead of, on failure) the picture and an overlay drawn over it, and hands out the
 * app's overlays. An empty url shows just the placeholder. Each overlay getter returns a new
 * drawable, since one drawable cannot sit in two views.
 */
public class ImageManager {

    /**
     * Fade-in in milliseconds, used by every overload that takes no fadeDuration.
     */
    private static final int DEFAULT_FADE_DURATION = 300;
    /**
     * Built eagerly when the class loads. The private constructor leaves this as the only
     * instance.
     */
    private static final ImageManager sInstance = new ImageManager();

    private ImageManager() {
    }

    public static ImageManager getInstance() {
        return sInstance;
    }

    public void loadAvatar(SimpleDraweeView view, String url) {
        loadAvatar(view, url, null);
    }

    public void loadAvatar(SimpleDraweeView view, String url, Drawable overlay) {
        loadAvatar(view, url, overlay, R.drawable.ic_avatar_default);
    }

    /**
     * The resource id is resolved to a new drawable on each call, through getDrawable.
     */
    public void loadAvatar(SimpleDraweeView view, String url, Drawable overlay, int placeholderResId) {
        loadAvatar(view, url, overlay, getDrawable(placeholderResId));
    }

    /**
     * These defaults cut the avatar to a circle and fade it in over 300 ms.
     */
    public void loadAvatar(SimpleDraweeView view, String url, Drawable overlay, Drawable placeholder) {
        loadAvatar(view, url, overlay, placeholder, true, DEFAULT_FADE_DURATION);
    }

    /**
     * @param roundAsCircle whether the picture is cut to a circle
     * @param fadeDuration  fade-in of the picture in ms; 0 for lists that rebind often
     */
    public void loadAvatar(SimpleDraweeView view, String url, Drawable overlay, Drawable placeholder,
                           boolean roundAsCircle, int fadeDuration) {
        // Every hierarchy setting is written on each call, so a reused view does not keep the
        // overlay, rounding or fade from an earlier bind. A null overlay removes the previous one.
        GenericDraweeHierarchy hierarchy = view.getHierarchy();
        hierarchy.setPlaceholderImage(placeholder);
        hierarchy.setFailureImage(placeholder);
        hierarchy.setOverlayImage(overlay);
        // Passing null when roundAsCircle is false removes rounding that an earlier call may have
        // set.
        hierarchy.setRoundingParams(roundAsCircle ? RoundingParams.asCircle() : null);
        hierarchy.setFadeDuration(fadeDuration);
        setUrl(view, url);
    }

    public void loadImage(SimpleDraweeView view, String url, Drawable placeholder) {
        // The defaults are a 300 ms fade, a failureResId of 0 so the placeholder doubles as the
        // failure image, and center-crop scaling.
        loadImage(view, url, placeholder, DEFAULT_FADE_DURATION, 0, ScalingUtils.ScaleType.CENTER_CROP);
    }

    /**
     * @param failureResId shown when loading fails; 0 shows the placeholder then
     */
    public void loadImage(SimpleDraweeView view, String url, Drawable placeholder, int fadeDuration,
                          int failureResId, ScalingUtils.ScaleType scaleType) {
        GenericDraweeHierarchy hierarchy = view.getHierarchy();
        // The same scaleType is given to the placeholder, the failure image and the actual image,
        // so all three fill the view the same way.
        hierarchy.setPlaceholderImage(placeholder, scaleType);
        if (failureResId != 0) {
            hierarchy.setFailureImage(failureResId, scaleType);
        } else {
            hierarchy.setFailureImage(placeholder, scaleType);
        }
        hierarchy.setActualImageScaleType(scaleType);
        hierarchy.setFadeDuration(fadeDuration);
        setUrl(view, url);
    }

    public void loadMatchAvatar(SimpleDraweeView view, String url) {
        // The group-match loaders pass only an overlay, so they get the default avatar
        // placeholder, circle cropping and a 300 ms fade.
        loadAvatar(view, url, getGroupMatchPreparedAvatarOverlayDrawable());
    }

    public void loadMatchUnreadyAvatar(SimpleDraweeView view, String url) {
        loadAvatar(view, url, getGroupMatchNotPreparedAvatarOverlayDrawable());
    }

    private static void setUrl(SimpleDraweeView view, String url) {
        // TextUtils.isEmpty is true for both null and "", so both pass a null Uri rather than one
        // parsed from an empty string.
        view.setImageURI(TextUtils.isEmpty(url) ? null : Uri.parse(url));
    }

    /**
     * The file that Fresco's disk cache holds for the url, or null when it holds none.
     */
    public String getImageCachePath(String url) {
        // The key comes from Fresco's default factory for a request built from the url alone, with
        // no caller context, so it matches entries the pipeline stored for that same url.
        CacheKey key = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri(url), null);
        ImagePipelineFactory factory = ImagePipelineFactory.getInstance();
        BinaryResource resource = factory.getMainFileCache().getResource(key);
        if (resource == null) {
            // The small-image disk cache is checked only when the main disk cache has no entry.
            resource = factory.getSmallImageFileCache().getResource(key);
        }
        // A resource that is not file-backed also gives null, so a non-null result is always an
        // absolute file path.
        return resource instanceof FileBinaryResource ? ((FileBinaryResource) resource).getFile().getAbsolutePath() : null;
    }

    private static Drawable getDrawable(int resId) {
        // The application context from CoreUtils is used, so callers need no Context and the
        // drawable does not depend on any activity.
        return ContextCompat.getDrawable(CoreUtils.getInstance().getAppContext(), resId);
    }

    public Drawable getFriendOverlayDrawable() {
        return getDrawable(R.drawable.avatar_overlay_friend);
    }

    public Drawable getEditAvatarOverlayDrawable() {
        return getDrawable(R.drawable.avatar_overlay_edit);
    }

    public Drawable getDialogAvatarOverlayDrawable() {
        return getDrawable(R.drawable.avatar_overlay_dialog);
    }

    public Drawable getTransparentOverlayDrawable() {
        return getDrawable(R.drawable.avatar_overlay_transparent);
    }

    public Drawable getSmallAvatarOverlayDrawable() {
        return getDrawable(R.drawable.avatar_overlay_small);
    }

    public Drawable getHomeAvatarOverlayDrawable() {
        return getDrawable(R.drawable.avatar_overlay_home);
    }

    public Drawable getInviteAvatarOverlayDrawable() {
        return getDrawable(R.drawable.avatar_overlay_invite);
    }

    public Drawable getGroupMatchPreparedAvatarOverlayDrawable() {
        return getDrawable(R.drawable.avatar_overlay_prepared);
    }

    public Drawable getGroupMatchNotPreparedAvatarOverlayDrawable() {
        return getDrawable(R.drawable.avatar_overlay_not_prepared);
    }

    /**
     * The private-room getters load the same resources as the group-match prepared and
     * not-prepared overlays.
     */
    public Drawable getPrivateRoomPreparedAvatarOverlayDrawable() {
        return getDrawable(R.drawable.avatar_overlay_prepared);
    }

    public Drawable getPrivateRoomNotPreparedAvatarOverlayDrawable() {
        return getDrawable(R.drawable.avatar_overlay_not_prepared);
    }

    public Drawable getHomeHappyDrawable() {
        return getDrawable(R.drawable.ic_home_happy);
    }

    public Drawable getHomeStandardDrawable() {
        return getDrawable(R.drawable.ic_home_standard);
    }

    public Drawable getHomePrivateDrawable() {
        return getDrawable(R.drawable.ic_home_private);
    }

    public Drawable getHomeRankingDrawable() {
        return getDrawable(R.drawable.ic_home_ranking);
    }

    public Drawable getDefaultImageDrawable() {
        return getDrawable(R.drawable.bg_image);
    }
}
