package qsbk.app.core.widget.a;

import android.view.View;

/**
 * A toast that ToastUtils hands out: the system one (c) or the app's own (b).
 */
public interface a {

    void show();

    void setView(View view);

    void setGravity(int gravity, int xOffset, int yOffset);
}
