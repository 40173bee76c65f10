package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The host's part of running the app under Robolectric, as a person would use it: it starts activities the app
 * asks for, hands results back, finishes what the app finishes, lets the main looper and the app's HTTP calls
 * settle, prints what the screen shows, and taps, types and presses back. It never calls the app's own methods.
 */
public class Host {

    private final PrintStream out;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private final List<Boolean> stopped = new ArrayList<>();
    private final List<String> toasts = new ArrayList<>();
    private int toastsPrinted;
    private int toastCount;
    private final Canvas frame = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));

    /** The app time that one user step takes, so that animations such as a page change run their course. */
    private static final double PACE = 0.5;

    public Host(PrintStream out) {
        this.out = out;
    }

    /** Starts the app from the launcher activity that the manifest declares. */
    public Host launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(launch, -1);
        settle();
        return this;
    }

    /** Starts the app from a link, as a browser does: a VIEW intent that the manifest's filters resolve. */
    public Host launch(Uri link) {
        open(new Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE), -1);
        return waitFor(PACE);
    }

    /** Closes every screen, top first, as when the app's task is removed. */
    public void close() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (controller.get().isDestroyed()) continue;
            if (!stopped.get(i)) controller.pause().stop();
            controller.destroy();
        }
        stack.clear();
        requestCodes.clear();
        stopped.clear();
        ShadowLooper.shadowMainLooper().idle();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /**
     * One user step: "tap:ID-or-text", "type:ID=text", "scroll:ID-or-text[=SCREENS]", "back", "wait:SECONDS"; or one the
     * system makes: "push:ACTION=EXTRA", "open:ACTIVITY?NAME=VALUE&...".
     */
    public Host step(String step) {
        if (step.equals("back")) {
            back();
        } else if (step.startsWith("tap:")) {
            tap(step.substring(4));
        } else if (step.startsWith("type:")) {
            String arg = step.substring(5);
            int eq = arg.indexOf('=');
            type(arg.substring(0, eq), arg.substring(eq + 1));
        } else if (step.startsWith("wait:")) {
            waitFor(Double.parseDouble(step.substring(5)));
        } else if (step.startsWith("scroll:")) {
            String arg = step.substring(7);
            int eq = arg.lastIndexOf('=');
            scroll(eq < 0 ? arg : arg.substring(0, eq), eq < 0 ? 1 : Float.parseFloat(arg.substring(eq + 1)));
        } else if (step.startsWith("push:")) {
            String arg = step.substring(5);
            int eq = arg.indexOf('=');
            push(eq < 0 ? arg : arg.substring(0, eq), eq < 0 ? "" : arg.substring(eq + 1));
        } else if (step.startsWith("open:")) {
            openByName(step.substring(5));
        } else {
            throw new IllegalArgumentException("unknown step: " + step);
        }
        return this;
    }

    public Host tap(String what) {
        View view = find(what);
        if (view == null) throw new AssertionError("nothing to tap: " + what + "\n" + screen());
        click(view);
        return waitFor(PACE);
    }

    public Host type(String id, String text) {
        View view = find(id);
        if (!(view instanceof TextView)) throw new AssertionError("nothing to type into: " + id + "\n" + screen());
        view.requestFocus();
        ((TextView) view).setText(text);
        return waitFor(PACE);
    }

    /**
     * Swipes up over the scrolling view that holds that view, so that its content moves about one screen further;
     * where nothing holding it can go further, the swipe pulls at the end (a refresh view then loads more).
     */
    public Host scroll(String what) {
        return scroll(what, 1);
    }

    /** The same swipe over that many screens of the holding view: a part of one for a short swipe, below 0 back. */
    public Host scroll(String what, float screens) {
        View view = find(what);
        if (view == null) throw new AssertionError("nothing to scroll: " + what + "\n" + screen());
        int direction = screens > 0 ? 1 : -1;
        View scroller = null, atEnd = null;
        for (View v = view; v != null && scroller == null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.canScrollVertically(direction)) scroller = v;
            else if (atEnd == null && v.canScrollVertically(-direction)) atEnd = v;
        }
        if (scroller == null) scroller = atEnd != null ? atEnd : view;
        Rect r = new Rect();
        scroller.getGlobalVisibleRect(r);
        View root = scroller.getRootView();
        float x = r.centerX(), from = r.top + r.height() * (direction > 0 ? 0.9f : 0.1f), to = from - r.height() * 0.8f * screens;
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
        }
        // The finger rests before it lifts, so the content stops where the swipe left it instead of flinging on.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_MOVE, x, to, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, to, 0));
        return waitFor(PACE);
    }

    /**
     * Sends the broadcast that the JPush service sends ("NOTIFICATION_OPENED" for cn.jpush.android.intent.
     * NOTIFICATION_OPENED), with the text as its extra (the message's JSON). The app is in the foreground
     * while one of its screens is shown.
     */
    public Host push(String action, String extra) {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo process =
                new ActivityManager.RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), null);
        process.importance = top() != null ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        app.sendBroadcast(new Intent("cn.jpush.android.intent." + action).addCategory(app.getPackageName())
                .setPackage(app.getPackageName()).putExtra("cn.jpush.android.EXTRA", extra));
        return waitFor(PACE);
    }

    /**
     * Starts a declared activity by its name, or the end of it ("activity.PlanActivity"), with string extras
     * ("?order_id=3&type=1"), as the system does for an explicit intent.
     */
    public Host openByName(String what) {
        Application app = RuntimeEnvironment.getApplication();
        int q = what.indexOf('?');
        String name = q < 0 ? what : what.substring(0, q);
        List<String> found = new ArrayList<>();
        try {
            for (ActivityInfo a : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
                if (a.name.equals(name) || a.name.endsWith("." + name)) found.add(a.name);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (found.size() != 1) throw new AssertionError("declared activities named " + name + ": " + found);
        Intent intent = new Intent().setClassName(app, found.get(0)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (q >= 0) {
            for (String pair : what.substring(q + 1).split("&")) {
                int eq = pair.indexOf('=');
                intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        open(intent, -1);
        return waitFor(PACE);
    }

    public Host back() {
        View root = roots().get(roots().size() - 1);
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return waitFor(PACE);
    }

    /** Lets the app's clock run for that long, settling as it goes. */
    public Host waitFor(double seconds) {
        long end = SystemClock.uptimeMillis() + (long) (seconds * 1000);
        while (SystemClock.uptimeMillis() < end) {
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(Math.min(100, end - SystemClock.uptimeMillis())));
            if (tick() || busy()) settle();
        }
        return settle();
    }

    /** Runs the main looper until it is idle and no background thread of the app is busy on a request. */
    public Host settle() {
        long deadline = System.currentTimeMillis() + 30000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < deadline) {
            if (tick() || busy()) {
                quiet = 0;
            } else {
                quiet++;
            }
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return this;
    }

    /** Runs what is due on the main looper, draws a frame, notes a new toast and follows the screens. */
    private boolean tick() {
        ShadowLooper.shadowMainLooper().idle();
        draw();
        if (ShadowToast.shownToastCount() > toastCount) {
            toastCount = ShadowToast.shownToastCount();
            toasts.add(ShadowToast.getTextOfLatestToast());
        }
        return follow();
    }

    /** Draws a frame of every window, which lets scrolling views take their next step as on a device. */
    private void draw() {
        for (View root : roots()) {
            if (root.getWidth() > 0) root.draw(frame);
        }
    }

    private static boolean busy() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            String name = t.getName();
            if ((name.startsWith("Rx") || name.startsWith("OkHttp") || name.startsWith("pool-"))
                    && t.getState() == Thread.State.RUNNABLE) {
                return true;
            }
        }
        return false;
    }

    /** Starts the activities the app asked for, and ends those it finished. Returns true when the stack moved. */
    private boolean follow() {
        boolean moved = false;
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            ShadowActivity.IntentForResult forResult = top() == null ? null : shadowOf(top()).getNextStartedActivityForResult();
            open(intent, forResult != null && forResult.intent == intent ? forResult.requestCode : -1);
            moved = true;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            if (!activity.isFinishing() && !activity.isDestroyed()) continue;
            ActivityController<? extends Activity> controller = stack.remove(i);
            int requestCode = requestCodes.remove(i);
            boolean wasStopped = stopped.remove(i);
            if (!activity.isDestroyed()) {
                if (!wasStopped) controller.pause().stop();
                controller.destroy();
            }
            if (i > 0 && requestCode >= 0) {
                ShadowActivity finished = shadowOf(activity);
                shadowOf(stack.get(i - 1).get()).callOnActivityResult(requestCode, finished.getResultCode(), finished.getResultIntent());
            }
            moved = true;
        }
        if (!stack.isEmpty() && stopped.get(stack.size() - 1)) {
            stopped.set(stack.size() - 1, false);
            stack.get(stack.size() - 1).restart().resume();
            moved = true;
        }
        return moved;
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent, int requestCode) {
        Application app = RuntimeEnvironment.getApplication();
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (name == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
                if (requestCode < 0 || !allow(intent, requestCode) && !photo(intent, requestCode)) {
                    out.println("[host] no screen here for " + intent);
                }
                return;
            }
            name = info.activityInfo.name;
        }
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError("no activity " + name);
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && clearTop(type, intent)) {
            return;
        }
        if (!stack.isEmpty() && !stopped.get(stack.size() - 1)) {
            stack.get(stack.size() - 1).pause().stop();
            stopped.set(stack.size() - 1, true);
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        shadowOf(controller.get()).setIsTaskRoot(stack.isEmpty());
        stack.add(controller);
        requestCodes.add(requestCode);
        stopped.add(false);
        controller.setup();
    }

    /** The system's permission dialog: the person allows what the app asks for. Returns false for any other request. */
    private boolean allow(Intent intent, int requestCode) {
        if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) return false;
        String[] names = intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        out.println("[host] the person allows " + String.join(", ", names));
        top().onRequestPermissionsResult(requestCode, names, new int[names.length]);
        return true;
    }

    /**
     * The system's gallery and camera: asked for a picture, they answer at once with a small photo, as when a person
     * picks or takes one. Returns false for any other request.
     */
    private boolean photo(Intent intent, int requestCode) {
        boolean camera = MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction());
        boolean gallery = (Intent.ACTION_GET_CONTENT.equals(intent.getAction()) || Intent.ACTION_PICK.equals(intent.getAction()))
                && (String.valueOf(intent.getType()).startsWith("image/") || String.valueOf(intent.getData()).contains("images"));
        if (!camera && !gallery) return false;
        Application app = RuntimeEnvironment.getApplication();
        Uri photo = camera ? (Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)
                : Uri.fromFile(new File(app.getCacheDir(), "photo-" + SystemClock.uptimeMillis() + ".jpg"));
        try (OutputStream stream = camera ? app.getContentResolver().openOutputStream(photo) : new FileOutputStream(photo.getPath())) {
            Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, stream);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        out.println("[host] " + (camera ? "camera" : "gallery") + " answers with a photo");
        shadowOf(top()).callOnActivityResult(requestCode, Activity.RESULT_OK, camera ? new Intent() : new Intent().setData(photo));
        return true;
    }

    /**
     * CLEAR_TOP: the screens above a running one of that class close; with SINGLE_TOP it gets the intent,
     * otherwise it closes too and a new one opens. Returns true when the running one took the intent.
     */
    private boolean clearTop(Class<? extends Activity> type, Intent intent) {
        int found = -1;
        for (int i = 0; i < stack.size(); i++) {
            if (stack.get(i).get().getClass() == type) found = i;
        }
        if (found < 0) return false;
        boolean singleTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        for (int i = stack.size() - 1; i >= (singleTop ? found + 1 : found); i--) {
            ActivityController<? extends Activity> controller = stack.remove(i);
            requestCodes.remove(i);
            if (!stopped.remove(i)) controller.pause().stop();
            controller.destroy();
        }
        if (!singleTop) return false;
        ActivityController<? extends Activity> controller = stack.get(found);
        if (stopped.get(found)) {
            controller.newIntent(intent).restart().resume();
            stopped.set(found, false);
        } else {
            controller.pause().newIntent(intent).resume();
        }
        return true;
    }

    /** The windows shown now, bottom first: the top activity, then its dialogs and popups (not those of screens below). */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        for (String name : global.getViewRootNames()) {
            View root = global.getRootView(name);
            if (root == null || !root.isShown()) continue;
            Context owner = root.getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) owner = ((ContextWrapper) owner).getBaseContext();
            boolean otherActivity = owner instanceof Activity && owner != top();
            for (ActivityController<? extends Activity> c : stack) {
                if (c.get() != top() && c.get().getWindow() != null && c.get().getWindow().peekDecorView() == root) {
                    otherActivity = true;
                }
            }
            if (!otherActivity) roots.add(root);
        }
        return roots;
    }

    /**
     * The view with that id name, text or description, looked for in the top window first; "OUTER>INNER" looks for
     * INNER inside the view OUTER, for views of the same text (e.g. "star3>5星").
     */
    public View find(String what) {
        int inside = what.indexOf('>');
        if (inside > 0) {
            View outer = find(what.substring(0, inside));
            return outer == null ? null : find(outer, what.substring(inside + 1));
        }
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = find(roots.get(i), what);
            if (found != null) return found;
        }
        return null;
    }

    private View find(View view, String what) {
        if (!visible(view)) return null;
        if (what.equals(idName(view))
                || (view instanceof TextView && what.equals(String.valueOf(((TextView) view).getText()).trim()))
                || (view instanceof EditText && what.equals(String.valueOf(((EditText) view).getHint())))
                || what.equals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), what);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void click(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.hasOnClickListeners() || v instanceof CompoundButton) {
                v.performClick();
                return;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        view.performClick();
    }

    private static boolean visible(View view) {
        return view.getVisibility() == View.VISIBLE && (view.getWidth() == 0 || view.getGlobalVisibleRect(new Rect()));
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID || (view.getId() >>> 24) != 0x7f) return null;
        try {
            String name = view.getResources().getResourceEntryName(view.getId());
            // The window's own frames are no part of the screen.
            return name.startsWith("action_") ? null : name;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** What the screen shows: the resumed activity, its visible views, new toasts, open dialogs and popups. */
    public String screen() {
        StringBuilder sb = new StringBuilder();
        Activity top = top();
        sb.append("== ").append(top == null ? "(no activity)" : top.getClass().getSimpleName()).append('\n');
        for (View root : roots()) {
            boolean activity = top != null && top.getWindow() != null && root == top.getWindow().peekDecorView();
            if (!activity) sb.append(root.getClass().getSimpleName().contains("Popup") ? "-- popup\n" : "-- dialog\n");
            print(root, 1, sb);
        }
        for (int i = toastsPrinted; i < toasts.size(); i++) sb.append("-- toast: ").append(toasts.get(i)).append('\n');
        toastsPrinted = toasts.size();
        return sb.toString();
    }

    /** Every toast shown so far, in order. */
    public List<String> toasts() {
        return toasts;
    }

    private void print(View view, int depth, StringBuilder sb) {
        if (!visible(view)) return;
        String id = idName(view);
        String text = view instanceof TextView ? String.valueOf(((TextView) view).getText()).replace('\n', ' ').trim() : "";
        CharSequence hint = view instanceof EditText && text.isEmpty() ? ((EditText) view).getHint() : null;
        // A view with neither id nor text, such as a rating star, is known by its description.
        CharSequence description = id == null && text.isEmpty() ? view.getContentDescription() : null;
        boolean shown = id != null || !text.isEmpty() || hint != null || description != null;
        if (shown) {
            for (int i = 0; i < depth; i++) sb.append("  ");
            sb.append(id == null ? "-" : id).append(' ').append(view.getClass().getSimpleName());
            if (!text.isEmpty()) sb.append(" \"").append(text).append('"');
            if (hint != null) sb.append(" (hint: ").append(hint).append(')');
            if (description != null) sb.append(" (").append(description).append(')');
            if (view instanceof CompoundButton && ((CompoundButton) view).isChecked()) sb.append(" [checked]");
            if (view.isSelected()) sb.append(" [selected]");
            if (!view.isEnabled()) sb.append(" [disabled]");
            sb.append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), shown ? depth + 1 : depth, sb);
        }
    }
}
