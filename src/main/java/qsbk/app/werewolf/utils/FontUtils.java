/*
 * Lazily loads one bundled typeface from the app assets and caches it behind a SoftReference. The
 * memory can then be reclaimed, and the font is recreated from the asset on the next call after
 * the garbage collector clears it.
 */
package qsbk.app.werewolf.utils;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.lang.ref.SoftReference;

import qsbk.app.core.utils.CoreUtils;

public class FontUtils {

	private static SoftReference<Typeface> mMFTongXinFont;
	
	public static Typeface getMFTongXinFont() {
		if(mMFTongXinFont == null || mMFTongXinFont.get() == null) {
			AssetManager assetManager = CoreUtils.getInstance().getAppContext().getAssets();
			Typeface typeface = Typeface.createFromAsset(assetManager, "fonts/MFTongXin_Noncommercial-Regular.ttf");
			mMFTongXinFont = new SoftReference<Typeface>(typeface);
		}
		return mMFTongXinFont.get();
	}
}
