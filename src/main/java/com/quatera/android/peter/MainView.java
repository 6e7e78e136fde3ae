package com.quatera.android.peter;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.widget.EditText;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.framework.event.TouchEvent;

import java.util.concurrent.ConcurrentLinkedQueue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game's surface and its own renderer. The first surface creates the RootObject; every frame
 * runs the game-thread queue, moves start-up one state on, runs the visible draw tree and draws.
 */
public class MainView extends GLSurfaceView implements GLSurfaceView.Renderer {
	public final MainActivity mainActivity;
	/** the text field InputTextDialog shows over the game */
	public final EditText inputView;
	public final WebViewLayer webViewLayer;
	public volatile RootObject rootObject;

	// Game-thread tasks wait here until the top of the next frame (the GL thread on a device).
	private final ConcurrentLinkedQueue<Runnable> gameQueue = new ConcurrentLinkedQueue<Runnable>();

	public MainView(MainActivity mainActivity, EditText inputView, WebViewLayer webViewLayer) {
		super(mainActivity);
		this.mainActivity = mainActivity;
		this.inputView = inputView;
		this.webViewLayer = webViewLayer;
		setPreserveEGLContextOnPause(true);
		setRenderer(this);
	}

	/**
	 * Runs the task on the game thread at the top of the next frame.
	 */
	@Override
	public void queueEvent(Runnable r) {
		gameQueue.add(r);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glDisable(GL10.GL_DITHER);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}

	/**
	 * The first call creates the game at the surface's size. Screens 960 pixels wide or more use
	 * the large (@2x) texture set.
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);
		if (rootObject == null) {
			RootObject ro = new RootObject(width, height, width >= 960, gl, this);
			ro.textureManager.init(this, gl);
			rootObject = ro;
		}
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// Only the tasks queued before this frame: a task that queues another leaves it to the next.
		for (int n = gameQueue.size(); n > 0; n--) {
			gameQueue.poll().run();
		}
		final RootObject ro = rootObject;
		if (ro == null) return;

		// RootObject.run does the work of the current start-up state; the states before
		// TEXTURE_LOADING are stepped here, one per frame. TEXTURE_LOADING moves itself to GAME.
		final RootObject.InitState state = ro.initState;
		runTree(ro);
		if (ro.initState == state && state.ordinal() < RootObject.InitState.TEXTURE_LOADING.ordinal()) {
			ro.initState = RootObject.InitState.values()[state.ordinal() + 1];
		}

		// Drawing with GL is the renderer's part, which is not rebuilt here: the frame is only
		// cleared.
		gl.glClearColor(0f, 0f, 0f, 1f);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		ro.isRendered = true;
	}

	/**
	 * Calls run() on the object and then on its children. Hidden objects run too (dialogs that hide
	 * themselves show again from their own run()); only drawing leaves them out.
	 */
	private static void runTree(DrawObject obj) {
		obj.run();
		for (DrawObject child : obj.getChildAllSnapshot()) {
			runTree(child);
		}
	}

	/**
	 * Screen pixels become game units; the event is handed to the listeners on the game thread,
	 * and only while the game takes events.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		final RootObject ro = rootObject;
		if (ro == null) return true;
		// A second finger starts a pinch: until the last finger is up, moves zoom the farm.
		final boolean isPinchStart = e.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN;
		final float span = e.getPointerCount() < 2 ? 0 : (float) Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
		final TouchEvent.Type type;
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			type = TouchEvent.Type.DOWN;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_MOVE:
			type = TouchEvent.Type.MOVE;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			type = TouchEvent.Type.UP;
			break;
		default:
			return true;
		}
		final TouchEvent event = new TouchEvent(type, (int) (e.getX() / ro.SCREEN_SCALE), (int) (e.getY() / ro.SCREEN_SCALE), e.getEventTime());
		queueEvent(new Runnable() {
			@Override
			public void run() {
				if (isPinchStart && ro.game.isEventEnabled && !ro.game.isPinch) {
					ro.game.isPinch = true;
					ro.game.startSpan = span;
					ro.game.beginFarmScale(ro);
				} else if (ro.game.isPinch && type == TouchEvent.Type.MOVE) {
					if (span > 0) ro.game.setFarmScale(ro, span / ro.game.startSpan);
				} else if (ro.game.isEventEnabled) {
					ro.eventManager.dispatch(event);
				}
				if (type == TouchEvent.Type.UP) ro.game.isPinch = false;
			}
		});
		return true;
	}
}
