/*
 * Provides an abstract dialog skeleton: subclasses supply a layout id and fill in views and data,
 * while the base sets the window's gravity, width, dim and background, outside-touch cancelling
 * and volume-key forwarding. onCreate calls init, which creates the Handler, inflates the layout
 * and sets gravity. It then calls initView before initData, and only after both does it size the
 * window. The Handler is shared by the postDelayed helpers and is dropped in dismiss, so posts
 * made before onCreate or after dismiss are silently skipped.
 */
package qsbk.app.core.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import qsbk.app.core.R;

/**
 * 基类Dialog
 */
public abstract class BaseDialog extends Dialog {

	protected Context context;
	protected Handler mHandler;

	public BaseDialog(Context context) {
		this(context, R.style.SimpleDialog);
	}

	public BaseDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(context);
	}

	protected void init(Context context) {
		mHandler = new Handler();
		// With a null parent, the root layout's own layout params are not applied, so the window
		// settings below decide the dialog's size.
		setContentView(getLayoutInflater()
				.inflate(getLayoutId(), null));
		final Window window = getWindow();
		window.setGravity(getGravity());
		initView();
		initData();
		// A factor of 0 wraps the content and skips the dim amount and custom background. Any
		// other factor takes that share of the screen width: on a 1080-pixel-wide display, 1 gives
		// 1080 and 0.8 gives 864. In that branch FLAG_DIM_BEHIND is always set, so getDimAmount
		// decides the dim level.
		if (getWidthFactor() == 0) {
			window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT
					, WindowManager.LayoutParams.WRAP_CONTENT);
		} else {
			WindowManager wm = window.getWindowManager();
			DisplayMetrics dm = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(dm);
			WindowManager.LayoutParams params = window.getAttributes();
			params.width = (int) (dm.widthPixels * getWidthFactor());
			params.dimAmount = getDimAmount();
			Drawable background = getBackgroundDrawable();
			if (background != null) window.setBackgroundDrawable(background);
			window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			window.setAttributes(params);
		}

		setCanceledOnTouchOutside(cancelOutside());
	}

	protected int getGravity() {
		return Gravity.BOTTOM;
	}

	/**
	 * 宽度占屏幕宽度的比例，0 表示自适应内容
	 */
	protected float getWidthFactor() {
		return 1;
	}
	
	protected abstract int getLayoutId();

	protected abstract void initView();

	protected abstract void initData();

	protected <T extends View> T $(int id) {
		return findViewById(id);
	}

	protected float getDimAmount() {
		return 0;
	}

	protected boolean cancelOutside() {
		return true;
	}

	protected Drawable getBackgroundDrawable() {
		return null;
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Both volume keys are reported as handled even when the context is not an Activity, so
		// Dialog's own key handling never sees them.
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			// 音量键交给宿主Activity处理
			if (context != null && context instanceof Activity)
				((Activity) context).onKeyDown(keyCode, event);
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (context != null && context instanceof Activity)
				((Activity) context).onKeyDown(keyCode, event);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void setOnUpClickListener(View.OnClickListener onClickListener){
		final View view = findViewById(R.id.iv_up);
		if (view != null){
			view.setOnClickListener(onClickListener);
		}
	}

	protected void setUp() {
		setOnUpClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	@Override
	public void dismiss() {
		super.dismiss();
		if (mHandler != null) {
			// Clears every pending runnable so delayed work cannot run against a dismissed dialog,
			// and the null that follows turns later postDelayed calls into no-ops.
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
	}

	protected void postDelayed(Runnable runnable) {
		postDelayed(runnable, 0);
	}

	protected void postDelayed(Runnable runnable, long delay) {
		if (mHandler != null) {
			// Removing the same runnable first keeps at most one pending copy, so posting it again
			// restarts its delay.
			mHandler.removeCallbacks(runnable);
			mHandler.postDelayed(runnable, delay);
		}
	}
}
