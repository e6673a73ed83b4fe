/*
 * Builds each fragment's view once. Fields are injected and setListener runs before the first
 * return, and the same view is handed back on later onCreateView calls after being detached from
 * its previous parent. Dialog and toast calls go to the host screen, whether MainActivity or
 * BaseActivity.
 */
package com.obdatia.hxdsb.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.obdatia.hxdsb.MainActivity;
import com.obdatia.hxdsb.activity.BaseActivity;
import com.obdatia.hxdsb.application.HXDSBApplication;
import com.lidroid.xutils.ViewUtils;

/**
 * Base of the app's fragments: the view of setLayoutResID() is made once, injected, then
 * setListener() runs; a reused view is detached from its old parent.
 */
public abstract class BaseFragment extends Fragment {
	/**
	 * Set only when the host is a MainActivity; under any other host it stays null.
	 */
	protected MainActivity activity;
	protected View rootView;

	protected abstract int setLayoutResID();

	protected abstract void setListener();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof MainActivity) {
			this.activity = (MainActivity) activity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is kept across onCreateView calls, so injection and setListener run only once
		// per fragment instance.
		if (rootView == null) {
			rootView = inflater.inflate(setLayoutResID(), container, false);
			ViewUtils.inject(this, rootView);
			setListener();
		}
		// A view can have only one parent. Reattaching a view that still has its old parent makes
		// addView throw IllegalStateException.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	/** Shows the host's progress dialog, whichever kind of screen hosts this fragment. */
	public void showDialog() {
		Activity host = getActivity();
		if (host instanceof MainActivity) {
			((MainActivity) host).showDialog("加载中...");
		} else if (host instanceof BaseActivity) {
			((BaseActivity) host).showDialog();
		}
	}

	public void dismissDialog() {
		Activity host = getActivity();
		if (host instanceof MainActivity) {
			((MainActivity) host).dismissDialog();
		} else if (host instanceof BaseActivity) {
			((BaseActivity) host).dismissDialog();
		}
	}

	public void toast(Object obj) {
		// Falls back to the application context when the fragment is not attached, so the toast
		// still shows.
		Context context = getActivity() != null ? getActivity() : HXDSBApplication.APP;
		Toast.makeText(context, obj != null ? obj.toString() : "提示内容为空", Toast.LENGTH_SHORT).show();
	}
}
