/*
 * Checks camera and microphone permissions, requests both at once, and shows a prompt that sends
 * the user either to the app settings or out of the activity. A static WeakReference tracks the
 * prompt, so only one is shown at a time and the static field does not keep the dialog alive.
 */
package qsbk.app.werewolf.utils;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;

import java.lang.ref.WeakReference;

import qsbk.app.core.utils.DeviceUtils;
import qsbk.app.werewolf.R;
import qsbk.app.werewolf.dialog.ConfirmDialog;

public class PermissionUtils {

	public static enum PermissionType { 
		Camera, RecordAudio; 
	};
	
	/**
	 * Passed to requestPermissions, so the activity sees this code again in
	 * onRequestPermissionsResult.
	 */
	public static final int PERMISSION_REQUEST_CODE = 10001;

	private static WeakReference<ConfirmDialog> mDialogRef;
	
	public static boolean isCameraPermissionAllowed(Activity activity) {
		return PermissionChecker.checkSelfPermission(activity, Manifest.permission.CAMERA) == PermissionChecker.PERMISSION_GRANTED;
	}
	
	public static boolean isRecordAudioPermissionAllowed(Activity activity) {
		return PermissionChecker.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PermissionChecker.PERMISSION_GRANTED;
	}
	
	public static void toPermissionSetting(final Activity activity, final PermissionType permissionType) {
		// A dialog that still exists and is showing blocks a second one.
		if (mDialogRef != null && mDialogRef.get() != null && mDialogRef.get().getWindow() != null && mDialogRef.get().isShowing()) {
			return;
		}
		
		if (activity == null) {
			return;
		}
		if (activity.isFinishing()) {
			return;
		}
		
		ConfirmDialog dialog = new ConfirmDialog(activity) {
			@Override
			public void onPositiveActionClicked(ConfirmDialog dialog) {
				super.onPositiveActionClicked(dialog);
				
				// Both buttons clear the reference before acting, so a new prompt can be shown
				// afterwards.
				clearDialogRef();
				
				String message = AppUtils.getString(permissionType == PermissionType.Camera 
						? R.string.video_record_turn_on_camera_permission
						: R.string.video_record_turn_on_recorder_permission);
				AppUtils.toApplicationSetting(activity, message);
			}
			

			@Override
			public void onNegativeActionClicked(ConfirmDialog dialog) {
				super.onNegativeActionClicked(dialog);
				
				clearDialogRef();
				
				// 用户取消，直接退出当前界面
				AppUtils.forceQuit(activity);
			}
		};
		
		try{
			// Runtime permissions arrive with API 23, so from that level on a different hint text
			// is chosen.
			int miniSDKSupportPermission = Build.VERSION_CODES.M;
			String message = AppUtils.formatAppName(permissionType == PermissionType.Camera 
				? (DeviceUtils.getSystemSDKInt() >= miniSDKSupportPermission 
					? R.string.video_record_camera_permission_hint_m
					: R.string.video_record_camera_permission_hint)
				: (DeviceUtils.getSystemSDKInt() >= miniSDKSupportPermission 
					? R.string.video_record_recorder_permission_hint_m 
					: R.string.video_record_recorder_permission_hint));
			dialog.title("开启完整体验")
					.message(message)
					.positiveAction(AppUtils.getString(R.string.video_record_setting))
					.negativeAction(AppUtils.getString(R.string.video_record_cancel))
					.show();
			
			// The reference is set only if building and showing succeeded. Any exception is
			// swallowed and leaves it unset.
			mDialogRef = new WeakReference<ConfirmDialog>(dialog);
		}catch(Exception e){
			
		}
		
		// Registered after show, so a dismissal that does not go through either button also clears
		// the reference.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				clearDialogRef();
			}
		});
	}

	/**
	 * Requests microphone and camera together. The activity must handle the result for
	 * PERMISSION_REQUEST_CODE.
	 */
	public static void requestPermissions(Activity activity) {
		ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE);
	}
	
	public static void clearDialogRef() {
		if (mDialogRef != null) {
			mDialogRef.clear();
			mDialogRef = null;
		}
	}
	
}
