package com.quatera.android.peter;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.framework.drawobject.RotateSpriteObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.StaticTextObject;
import com.quatera.android.peter.framework.drawobject.TextObject;
import com.quatera.android.peter.framework.event.ButtonInterface;
import com.quatera.android.peter.gameobject.common.CloseButton;
import com.quatera.android.peter.gameobject.common.CommonButton;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * Does the host's part for tests, under Robolectric: starts MainActivity, calls its MainView
 * renderer with the GL10 stand-in, gives the device's input (touches at game coordinates, the back
 * key, typed text, the accelerometer) and lists what is on screen. The screen is 960x640 pixels, so
 * game units and pixels are the same.
 * Use it in a test run with RobolectricTestRunner; close it at the end.
 */
public class GameHarness implements AutoCloseable {
	public static final int WIDTH = 960;
	public static final int HEIGHT = 640;
	/** frames allowed for the start-up to reach the title */
	static final int START_FRAMES = 40;

	public final ActivityController<MainActivity> controller;
	public final MainActivity activity;
	public final MainView view;
	public final GL10 gl = GlStub.create();
	private final SecurityManager previousSecurity;
	private long eventTime;
	private long downTime;

	/**
	 * A button on screen: its object and its touch rectangle in game units.
	 */
	public static class Button {
		public final DrawObject object;
		public final int x, y, w, h;

		Button(DrawObject object, int x, int y, int w, int h) {
			this.object = object;
			this.x = x;
			this.y = y;
			this.w = w;
			this.h = h;
		}

		public int centerX() {
			return x + w / 2;
		}

		public int centerY() {
			return y + h / 2;
		}

		@Override
		public String toString() {
			return name(object) + " [" + x + "," + y + " " + w + "x" + h + "]";
		}
	}

	/**
	 * Starts a new player's game and runs it up to the title.
	 */
	public static GameHarness start() {
		return start(null);
	}

	/**
	 * Starts a player past the tutorial and takes it through the title to the farm, closing the
	 * start-up popups (closeWindows).
	 */
	public static GameHarness startOnFarm() {
		final GameHarness h = start();
		final RootObject ro = h.ro();
		ro.userData.isTutorialEnabled = false;
		ro.dataHolders.saveDataManager.saveImpl(ro.userData);
		h.tap(480, 300);
		h.until(() -> ro.game.farm != null, 500);
		h.closeWindows();
		return h;
	}

	/**
	 * OK (else close, else back) on every dialog until the farm stays alone with nothing queued
	 * (popups may come late); a dialog gets 10 frames to settle before its buttons are read.
	 */
	public void closeWindows() {
		final RootObject ro = ro();
		int idle = 0;
		for (int i = 0; i < 300 && idle < 30; i++) {
			if (ro.game.isFarmOnly() && ro.game.windowQueue.peekWindow() == null) {
				idle++;
				frame();
				sleep(10);
				continue;
			}
			idle = 0;
			for (int f = 0; f < 10; f++) {
				frame();
				sleep(10);
			}
			final Button ok = button(CommonButton.class);
			final Button close = button(CloseButton.class);
			if (ok != null) tap(ok);
			else if (close != null) tap(close);
			else back();
		}
		if (!ro.game.isFarmOnly()) {
			throw new AssertionError("the farm is not alone; screen:\n" + dump());
		}
	}

	/**
	 * @param save a save file to put in place before the start (as a device would already hold
	 *             one), or null for a new player
	 */
	public static GameHarness start(byte[] save) {
		final GameHarness h = new GameHarness();
		try {
			h.view.onSurfaceCreated(h.gl, null);
			h.view.onSurfaceChanged(h.gl, WIDTH, HEIGHT);
			if (save != null) {
				h.ro().dataHolders.saveDataManager.putSaveFile(save);
			}
			h.until(new BooleanSupplier() {
				@Override
				public boolean getAsBoolean() {
					return h.ro().initState == RootObject.InitState.GAME && h.ro().game.title != null;
				}
			}, START_FRAMES);
		} catch (RuntimeException | Error e) {
			h.close();
			throw e;
		}
		return h;
	}

