package com.sohu.videodaemon.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWindowManagerGlobal;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host stand-in (not app code, and no test): starts the app on Robolectric as Android would and
 * keeps it running in real time, playing Android's part for activities, services and foreign
 * intents. Control: words appended to target/host/control (up, down, left, right, center, back,
 * menu, screen, stop). Screen: target/host/screen.png. Run it with stubs/run-host.sh.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostRunner {
	private static final Map<String, Integer> KEYS = new HashMap<String, Integer>();
	private static final Map<Integer, Integer> DIRECTIONS = new HashMap<Integer, Integer>();
	static {
		DIRECTIONS.put(KeyEvent.KEYCODE_DPAD_UP, View.FOCUS_UP);
		DIRECTIONS.put(KeyEvent.KEYCODE_DPAD_DOWN, View.FOCUS_DOWN);
		DIRECTIONS.put(KeyEvent.KEYCODE_DPAD_LEFT, View.FOCUS_LEFT);
		DIRECTIONS.put(KeyEvent.KEYCODE_DPAD_RIGHT, View.FOCUS_RIGHT);
		KEYS.put("up", KeyEvent.KEYCODE_DPAD_UP);
		KEYS.put("down", KeyEvent.KEYCODE_DPAD_DOWN);
		KEYS.put("left", KeyEvent.KEYCODE_DPAD_LEFT);
		KEYS.put("right", KeyEvent.KEYCODE_DPAD_RIGHT);
		KEYS.put("center", KeyEvent.KEYCODE_DPAD_CENTER);
		KEYS.put("back", KeyEvent.KEYCODE_BACK);
		KEYS.put("menu", KeyEvent.KEYCODE_MENU);
	}

	private final File dir = new File("target/host");
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	private Application app;

	private static void log(String line) {
		System.out.println("[host] " + line);
	}

	@Test
	public void run() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Host.device(app);
		// A TV is driven by a remote: no touch mode, so the screens' focus requests hold.
		ReflectionHelpers.callStaticMethod(ShadowWindowManagerGlobal.class, "setInTouchMode",
				ReflectionHelpers.ClassParameter.from(boolean.class, false));
		Host.playAnyUrlFor(Integer.getInteger("host.videoSeconds", 600) * 1000);
		dir.mkdirs();
		File control = new File(dir, "control");
		control.delete();
		control.createNewFile();
		long end = System.currentTimeMillis() + Long.getLong("host.seconds", 3600) * 1000;
		log("control: append words to " + control.getPath() + "; screen: " + new File(dir, "screen.png").getPath());
		launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName())
				.setClassName(app, "com.sohu.videodaemon.ui.NewbieGuideActivity"));
		RandomAccessFile reader = new RandomAccessFile(control, "r");
		boolean running = true;
		while (running && System.currentTimeMillis() < end) {
			Host.runFor(20);
			serveIntents();
			String word;
			while (running && (word = reader.readLine()) != null) {
				running = command(word.trim());
			}
		}
		reader.close();
		log("stopping");
		while (!stack.isEmpty()) {
			top().get().finish();
			closeFinished();
		}
		for (String name : new ArrayList<String>(services.keySet())) {
			destroyService(name);
		}
		Host.runFor(5000);
		log("stopped");
	}

	private ActivityController<? extends Activity> top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1);
	}

	private boolean command(String word) throws Exception {
		if (word.equals("stop")) {
			return false;
		} else if (word.equals("screen")) {
			screen();
		} else if (KEYS.containsKey(word) && top() != null) {
			Activity activity = top().get();
			log("key " + word + " to " + activity.getClass().getSimpleName());
			int code = KEYS.get(word);
			if (!activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code)) && DIRECTIONS.containsKey(code)) {
				moveFocus(activity.getWindow().getDecorView(), DIRECTIONS.get(code));
			}
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
			Host.runFor(500);
			serveIntents();
			Host.runFor(100);
			screen();
		} else if (!word.isEmpty()) {
			log("unknown word: " + word);
		}
		return true;
	}

	/** What the window's view root does with an arrow key that the screen did not consume. */
	private void moveFocus(View root, int direction) {
		View focused = root.findFocus();
		if (focused == null) {
			root.restoreDefaultFocus();
			return;
		}
		View next = focused.focusSearch(direction);
		if (next != null && next != focused) {
			Rect rect = new Rect();
			focused.getFocusedRect(rect);
			((ViewGroup) root).offsetDescendantRectToMyCoords(focused, rect);
			((ViewGroup) root).offsetRectIntoDescendantCoords(next, rect);
			if (next.requestFocus(direction, rect)) {
				return;
			}
		}
		root.dispatchUnhandledMove(focused, direction);
	}

	/** What Android does with the intents the app sent and the activities it finished. */
	private void serveIntents() throws Exception {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			if (!services.containsKey(name)) {
				services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
				log("service created: " + name);
			}
			services.get(name).withIntent(intent).startCommand(0, 1);
			log("service started: " + name);
		}
		while ((intent = shadowOf(app).getNextStoppedService()) != null) {
			destroyService(intent.getComponent().getClassName());
		}
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
			launch(intent);
		}
		closeFinished();
	}

	private void destroyService(String name) {
		ServiceController<? extends Service> service = services.remove(name);
		if (service != null) {
			service.destroy();
			log("service destroyed: " + name);
		}
	}

	private void launch(Intent intent) throws Exception {
		ComponentName component = intent.getComponent();
		if (component == null || !component.getPackageName().equals(app.getPackageName())) {
			log("foreign intent (not run): " + intent + " data=" + intent.getData() + " type=" + intent.getType());
			return;
		}
		String name = component.getClassName();
		ActivityInfo info = app.getPackageManager().getActivityInfo(component, 0);
		for (int i = stack.size() - 1; i >= 0 && info.launchMode != ActivityInfo.LAUNCH_MULTIPLE; i--) {
			ActivityController<? extends Activity> open = stack.get(i);
			if (open.get().getClass().getName().equals(name) && !open.get().isFinishing()) {
				while (top() != open) {
					top().get().finish();
					closeFinished();
				}
				open.pause().newIntent(intent).resume();
				log("new intent to " + name);
				return;
			}
		}
		if (top() != null && !top().get().isFinishing()) {
			top().pause().stop();
			log("paused and stopped: " + top().get().getClass().getSimpleName());
		}
		stack.add(Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup());
		log("launched and resumed: " + name);
	}

	private void closeFinished() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> controller = stack.get(i);
			if (controller.get().isFinishing()) {
				boolean wasTop = controller == top();
				stack.remove(i);
				if (wasTop) {
					controller.pause().stop();
				}
				controller.destroy();
				log("finished and destroyed: " + controller.get().getClass().getSimpleName());
				if (wasTop && top() != null && !top().get().isFinishing()) {
					top().restart().resume();
					log("resumed: " + top().get().getClass().getSimpleName());
				}
			}
		}
	}

	private void screen() {
		if (top() == null) {
			log("screen: no activity");
			return;
		}
		View root = top().get().getWindow().getDecorView();
		try {
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			// As a frame on a device: drawn at the current time, so animations are at their frame for it.
			ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
			root.draw(new Canvas(bitmap));
			File file = new File(dir, "screen.png");
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			log("screen of " + top().get().getClass().getSimpleName() + " written to " + file.getPath());
		} catch (Throwable e) {
			log("screen (no native graphics here) of " + top().get().getClass().getSimpleName() + ":");
			describe(root, "  ");
		}
	}

	private void describe(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			log(indent + "text: " + ((TextView) view).getText());
		} else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			log(indent + "image: " + ((ImageView) view).getDrawable());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				describe(((ViewGroup) view).getChildAt(i), indent + " ");
			}
		}
	}
}
