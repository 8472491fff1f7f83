/*
 * Shows a screenshot read from a file path and builds a shareable copy with a white footer holding
 * a QR code image and a tip image. initData fills the Share with the raw screenshot path and
 * decodes a preview. If the file cannot be decoded yet, mRetryRunnable tries again once a second.
 * After a preview decodes, generateShareImage composes the footer image on a background thread,
 * writes it to disk and points mShare.imageUrl at it. Until that write finishes, a chosen target
 * gets the plain screenshot. The "screen_share" tag set by launch makes the inherited sheet offer
 * four targets.
 */
package qsbk.app.werewolf.ui.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import qsbk.app.core.model.Share;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.werewolf.R;
import qsbk.app.werewolf.service.FlowViewService;
import qsbk.app.werewolf.utils.AppUtils;
import qsbk.app.werewolf.utils.ImageUtils;

/**
 * 截图分享：在截图底部拼接二维码后分享
 */
public class ScreenImageShareActivity extends ShareActivity {
	private ImageView mShareImageView;
	/**
	 * Counts delayed retries. If the first decode in initData fails, runs with retry 0, 1 and 2
	 * each decode again, and the run that sees 3 finishes the screen, about four seconds after
	 * initData.
	 */
	private static final int RETRY_LIMIT = 3;
	private int retry = 0;
	private String mShareImagePath;

	/**
	 * Puts no "share" extra, so the Share is built in initData. "hide" asks the inherited sheet to
	 * hide the navigation bar. The slide-up transition applies only when the caller is a
	 * BaseActivity.
	 */
	public static void launch(Context from, String path) {
		Intent intent = new Intent(from, ScreenImageShareActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("path", path);
		bundle.putString("from", "screen_share");
		bundle.putBoolean("hide", true);
		intent.putExtras(bundle);
		from.startActivity(intent);
		if (from instanceof BaseActivity) {
			((BaseActivity) from).overridePendingTransition(
					R.anim.roll_up, R.anim.still_when_up);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_screen_image_share;
	}

	@Override
	protected void initView() {
		super.initView();
		mShareImageView = (ImageView) findViewById(R.id.share_image);
	}

	@Override
	protected void initData() {
		// A missing or empty path closes the screen before super.initData, so no share targets are
		// built.
		mShareImagePath = getIntent().getStringExtra("path");
		if (TextUtils.isEmpty(mShareImagePath)) {
			finish();
			return;
		}
		// mShare is set before super.initData on purpose: the parent only reads a "share" extra
		// while mShare is null, so this Share is the one it keeps.
		mShare = new Share();
		mShare.caption = AppUtils.formatAppName("来吧屠狼勇士！%s！");
		mShare.imageUrl = mShareImagePath;
		mShare.wb_info = "截图分享";
		mShare.url = "http://a.app.qq.com/o/simple.jsp?pkgname=qsbk.app.werewolf";

		// Preview decode with the 600 argument. A null result is treated as a file that is not
		// readable yet, which starts the delayed retries.
		Bitmap shareImageBitmap = ImageUtils.decodeFile(new File(
				mShareImagePath), 600);
		if (shareImageBitmap != null) {
			mShareImageView.setImageBitmap(shareImageBitmap);
			generateShareImage();
		} else {
			postDelayed(mRetryRunnable, 1000);
		}
		super.initData();
	}
	
	// 截图文件可能尚未写完，稍后重试读取
	private Runnable mRetryRunnable = new Runnable() {
		public void run() {
			if (retry >= RETRY_LIMIT) {
				finish();
			} else {
				Bitmap shareImageBitmap = ImageUtils.decodeFile(new File(
						mShareImagePath), 600);
				if (shareImageBitmap != null) {
					mShareImageView.setImageBitmap(shareImageBitmap);
					generateShareImage();
				} else {
					retry++;
					postDelayed(mRetryRunnable, 1000);
				}
			}
		};
	};

	
	/**
	 * Composes the image on a worker thread because it decodes the full file and draws into a
	 * bitmap as large as the screenshot plus the footer.
	 */
	private void generateShareImage() {
		new Thread(new Runnable() {
			
			
			@Override
			public void run() {
				// Uses the one-argument decode, not the 600 preview decode, so the output keeps
				// whatever size this call returns.
				Bitmap bitmap = ImageUtils.decodeFile(new File(mShareImagePath));
				if (bitmap != null) {
					try {
						Bitmap codeBitmap = BitmapFactory.decodeResource(
								getResources(), R.drawable.ic_qr_code);
						Bitmap tipBitmap = BitmapFactory.decodeResource(
								getResources(), R.drawable.ic_qr_tip);
						// Canvas height is the screenshot height plus a 125dp footer. The footer
						// is painted white with the same paint used to draw the screenshot at the
						// top.
						Bitmap tempBmp = Bitmap.createBitmap(bitmap.getWidth(),
								bitmap.getHeight() + AppUtils.dp2Int(125),
								Bitmap.Config.ARGB_8888);
						Canvas canvas = new Canvas(tempBmp);
						Paint paint = new Paint();
						paint.setColor(Color.WHITE);
						paint.setStyle(Paint.Style.FILL_AND_STROKE);
						canvas.drawBitmap(bitmap, 0, 0, paint);
						canvas.drawRect(0, bitmap.getHeight(), tempBmp.getWidth(), 
								tempBmp.getHeight(), paint);
						
						// Centres the group of the QR image and the tip image. The QR is drawn
						// 105dp square and followed by a 10dp gap, so the group is 115dp plus the
						// tip width. Example: width 1080, 115dp = 345px, tip 400px gives startX =
						// (1080 - 345 - 400) / 2 = 167.
						int startX = (tempBmp.getWidth() - AppUtils.dp2Int(115) - tipBitmap.getWidth()) / 2;
						// Starts 115dp above the bottom, which is 10dp into the 125dp footer,
						// leaving 10dp below the 105dp QR.
						int startY = tempBmp.getHeight() - AppUtils.dp2Int(115);
						canvas.drawBitmap(codeBitmap, new Rect(0, 0,
								codeBitmap.getWidth(), codeBitmap.getHeight()),
								new Rect(startX,
										startY, startX + AppUtils.dp2Int(105), startY + AppUtils.dp2Int(105)), paint);
						// Vertically centres the tip on the QR square.
						canvas.drawBitmap(tipBitmap, startX + AppUtils.dp2Int(115), startY + (AppUtils.dp2Int(105) - tipBitmap.getHeight()) / 2, paint);
						canvas.save(Canvas.ALL_SAVE_FLAG);
						canvas.restore();

						File folderFile = new File("/sdcard/werewolf/");
						if (!folderFile.exists()) {
							folderFile.mkdirs();
						}
						// Fixed file name, so each screenshot share overwrites the previous
						// composed image.
						String path = folderFile.getPath() + "/share_image";
						FileOutputStream fOut = new FileOutputStream(new File(path));
						tempBmp.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
						fOut.close();
						// Assigned only after the stream is closed. If any step throws, imageUrl
						// keeps the original screenshot path.
						mShare.imageUrl = path;
					} catch (Exception e) {
						e.printStackTrace();
					} catch (OutOfMemoryError memoryError) {
						memoryError.printStackTrace();
					}
				}
			}
		}).start();
	}
	
	
	@Override
	protected void onResume() {
		// Stops FlowViewService each time this screen comes to the front, before the base resume
		// runs.
		stopService(new Intent(getApplicationContext(), FlowViewService.class));
		super.onResume();
	}
	
}
