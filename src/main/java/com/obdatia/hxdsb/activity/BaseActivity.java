/*
 * Gives secondary screens a shared lifecycle. onCreate sets the layout named by layoutId() before
 * subclasses inject views, and the screen is registered with the application's activity list until
 * onDestroy. skip passes Serializable values to the next screen keyed "0", "1", and so on, and
 * getVo reads them back. A single lazily created progress dialog serves showDialog and
 * dismissDialog.
 */
package com.obdatia.hxdsb.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.obdatia.hxdsb.application.HXDSBApplication;

import java.io.Serializable;

/**
 * Base of the secondary screens: sets the layout of layoutId(), joins the application's activity
 * stack, and offers the same helpers as MainActivity.
 */
public abstract class BaseActivity extends FragmentActivity {
	protected BaseActivity activity;
	/**
	 * Created on the first showDialog call and reused afterwards, so there is at most one dialog
	 * per screen.
	 */
	private ProgressDialog dialog;

	public abstract int layoutId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		// Runs before any subclass's ViewUtils.inject, so the views it looks up exist.
		setContentView(layoutId());
		// Paired with removeActivity in onDestroy, which keeps the application's list to live
		// screens.
		HXDSBApplication.APP.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		HXDSBApplication.APP.removeActivity(this);
	}

	public void skip(Class<? extends Activity> clazz) {
		startActivity(new Intent(this, clazz));
	}

	/**
	 * With serial = {news, "Notify"}, the extras are "0" -> news and "1" -> "Notify".
	 */
	public void skip(Class<? extends Activity> clazz, Serializable... serial) {
		Intent intent = new Intent(this, clazz);
		Bundle bundle = new Bundle();
		for (int i = 0; i < serial.length; i++) {
			// Keyed by index as strings: "0", "1", ..., as getVo reads them.
			bundle.putSerializable(String.valueOf(i), serial[i]);
		}
		intent.putExtras(bundle);
		startActivity(intent);
	}

	public Serializable getVo(String key) {
		return getIntent().getSerializableExtra(key);
	}

	/**
	 * Inflated with no parent, so the layout's root layout parameters are not applied until the
	 * caller adds the view somewhere.
	 */
	public View makeView(int layoutId) {
		return LayoutInflater.from(this).inflate(layoutId, null);
	}

	public void showDialog() {
		showDialog("加载中...");
	}

	/**
	 * The message is updated even while the dialog is showing. It is not shown on a finishing
	 * activity, where opening a dialog window can fail.
	 */
	public void showDialog(String msg) {
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
		}
		dialog.setMessage(msg);
		if (!dialog.isShowing() && !isFinishing()) {
			dialog.show();
		}
	}

	public void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public void toast(Object obj) {
		// A null argument shows a fixed fallback text instead of throwing.
		Toast.makeText(this, obj != null ? obj.toString() : "提示内容为空", Toast.LENGTH_SHORT).show();
	}
}
