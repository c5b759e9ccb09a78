/*
 * A process-wide singleton holding a list of activities so that all of them can be finished at
 * once. Activities are added with pushActivity and removed with popActivity, and finishAllActivity
 * finishes each one and empties the list.
 */
package com.lorbera.framework;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 界面堆栈管理器
 */

public class MyActivityManager {

    private volatile static MyActivityManager instance;

    /**
     * Lazy creation is synchronized, so concurrent first calls still share one instance.
     */
    public static synchronized MyActivityManager getInstance() {
        if (instance == null) {
            instance = new MyActivityManager();
        }
        return instance;
    }

    private MyActivityManager() {
    }

    private List<Activity> activityList = new ArrayList<>();

    public void pushActivity(Activity activity) {
        if (activityList == null) {
            activityList = new ArrayList<>();
        }
        // A repeated push is ignored, so each activity appears once, in first-push order.
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    public void popActivity(Activity activity) {
        if (activityList != null && activityList.contains(activity)) {
            activityList.remove(activity);
        }
    }

    /**
     * Returns the live list rather than a copy, so changes made through it affect the manager.
     */
    public List<Activity> getActivityList() {
        return activityList;
    }

    public void finishAllActivity() {
        if (activityList != null && activityList.size() != 0) {
            for (Activity activity : activityList) {
                if (activity != null) {
                    activity.finish();
                }
            }
            // Clearing after the loop empties the list even for activities that never call
            // popActivity.
            activityList.clear();
        }
    }
}
