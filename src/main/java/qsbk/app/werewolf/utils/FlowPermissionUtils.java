/*
 * Reports whether the app-op checked through AppOpsManager.checkOp is allowed for this package,
 * and defaults to true. Only API 19 through 22 are queried, with checkOp looked up by reflection
 * using an int, int, String signature.
 */
package qsbk.app.werewolf.utils;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;

import java.lang.reflect.Method;

public class FlowPermissionUtils {

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static boolean hasFlowPermission(Context context) {
	    boolean granted = true;
	    // Below API 19 and from API 23 on, the check is skipped and true is returned.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT 
	    		&& Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
	        try {
	            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
	            if (appOpsManager == null) return granted;
	            Method methodCheckOp = appOpsManager.getClass().getMethod("checkOp", Integer.TYPE, Integer.TYPE, String.class);
	            if (methodCheckOp != null) {
	                // 24 为悬浮窗权限对应的 op 值
	                int mode = (Integer) methodCheckOp.invoke(appOpsManager, 24, Binder.getCallingUid(), context.getPackageName());
	                // Any mode other than MODE_ALLOWED counts as denied.
	                granted = (mode == AppOpsManager.MODE_ALLOWED);
	            }
	        } catch (Exception e) {
	        	// A reflection or invocation failure is only logged and leaves the result true.
	        	e.printStackTrace();
	        }
	    }
	    return granted;
	}
	
	
}