	@SuppressWarnings("removal")
	private GameHarness() {
		previousSecurity = System.getSecurityManager();
		trapExit();
		try {
			// the device's accelerometer, there before the game registers for it
			final SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
			shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
			controller = Robolectric.buildActivity(MainActivity.class).setup();
		} catch (RuntimeException | Error e) {
			System.setSecurityManager(previousSecurity);
			throw e;
		}
		activity = controller.get();
		view = activity.mainView;
	}

	/**
	 * The game ends the process on a missing file (System.exit); here that becomes an exception in
	 * the test instead.
	 */
	@SuppressWarnings("removal")
	private static void trapExit() {
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}

			@Override
			public void checkExit(int status) {
				// the test runner's own exit at the end stays allowed
				for (StackTraceElement e : new Throwable().getStackTrace()) {
					if (e.getClassName().startsWith("org.apache.maven.surefire")) return;
				}
				throw new SecurityException("the game called System.exit(" + status + ")");
			}
		});
	}

	public RootObject ro() {
		return view.rootObject;
	}

	/**
	 * One frame: the UI thread's waiting tasks, the renderer's frame, then the UI tasks it posted.
	 */
	public void frame() {
		idle();
		view.onDrawFrame(gl);
		idle();
	}

	public void frames(int n) {
		for (int i = 0; i < n; i++) {
			frame();
		}
	}

	/**
	 * Runs frames 10 ms apart for ms milliseconds of wall time (a held press, the game's clock,
	 * answers from other threads).
	 */
	public void waitFor(long ms) {
		final long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			frame();
			sleep(10);
		}
	}

	/**
	 * Runs frames (10 ms apart, for answers from other threads) until the condition holds and no
	 * request thread is busy (some answers build the screen on the request's own thread, so what
	 * the condition sees may still be half built).
	 *
	 * @throws AssertionError when the condition does not hold within maxFrames
	 */
	public void until(BooleanSupplier condition, int maxFrames) {
		for (int i = 0; i < maxFrames; i++) {
			if (condition.getAsBoolean() && !requestBusy()) return;
			frame();
			sleep(10);
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("condition not reached in " + maxFrames + " frames; screen:\n" + dump());
		}
	}

	/** A thread of the game's requests (HttpGetBase's pool, "http") that is not parked idle. */
	private static boolean requestBusy() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if ("http".equals(t.getName()) && t.getState() != Thread.State.WAITING && t.getState() != Thread.State.TIMED_WAITING) {
				return true;
			}
		}
		return false;
	}

	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A tap (down and up) at game coordinates, with a frame after each.
	 */
	public void tap(int x, int y) {
		down(x, y);
		up(x, y);
	}

	public void tap(Button b) {
		tap(b.centerX(), b.centerY());
	}

	/**
	 * A finger down at game coordinates, then a frame; move and up continue the same touch.
	 */
	public void down(int x, int y) {
		downTime = Math.max(eventTime + 20, SystemClock.uptimeMillis());
		touch(MotionEvent.ACTION_DOWN, x, y);
	}

	public void move(int x, int y) {
		touch(MotionEvent.ACTION_MOVE, x, y);
	}

	public void up(int x, int y) {
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/**
	 * A finger moving from the first point to the second with wall time between the moves (the farm
	 * samples moves by the clock): a drag in 10 steps 20 ms apart that rests 200 ms before it lifts,
	 * so nothing coasts; a fling in 5 steps 12 ms apart, lifted while moving.
	 */
	public void drag(int x1, int y1, int x2, int y2, boolean fling) {
		final int steps = fling ? 5 : 10;
		down(x1, y1);
		for (int i = 1; i <= steps; i++) {
			sleep(fling ? 12 : 20);
			move(x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps);
		}
		if (!fling) waitFor(200);
		up(x2, y2);
	}

	public void drag(int x1, int y1, int x2, int y2) {
		drag(x1, y1, x2, y2, false);
	}

	/**
	 * Two fingers on a line through (x, y), level, their span going from one value to the other in
	 * 5 steps 20 ms apart: the first finger down, the second, the moves, the second up, the first.
	 */
	public void pinch(int x, int y, int from, int to) {
		down(x - from / 2, y);
		pointers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, from);
		for (int i = 1; i <= 5; i++) {
			sleep(20);
			pointers(MotionEvent.ACTION_MOVE, x, y, from + (to - from) * i / 5);
		}
		pointers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, to);
		up(x - to / 2, y);
	}

	private void pointers(int action, int x, int y, int span) {
		final MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
		final MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = (x + (i == 0 ? -span : span) / 2f) * ro().SCREEN_SCALE;
			coords[i].y = y * ro().SCREEN_SCALE;
		}
		eventTime = Math.max(eventTime + 20, SystemClock.uptimeMillis());
		dispatch(MotionEvent.obtain(downTime, eventTime, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/**
	 * Event times advance 20 ms per event: the test's clock stands still, and scroll areas measure
	 * speed between events.
	 */
	private void touch(int action, int x, int y) {
		eventTime = Math.max(eventTime + 20, SystemClock.uptimeMillis());
		dispatch(MotionEvent.obtain(downTime, eventTime, action, x * ro().SCREEN_SCALE, y * ro().SCREEN_SCALE, 0));
	}

	private void dispatch(MotionEvent e) {
		view.dispatchTouchEvent(e);
		e.recycle();
		frame();
	}

	/**
	 * What the keyboard does on the game's text field (shown by InputTextDialog): the text set,
	 * then its Done action through the field's own listener; then two frames.
	 */
	public void type(String text) {
		idle();
		final EditText field = view.inputView;
		if (field.getVisibility() != View.VISIBLE) throw new IllegalStateException("no text field is shown");
		field.setText(text);
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		frames(2);
	}

	/**
	 * An accelerometer reading (m/s^2 on the device's x, y, z), delivered to the listeners
	 * registered for the sensor as the device delivers it; it holds until the next. Then a frame.
	 */
	public void tilt(float x, float y, float z) {
		final SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		final Sensor sensor = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
				.setValues(new float[] {x, y, z}).setTimestamp(System.nanoTime()).build(), sensor);
		frame();
	}

	/**
	 * The back key, as the device sends it to the activity, then two frames.
	 */
	public void back() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		frames(2);
	}

	// ---- what is on screen (visible objects of the draw tree) ----

	public List<String> texts() {
		final List<String> result = new ArrayList<String>();
		for (DrawObject o : visible()) {
			final String t = textOf(o);
			if (t != null && !t.isEmpty()) result.add(t);
		}
		return result;
	}

	public List<String> sprites() {
		final List<String> result = new ArrayList<String>();
		for (DrawObject o : visible()) {
			final String k = keyOf(o);
			if (k != null) result.add(k);
		}
		return result;
	}

	public List<Button> buttons() {
		final List<Button> result = new ArrayList<Button>();
		for (DrawObject o : visible()) {
			if (o instanceof ButtonInterface) {
				final int[] area = ((ButtonInterface) o).getTouchArea();
				if (area == null) continue;
				final int[] base = origin(o);
				result.add(new Button(o, base[0] + area[0], base[1] + area[1], area[2], area[3]));
			}
		}
		return result;
	}

	/**
	 * The first visible button of the given class (or a subclass), or null.
	 */
	public Button button(Class<?> type) {
		for (Button b : buttons()) {
			if (type.isInstance(b.object)) return b;
		}
		return null;
	}

	/**
	 * The first visible button drawn with the given sprite key, or null.
	 */
	public Button buttonWithKey(String spriteKey) {
		for (Button b : buttons()) {
			if (spriteKey.equals(keyOf(b.object))) return b;
		}
		return null;
	}

	/**
	 * The first visible button whose own text or a child's text is the given one, or null.
	 */
	public Button buttonWithText(String text) {
		for (Button b : buttons()) {
			if (text.equals(textOf(b.object))) return b;
			for (DrawObject c : b.object.getChildAllSnapshot()) {
				if (c.isVisible && text.equals(textOf(c))) return b;
			}
		}
		return null;
	}

	/**
	 * The visible objects of the given type, in draw order.
	 */
	public <T> List<T> find(Class<T> type) {
		final List<T> result = new ArrayList<T>();
		for (DrawObject o : visible()) {
			if (type.isInstance(o)) result.add(type.cast(o));
		}
		return result;
	}

	public boolean showsText(String text) {
		return texts().contains(text);
	}

	/**
	 * The visible draw tree, one object a line, indented by depth: class, text, sprite key (with
	 * "(no texture)" when no texture is registered under it) and touch rectangle; then the game's
	 * text field with its text while it is shown.
	 */
	public String dump() {
		final StringBuilder sb = new StringBuilder();
		if (ro() != null) dump(ro(), 0, sb);
		if (view.inputView.getVisibility() == View.VISIBLE) sb.append("text field \"").append(view.inputView.getText()).append("\"\n");
		return sb.toString();
	}

	private void dump(DrawObject o, int depth, StringBuilder sb) {
		if (!o.isVisible) return;
		final String text = textOf(o);
		final String key = keyOf(o);
		final boolean isButton = o instanceof ButtonInterface && ((ButtonInterface) o).getTouchArea() != null;
		if (text != null || key != null || isButton || o.getChildAllSnapshot().length > 0) {
			for (int i = 0; i < depth; i++) sb.append("  ");
			sb.append(name(o));
			if (text != null && !text.isEmpty()) sb.append(" text=\"").append(text).append('"');
			if (key != null) {
				sb.append(" sprite=").append(key);
				if (ro().textureManager.findTexture(key) == null) sb.append("(no texture)");
			}
			if (isButton) {
				final int[] area = ((ButtonInterface) o).getTouchArea();
				final int[] base = origin(o);
				sb.append(" button=[").append(base[0] + area[0]).append(',').append(base[1] + area[1]).append(' ')
						.append(area[2]).append('x').append(area[3]).append(']');
			}
			sb.append('\n');
		}
		for (DrawObject c : o.getChildAllSnapshot()) {
			dump(c, depth + 1, sb);
		}
	}

	private List<DrawObject> visible() {
		final List<DrawObject> result = new ArrayList<DrawObject>();
		if (ro() != null) collect(ro(), result);
		return result;
	}

	private static void collect(DrawObject o, List<DrawObject> result) {
		if (!o.isVisible) return;
		result.add(o);
		for (DrawObject c : o.getChildAllSnapshot()) {
			collect(c, result);
		}
	}

	/**
	 * The point that touch areas are relative to: the sum of the object's and its ancestors'
	 * positions, the root's left out (as ScreenUtil.toObjXY does).
	 */
	private static int[] origin(DrawObject o) {
		int x = 0, y = 0;
		DrawObject cur = o;
		DrawObject parent = cur.getParentObject();
		while (parent != null && parent != cur) {
			x += cur.x;
			y += cur.y;
			cur = parent;
			parent = cur.getParentObject();
		}
		return new int[] {x, y};
	}

	private static String textOf(DrawObject o) {
		if (o instanceof TextObject) return ((TextObject) o).text;
		if (o instanceof StaticTextObject) return ((StaticTextObject) o).text;
		return null;
	}

	private static String keyOf(DrawObject o) {
		if (o instanceof SpriteObject) return ((SpriteObject) o).key;
		if (o instanceof RotateSpriteObject) return ((RotateSpriteObject) o).key;
		return null;
	}

	static String name(Object o) {
		final Class<?> c = o.getClass();
		if (!c.isAnonymousClass()) return c.getSimpleName();
		Class<?> outer = c.getEnclosingClass();
		while (outer.isAnonymousClass()) outer = outer.getEnclosingClass();
		return outer.getSimpleName() + "$" + c.getSuperclass().getSimpleName();
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@SuppressWarnings("removal")
	@Override
	public void close() {
		try {
			if (!activity.isFinishing()) controller.pause();
			controller.stop().destroy();
		} finally {
			System.setSecurityManager(previousSecurity);
		}
	}
}
