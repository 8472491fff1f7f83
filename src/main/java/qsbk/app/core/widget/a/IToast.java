package qsbk.app.core.widget.a;

import android.view.View;

/**
 * A toast that ToastUtils hands out: the system one (SystemToast) or the app's own (CustomToast).
 */
public interface IToast {

    void show();

    void setView(View view);

    void setGravity(int gravity, int xOffset, int yOffset);
}
