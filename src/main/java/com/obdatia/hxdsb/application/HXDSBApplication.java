/*
 * Keeps the process-wide application instance in a static field, starts push and a crash handler
 * at startup, and tracks live activities on a stack. Other code can then find the top activity,
 * finish every activity, or route a launch through the top one. Activities are expected to call
 * addActivity when created and removeActivity when destroyed, and the most recently added element
 * counts as the current activity.
 */
package com.obdatia.hxdsb.application;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.obdatia.hxdsb.util.Utils;

import java.util.Stack;

public class HXDSBApplication extends Application {

    /**
     * Assigned in onCreate, so it is null until the application object has been created.
     */
    public static HXDSBApplication APP;

    private Stack<Activity> activityStack;

    @Override
    public void onCreate() {
        super.onCreate();
        set(this);
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        // Created here because the system runs Application.onCreate before any activity, so
        // addActivity never sees a null stack.
        activityStack = new Stack<Activity>();

        ForceCloseHandler forceCloseHandler = ForceCloseHandler.newInstance();
        forceCloseHandler.register(this);
    }

    /**
     * Synchronized on add and remove; finishAct and currActivity read the stack without the lock.
     */
    public synchronized void addActivity(Activity act) {
        activityStack.add(act);
    }

    /** A destroyed activity leaves the stack, so currActivity never returns it. */
    public synchronized void removeActivity(Activity act) {
        activityStack.remove(act);
    }

    public static void set(HXDSBApplication application) {
        APP = application;
    }

    public void finishAct() {

        // Each tracked activity is asked to finish, then the stack is emptied so currActivity
        // returns null until another activity is added.
        for (Activity act : activityStack) {
            if (act != null) {
                act.finish();
            }
        }

        activityStack.clear();
    }

    public Activity currActivity() {
        return Utils.isEmpty(activityStack) ? null : activityStack
                .get(activityStack.size() - 1);
    }

    /**
     * 有当前Activity时经由它打开MiddleActivity，否则直接启动intent
     *
     * @param intent
     */
    public void skip(Intent intent) {
        // With a tracked activity, only catid, id and is_img are copied into a new intent
        // addressed by the action "MiddleActivity", defaulting to 0, 0 and false when absent;
        // other extras of the given intent are not carried over.
        if (currActivity() != null) {
            Intent intentTmp = new Intent();
            intentTmp.setAction("MiddleActivity");
            intentTmp.putExtra("catid", intent.getLongExtra("catid", 0));
            intentTmp.putExtra("id", intent.getLongExtra("id", 0));
            intentTmp.putExtra("is_img", intent.getBooleanExtra("is_img", false));
            currActivity().startActivity(intentTmp);
        } else {
            startActivity(intent);
        }
    }
}
