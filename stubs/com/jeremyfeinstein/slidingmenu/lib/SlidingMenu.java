/*
 * Stand-in for the SlidingMenu library, which no package registry serves: a small
 * working replacement written from StudioTime's calls only. It holds the content and a
 * left and a right (secondary) menu laid over it; menus open and close at once, without
 * drag gestures or animation.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT_RIGHT = 2;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private static final int SHADOW_WIDTH = 8;

	public interface OnClosedListener {
		public void onClosed();
	}

	final FrameLayout mContent;
	final FrameLayout mMenu;
	final FrameLayout mSecondaryMenu;
	private OnClosedListener mOnClosedListener;

	public SlidingMenu(Context context) {
		super(context);
		mContent = new FrameLayout(context);
		mMenu = new FrameLayout(context);
		mSecondaryMenu = new FrameLayout(context);
		addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
		addView(mSecondaryMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
		mMenu.setVisibility(View.GONE);
		mSecondaryMenu.setVisibility(View.GONE);
	}

	// Both menus are always there, and there is no dragging for these to govern.
	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int mode) {
	}

	public void setSlidingEnabled(boolean enabled) {
	}

	public void setBehindWidth(int width) {
		mMenu.getLayoutParams().width = width;
		mSecondaryMenu.getLayoutParams().width = width;
		requestLayout();
	}

	public void setContent(int layoutResID) {
		LayoutInflater.from(getContext()).inflate(layoutResID, mContent, true);
	}

	public void setMenu(int layoutResID) {
		LayoutInflater.from(getContext()).inflate(layoutResID, mMenu, true);
	}

	public void setSecondaryMenu(int layoutResID) {
		LayoutInflater.from(getContext()).inflate(layoutResID, mSecondaryMenu, true);
	}

	// the drawable shows in a strip at the right menu's left edge
	public void setSecondaryShadowDrawable(int resID) {
		mSecondaryMenu.setBackgroundResource(resID);
		mSecondaryMenu.setPadding(SHADOW_WIDTH, 0, 0, 0);
	}

	public void setOnClosedListener(OnClosedListener listener) {
		mOnClosedListener = listener;
	}

	public void toggle() {
		if (mMenu.getVisibility() == View.VISIBLE || mSecondaryMenu.getVisibility() == View.VISIBLE) {
			mMenu.setVisibility(View.GONE);
			mSecondaryMenu.setVisibility(View.GONE);
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					if (mOnClosedListener != null)
						mOnClosedListener.onClosed();
				}
			});
		} else
			mMenu.setVisibility(View.VISIBLE);
	}

	public void showSecondaryMenu() {
		mMenu.setVisibility(View.GONE);
		mSecondaryMenu.setVisibility(View.VISIBLE);
	}
}
