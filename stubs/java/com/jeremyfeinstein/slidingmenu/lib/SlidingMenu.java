/*
 * Stand-in for the SlidingMenu library (not served by any registry), written from this
 * project's calls. The menu lies behind the content; opening moves the content aside by the
 * width less the behind offset, draws the shadow at its edge and fades the menu by the fade
 * degree, applies the canvas transformer when the menu is drawn, and calls the open listener.
 * A drag that starts within the margin threshold of the left edge opens it; a tap on the moved
 * content closes it.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_MARGIN = 0;

	public interface CanvasTransformer {
		void transformCanvas(Canvas canvas, float percentOpen);
	}

	public interface OnOpenListener {
		void onOpen();
	}

	private final FrameLayout behind;
	private final FrameLayout above;
	private CanvasTransformer transformer;
	private OnOpenListener onOpenListener;
	private Drawable shadow;
	private int shadowWidth;
	private int behindOffset;
	private int marginThreshold;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private int mode = LEFT;
	private float fadeDegree;
	private float behindScrollScale;
	private float downX = -1;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context) {
			@Override
			protected void dispatchDraw(Canvas canvas) {
				int save = canvas.save();
				if (transformer != null) {
					transformer.transformCanvas(canvas, getPercentOpen());
				}
				super.dispatchDraw(canvas);
				int fade = (int) (fadeDegree * (1 - getPercentOpen()) * 255);
				canvas.drawColor(Color.argb(fade, 0, 0, 0));
				canvas.restoreToCount(save);
			}
		};
		above = new FrameLayout(context);
		behind.setVisibility(View.INVISIBLE);
		addView(behind, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setContent(View content) {
		above.removeAllViews();
		above.addView(content);
	}

	public void setMenu(View menu) {
		behind.removeAllViews();
		behind.addView(menu);
	}

	/**
	 * Only the LEFT mode is defined in this stub, where the library also offers right and
	 * both-sides menus.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setTouchModeAbove(int touchModeAbove) {
		this.touchModeAbove = touchModeAbove;
	}

	public void setTouchmodeMarginThreshold(int marginThreshold) {
		this.marginThreshold = marginThreshold;
	}

	public void setShadowDrawable(int resId) {
		shadow = getResources().getDrawable(resId);
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
	}

	public void setFadeDegree(float fadeDegree) {
		this.fadeDegree = fadeDegree;
	}

	public void setBehindScrollScale(float behindScrollScale) {
		this.behindScrollScale = behindScrollScale;
	}

	public void setBehindCanvasTransformer(CanvasTransformer transformer) {
		this.transformer = transformer;
	}

	public void setOnOpenListener(OnOpenListener onOpenListener) {
		this.onOpenListener = onOpenListener;
	}

	private boolean isMenuShowing() {
		return above.getTranslationX() != 0;
	}

	/**
	 * The animate flag is ignored in this stub: the content jumps to its place at once, where the
	 * library scrolls it smoothly when animate is true.
	 */
	public void toggle(boolean animate) {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}

	private void showMenu() {
		int open = Math.max(getWidth() - behindOffset, 0);
		above.setTranslationX(mode == LEFT ? open : -open);
		behind.setTranslationX(-open * behindScrollScale);
		behind.setVisibility(View.VISIBLE);
		invalidate();
		if (onOpenListener != null) {
			onOpenListener.onOpen();
		}
	}

	public void showContent() {
		above.setTranslationX(0);
		behind.setTranslationX(0);
		behind.setVisibility(View.INVISIBLE);
		invalidate();
	}

	private float getPercentOpen() {
		int open = getWidth() - behindOffset;
		return open <= 0 ? 0 : Math.abs(above.getTranslationX()) / open;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (shadow != null && isMenuShowing()) {
			int edge = (int) above.getTranslationX();
			shadow.setBounds(edge - shadowWidth, 0, edge, getHeight());
			shadow.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			boolean inMargin = touchModeAbove == TOUCHMODE_MARGIN && ev.getX() <= marginThreshold;
			boolean onContent = isMenuShowing() && ev.getX() >= above.getTranslationX();
			downX = inMargin || onContent ? ev.getX() : -1;
		}
		return downX >= 0 && ev.getAction() != MotionEvent.ACTION_DOWN;
	}

	/**
	 * Unlike the library, the content does not follow the finger: a margin drag counts only on
	 * release and opens the menu when the finger ends right of where it went down, and any release
	 * on the moved content closes the menu.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP && downX >= 0) {
			if (isMenuShowing()) {
				showContent();
			} else if (ev.getX() > downX) {
				showMenu();
			}
			downX = -1;
		}
		return downX >= 0 || ev.getAction() == MotionEvent.ACTION_UP;
	}
}
