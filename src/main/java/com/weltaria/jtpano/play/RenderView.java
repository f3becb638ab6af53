package com.weltaria.jtpano.play;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.weltaria.jtpano.my.CallBackRender;

/**
 * Stand-in for the 3D sphere renderer of the panorama player: a plain view that draws the loaded
 * panorama flat. It shows 90 degrees of the panorama's 180 degree height, moved by the pitch, and
 * shifts it horizontally by the yaw, wrapping around. A tap shows or hides the player's bars.
 */
public class RenderView extends View {

	private static final int TURN_DELAY = 40;
	private static final double TURN_STEP = 0.5;

	/**
	 * true while the sensor turns the view (setAutoImage); false while it turns by itself.
	 */
	public boolean auto;

	private SphereBody panoBody;
	private CallBackRender call;
	private Handler handler;
	private boolean turning;
	private boolean barsShown = true;
	private double pitch;
	private double yaw;
	private float downX, downY;
	private int touchSlop;
	private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	private Runnable turn = new Runnable() {
		public void run() {
			yaw = (yaw + TURN_STEP) % 360;
			invalidate();
			handler.postDelayed(this, TURN_DELAY);
		}
	};

	public RenderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setCall(CallBackRender call) {
		this.call = call;
	}

	public void setPanoBody(IBody body) {
		this.panoBody = (SphereBody) body;
	}

	public void loadResource(IResourceLoadListener listener) {
		panoBody.load(listener);
	}

	public void requestRender() {
		invalidate();
	}

	/**
	 * Angles in degrees from the rotation sensor; followed only in auto mode.
	 */
	public void setAutoImage(double pitch, double yaw, double roll) {
		if (auto) {
			this.pitch = pitch;
			this.yaw = yaw;
			postInvalidate();
		}
	}

	/**
	 * Binds the turning handler to the calling (UI) thread; called before openHandler.
	 */
	public void openHandler2() {
		handler = new Handler();
	}

	/**
	 * Starts turning the view slowly.
	 */
	public void openHandler() {
		handler.removeCallbacks(turn);
		handler.post(turn);
		turning = true;
	}

	public void closeHandler() {
		if (turning) {
			handler.removeCallbacks(turn);
			turning = false;
		}
	}

	public void destroyBody() {
		closeHandler();
		panoBody = null;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
			if (Math.abs(event.getX() - downX) < touchSlop
					&& Math.abs(event.getY() - downY) < touchSlop) {
				barsShown = !barsShown;
				if (call != null) {
					call.execute(barsShown);
				}
				performClick();
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.BLACK);
		Bitmap pano = panoBody != null ? panoBody.getBitmap() : null;
		int vw = getWidth();
		int vh = getHeight();
		if (pano == null || pano.isRecycled() || vw == 0 || vh == 0) {
			return;
		}
		float ph = 2f * vh;
		float pw = pano.getWidth() * ph / pano.getHeight();
		// Pitch 90 looks straight up (the top edge), -90 straight down.
		float top = (float) (ph / 2 - pitch / 180 * ph - vh / 2f);
		top = Math.max(0, Math.min(ph - vh, top));
		float left = (float) (yaw / 360 * pw) % pw;
		if (left < 0) {
			left += pw;
		}
		for (float x = -left; x < vw; x += pw) {
			canvas.drawBitmap(pano, null, new RectF(x, -top, x + pw, ph - top),
					paint);
		}
	}
}
