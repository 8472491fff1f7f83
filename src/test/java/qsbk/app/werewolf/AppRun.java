package qsbk.app.werewolf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import gameserver.GameServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its users start it, with Robolectric as the Android host (not a test; surefire
 * runs it only when asked):
 * <pre>mvn -B test -Dtest=AppRun [-Dapp.taps=login_phone,keys=13800000001,send_code,sms=13800000001,phone_login]</pre>
 * The stand-in game server runs in-process. The launcher activity starts through the manifest's
 * Application, the main looper runs, and each activity the app starts is followed. What each screen
 * shows (the texts of its visible views, dialogs and toasts) is printed, and a picture of it goes to
 * target/app-run/NN-Screen.png. app.taps lists what the user does once a screen has settled: tap the
 * view with that id name or that text (ID#N: the Nth shown view with that id), type id=text into a
 * field, sms=PHONE to type the code the server sent to that phone on the keys, or keys=DIGITS to type
 * digits on the keys. Only the host's part is here: the app does the rest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRun {
    private static final File OUT = new File("target/app-run");
    private static final long SETTLE_MS = 2500;

    private final Deque<Screen> stack = new ArrayDeque<>();
    private final Set<Dialog> focused = new HashSet<>();
    private Application app;
    private int shots;
    private Toast lastToast;

    private static class Screen {
        ActivityController<? extends Activity> controller;
        boolean resumed;
        /** The screen that started this one for a result, and the intent it started it with. */
        Screen caller;
        Intent request;

        Activity activity() {
            return controller.get();
        }
    }

    @Test
    public void run() throws Exception {
        GameServer.start();
        OUT.mkdirs();
        app = RuntimeEnvironment.getApplication();
        System.out.println("Application " + app.getClass().getName() + ", server " + GameServer.get().base);
        Deque<String> taps = new ArrayDeque<>();
        for (String t : System.getProperty("app.taps", "").split(",")) {
            if (!t.trim().isEmpty()) {
                taps.add(t.trim());
            }
        }
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(launcher, resolve(launcher));
        while (true) {
            settle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                // the host logs each start with its request code (-1 for a plain start)
                ShadowActivity.IntentForResult forResult = shadowOf(stack.peek().activity()).getNextStartedActivityForResult();
                ActivityInfo info = resolve(next);
                if (info == null) {
                    System.out.println("-> outside the app: " + next);
                } else {
                    show();
                    Screen caller = stack.peek();
                    Screen started = start(next, info);
                    if (started != null && forResult != null && forResult.requestCode >= 0) {
                        started.caller = caller;
                        started.request = next;
                    }
                }
                continue;
            }
            dropFinished();
            if (stack.isEmpty()) {
                System.out.println("(the app has closed)");
                break;
            }
            if (focusNewDialogs()) {
                continue;
            }
            show();
            if (taps.isEmpty()) {
                break;
            }
            tap(taps.poll());
        }
    }

    /** Runs the main looper (100 ms of its clock every 20 ms) until an activity is started or time is up. */
    private void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + SETTLE_MS;
        while (System.currentTimeMillis() < end && shadowOf(app).peekNextStartedActivity() == null) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** The app's activity the intent starts, or null for one outside the app. */
    private ActivityInfo resolve(Intent intent) throws Exception {
        ComponentName name = intent.getComponent();
        ActivityInfo info = null;
        if (name == null) {
            ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
            info = ri == null ? null : ri.activityInfo;
        } else if (name.getPackageName().equals(app.getPackageName())) {
            info = app.getPackageManager().getActivityInfo(name, 0);
        }
        return info != null && info.packageName.equals(app.getPackageName()) ? info : null;
    }

    /** Starts the activity, or brings back the running one; returns the new screen, or null. */
    private Screen start(Intent intent, ActivityInfo info) throws Exception {
        Class<? extends Activity> cls = Class.forName(info.name).asSubclass(Activity.class);
        System.out.println("-> " + cls.getSimpleName());
        // singleTask or CLEAR_TOP: the running one gets the intent, the ones above it close
        boolean clearTop = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
        for (Screen s : stack) {
            if (clearTop && s.activity().getClass() == cls && !s.activity().isFinishing()) {
                while (stack.peek() != s) {
                    close(stack.pop());
                }
                s.controller.newIntent(intent);
                resume(s);
                return null;
            }
        }
        Screen top = stack.peek();
        if (top != null && top.resumed) {
            top.controller.windowFocusChanged(false).pause();
            top.resumed = false;
        }
        Screen s = new Screen();
        s.controller = Robolectric.buildActivity(cls, intent).setup();
        s.controller.windowFocusChanged(true);
        s.resumed = true;
        if (top != null) {
            top.controller.stop();
        }
        stack.push(s);
        return s;
    }

    private void resume(Screen s) {
        if (!s.resumed) {
            s.controller.restart().start().resume().windowFocusChanged(true);
            s.resumed = true;
        }
    }

    private void close(Screen s) {
        if (s.resumed) {
            s.controller.pause();
        }
        s.controller.stop().destroy();
    }

    /** Activities that finished leave, handing their result to the screen that asked for it; the one below comes back. */
    private void dropFinished() {
        for (Iterator<Screen> it = stack.iterator(); it.hasNext(); ) {
            Screen s = it.next();
            if (s.activity().isFinishing()) {
                close(s);
                it.remove();
                if (s.caller != null && stack.contains(s.caller)) {
                    ShadowActivity result = shadowOf(s.activity());
                    shadowOf(s.caller.activity()).receiveResult(s.request, result.getResultCode(), result.getResultIntent());
                }
            }
        }
        if (!stack.isEmpty()) {
            resume(stack.peek());
        }
    }

    /** The dialogs the top activity shows. */
    private List<Dialog> dialogs() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context c = d.getContext();
            while (!(c instanceof Activity) && c instanceof ContextWrapper) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            if (d.isShowing() && c == stack.peek().activity()) {
                shown.add(d);
            }
        }
        return shown;
    }

    /** A dialog that has just shown gets window focus, once, as the window manager gives it; true if one did. */
    private boolean focusNewDialogs() {
        boolean any = false;
        for (Dialog d : dialogs()) {
            if (focused.add(d)) {
                d.getWindow().getDecorView().dispatchWindowFocusChanged(true);
                any = true;
            }
        }
        return any;
    }

    /** Prints the top screen's texts and writes its picture, with any dialog drawn over it. */
    private void show() throws Exception {
        Activity activity = stack.peek().activity();
        String name = String.format("%02d-%s", ++shots, activity.getClass().getSimpleName());
        System.out.println("== " + name);
        View decor = activity.getWindow().getDecorView();
        print(decor, "   ");
        for (Dialog d : dialogs()) {
            System.out.println("   [dialog]");
            print(d.getWindow().getDecorView(), "     ");
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            lastToast = toast;
            String text = ShadowToast.getTextOfLatestToast();
            System.out.print("   [toast] " + (text != null ? text + "\n" : ""));
            if (text == null && toast.getView() != null) {
                print(toast.getView(), "");
            }
        }
        File png = new File(OUT, name + ".png");
        picture(decor, png);
        System.out.println("   picture: " + png.getPath());
    }

    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            if (tv.getText().length() > 0) {
                String text = tv.getText().toString();
                System.out.println(indent + (v instanceof EditText ? "[field] " + text : v.isClickable() ? "[" + text + "]" : text));
            } else if (tv.getHint() != null) {
                System.out.println(indent + "(" + tv.getHint() + ")");
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                print(g.getChildAt(i), indent);
            }
        }
    }

    private void picture(View decor, File file) throws Exception {
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        int w = dm.widthPixels, h = dm.heightPixels;
        lay(decor, View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        for (Dialog d : dialogs()) {
            View dv = d.getWindow().getDecorView();
            lay(dv, View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
            int vertical = d.getWindow().getAttributes().gravity & Gravity.VERTICAL_GRAVITY_MASK;
            int top = vertical == Gravity.BOTTOM ? h - dv.getHeight() : vertical == Gravity.TOP ? 0 : (h - dv.getHeight()) / 2;
            canvas.save();
            canvas.translate((w - dv.getWidth()) / 2f, top);
            dv.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Lays a window's root out when the host has not given it a size yet, and sets the frame time its
     * views' animations run by (a view animation started a while ago is drawn as it stands now).
     */
    private static void lay(View root, int widthSpec, int heightSpec) {
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            root.measure(widthSpec, heightSpec);
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        Object attachInfo = ReflectionHelpers.getField(root, "mAttachInfo");
        if (attachInfo != null) {
            ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
        }
    }

    /** What the user does next on the top screen (or its dialog). */
    private void tap(String step) {
        System.out.println("   tap " + step);
        // a dialog takes the taps while it shows
        List<View> roots = new ArrayList<>();
        for (Dialog d : dialogs()) {
            roots.add(d.getWindow().getDecorView());
        }
        if (roots.isEmpty()) {
            roots.add(stack.peek().activity().getWindow().getDecorView());
        }
        int eq = step.indexOf('=');
        String key = eq > 0 ? step.substring(0, eq) : step;
        String value = eq > 0 ? step.substring(eq + 1) : null;
        if ("sms".equals(key) || "keys".equals(key)) {
            // typed on the keys of the top dialog or screen
            String digits = "sms".equals(key) ? GameServer.get().lastPhoneCode(value) : value;
            List<View> keys = find(roots, "keyboard");
            for (char c : String.valueOf(digits).toCharArray()) {
                List<View> digit = keys.isEmpty() ? keys : find(keys.subList(0, 1), String.valueOf(c));
                if (digit.isEmpty()) {
                    System.out.println("   (nothing to tap: " + c + ")");
                    return;
                }
                click(digit.get(0));
            }
            return;
        }
        int nth = 1;
        if (key.matches(".+#\\d+")) {
            nth = Integer.parseInt(key.substring(key.lastIndexOf('#') + 1));
            key = key.substring(0, key.lastIndexOf('#'));
        }
        List<View> found = find(roots, key);
        if (found.size() < nth) {
            System.out.println("   (nothing to tap: " + step + ")");
        } else if (value != null) {
            ((TextView) found.get(nth - 1)).setText(value);
        } else {
            click(found.get(nth - 1));
        }
    }

    /** The shown views with that id name, in the first root that has any, else those with that text. */
    private List<View> find(List<View> roots, String key) {
        int id = app.getResources().getIdentifier(key, "id", app.getPackageName());
        List<View> found = new ArrayList<>();
        for (int pass = id != 0 ? 0 : 1; pass < 2 && found.isEmpty(); pass++) {
            for (View root : roots) {
                collect(root, pass == 0 ? id : 0, key, found);
                if (!found.isEmpty()) {
                    break;
                }
            }
        }
        return found;
    }

    private static void collect(View v, int id, String text, List<View> found) {
        if (!v.isShown()) {
            return;
        }
        if (id != 0 ? v.getId() == id : v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            found.add(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), id, text, found);
            }
        }
    }

    /**
     * The tap goes to the nearest clickable view under the finger (the view or a parent); a list gets
     * the item click only when nothing below it is clickable.
     */
    private static void click(View v) {
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c.isClickable()) {
                c.performClick();
                return;
            }
            ViewParent parent = c.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(c);
                list.performItemClick(c, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        v.performClick();
    }
}
