package com.elvavik.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvavik.android.service.DownloadService;
import com.elvavik.android.service.PluginDownloadService;
import com.elvavik.android.service.TTFMService;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
* The host's part of running the app in Robolectric (ServerListener starts the replacement
 * server): media info for the platform
 * player, the services the app starts and binds, the activities it starts, the main looper and
 * the passing of time.
 */
public class AppHost {

	public final Application app = RuntimeEnvironment.getApplication();
	private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
	public final List<Activity> activities = new ArrayList<>();
	private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();
	private int startId = 1;

	public AppHost() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
		service(TTFMService.class);
	}

	public static String server() {
		return System.getProperty("elvavik.server");
	}

	/** The replacement server's data (StubStore), which lives outside the test's sandbox; the server answers while holding its lock. */
	public static Object serverStore() {
		try {
			java.lang.reflect.Field store = ClassLoader.getSystemClassLoader().loadClass("com.elvavik.stubserver.StubServer").getDeclaredField("store");
			store.setAccessible(true);
			return store.get(null);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** A field of the replacement server's data. */
	public static Object serverData(String field) {
		try {
			Object data = serverStore();
			java.lang.reflect.Field f = data.getClass().getDeclaredField(field);
			f.setAccessible(true);
			return f.get(data);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Creates the service and lets the app bind to it, as Android would. */
	@SuppressWarnings("unchecked")
	public <T extends Service> T service(Class<T> cls) {
		ServiceController<T> sc = (ServiceController<T>) services.get(cls);
		if (sc == null) {
			sc = Robolectric.buildService(cls).create();
			services.put(cls, sc);
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, cls),
					new ComponentName(app, cls), sc.get().onBind(new Intent(app, cls)));
		}
		return sc.get();
	}

	/** Runs the main looper, delivers started services' commands, lets a little time pass. */
	public void pump() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		Intent i;
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			Class<?> cls = null;
			String name = i.getComponent() == null ? "" : i.getComponent().getClassName();
			for (Class<?> c : new Class<?>[] { TTFMService.class, DownloadService.class, PluginDownloadService.class }) {
				if (c.getName().equals(name)) cls = c;
			}
			if (cls == null) continue;
			service(cls.asSubclass(Service.class));
			services.get(cls).withIntent(i).startCommand(0, startId++);
		}
	}

	/** Pumps until the condition holds; fails after the time limit. */
	public void waitFor(String what, BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			pump();
			if (cond.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
			SystemClock.sleep(0);
			try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
	}

	private static long lastTap;

	/**
	 * A user's tap on the view (a row or cell of a list or grid: an item click). The app's
	 * double-tap guard (FastDoubleClick) counts wall-clock time, so this first lets 660 ms of it
	 * pass since the last tap, as a user's taps are apart.
	 */
	public boolean tap(View v) {
		waitFor("the double-tap guard", () -> System.currentTimeMillis() - lastTap > 660);
		touchMode(v);
		boolean handled;
		if (!v.hasOnClickListeners() && v.getParent() instanceof android.widget.AdapterView) {
			android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
			int position = list.getPositionForView(v);
			handled = list.performItemClick(v, position, list.getItemIdAtPosition(position));
		} else {
			handled = v.performClick();
		}
		lastTap = System.currentTimeMillis();
		pump();
		return handled;
	}

	/** A user's tap on a row of a list, after the same pause as tap(). */
	public void tapItem(android.widget.AdapterView<?> list, View row, int position) {
		waitFor("the double-tap guard", () -> System.currentTimeMillis() - lastTap > 660);
		touchMode(list);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		lastTap = System.currentTimeMillis();
		pump();
	}

	/** A finger's tap puts its window in touch mode, as on a phone, where lists keep no selected row. */
	private static void touchMode(View v) {
		if (v.isInTouchMode() || v.getViewRootImpl() == null) return;
		v.getViewRootImpl().touchModeChanged(true);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets app time pass on the main looper (delayed posts run). */
	public void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		pump();
	}

	public <T extends Activity> T launch(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		activities.add(c.get());
		controllers.put(c.get(), c);
		layout(c.get());
		pump();
		return c.get();
	}

	public <T extends Activity> T launch(Class<T> cls) {
		return launch(cls, new Intent(app, cls));
	}

	/** Brings up the next activity the app started, or returns null. */
	public Activity next() {
		pump();
		Intent i = shadowOf(app).getNextStartedActivity();
		if (i == null) {
			for (Activity a : activities) {
				i = shadowOf(a).getNextStartedActivity();
				if (i != null) break;
			}
		}
		if (i == null || i.getComponent() == null) return null;
		try {
			return launch(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Android's part once a finishing activity has left the screen: it is paused, stopped and destroyed. */
	public void destroy(Activity a) {
		controllers.get(a).pause().stop().destroy();
		pump();
	}

	/** Hands the result a finished activity set to the activity that started it for a result, as Android does. */
	public void returnResult(Activity child, Activity parent) {
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		pump();
	}

	/** The y of the view's top on the 480x800 screen. */
	public static int top(View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		return at[1];
	}

	public static void layout(Activity a) {
		View v = a.getWindow().getDecorView();
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 800);
	}

	/** A left swipe across the activity, as a finger makes it. */
	public void swipeLeft(Activity a) {
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 420, 400, 0));
		for (int x = 380; x >= 60; x -= 40) {
			a.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, 400, 0));
		}
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 60, 400, 0));
		idleFor(400);
	}

	/** The texts the activity's screen shows, in view order. */
	public static List<String> texts(Activity a) {
		List<String> out = new ArrayList<>();
		collect(a.getWindow().getDecorView(), out);
		return out;
	}

	/** The texts a view and its children show, in view order. */
	public static List<String> textsOf(View v) {
		List<String> out = new ArrayList<>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) {
			CharSequence s = ((TextView) v).getText();
			if (s != null && s.length() > 0) out.add(s.toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
		}
	}

	/**
	 * Runs each test of a class in a fresh sandbox, as Android runs an app in a fresh process: the
	 * app's static state (singletons, cached fragments, flags) starts anew for every test.
	 * Use with @RunWith(AppHost.ProcessRunner.class).
	 */
	public static class ProcessRunner extends org.robolectric.RobolectricTestRunner {
		public ProcessRunner(Class<?> testClass) throws org.junit.runners.model.InitializationError {
			super(testClass);
		}

		@Override
		protected org.robolectric.internal.AndroidSandbox getSandbox(org.junit.runners.model.FrameworkMethod method) {
			try {
				java.lang.reflect.Field manager = org.robolectric.RobolectricTestRunner.class.getDeclaredField("sandboxManager");
				manager.setAccessible(true);
				Object m = manager.get(this);
				java.lang.reflect.Field cache = m.getClass().getDeclaredField("sandboxesByKey");
				cache.setAccessible(true);
				((Map<?, ?>) cache.get(m)).clear();
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
			return super.getSandbox(method);
		}
	}

	/** Renders the activity's screen to a PNG. */
	public static void shot(Activity a, String path) throws Exception {
		layout(a);
		Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		a.getWindow().getDecorView().draw(new Canvas(b));
		try (FileOutputStream o = new FileOutputStream(path)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}
}
