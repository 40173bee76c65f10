/*
 * Keeps five groups of Activity references on a lazily created singleton: general, login,
 * register, ask-doctor and order. This lets all the screens of one flow be finished together.
 * Screens register with the matching add method. The matching remove method calls finish on each
 * non-null member of that group and then empties it, leaving the other groups alone. The groups
 * are HashSets, so registering the same activity twice stores it once.
 */
package com.android.sensu.medical.manager;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

/**
 * 销毁activity管理器
 */

public class ActivityManager {

    /**
     * volatile lets the double-checked locking in getInstance publish the instance with all five
     * sets already built.
     */
    private static volatile ActivityManager sActivityManager;

    private Set<Activity> mActivities;
    private Set<Activity> mLoginActivities;
    private Set<Activity> mRegisterActivities;
    private Set<Activity> mAskDoctorActivities;
    private Set<Activity> mOrderActivities;


    /**
     * All sets are created up front, so add and remove methods never see a null set.
     */
    private ActivityManager() {
        mActivities = new HashSet<>();
        mLoginActivities = new HashSet<>();
        mRegisterActivities = new HashSet<>();
        mAskDoctorActivities = new HashSet<>();
        mOrderActivities = new HashSet<>();
    }

    public static ActivityManager getInstance() {
        if (sActivityManager == null) {
            synchronized (ActivityManager.class) {
                if (sActivityManager == null) {
                    sActivityManager = new ActivityManager();
                }
            }
        }
        return sActivityManager;
    }

    public void addLoginActivity(Activity activity) {
        mLoginActivities.add(activity);
    }

    public void addActivity(Activity activity) {
        mActivities.add(activity);
    }

    public void addRegisterActivity(Activity activity) {
        mRegisterActivities.add(activity);
    }

    public void removeActivities() {
        // The set is emptied after finishing its entries, so a repeat call finishes nothing
        // further. Null entries are skipped.
        for (Activity activity : mActivities) {
            if (activity != null) {
                activity.finish();
            }
        }
        mActivities.clear();
    }

    public void removeLoginActivities() {
        // Same pattern as removeActivities, applied only to the login group.
        for (Activity activity : mLoginActivities) {
            if (activity != null) {
                activity.finish();
            }
        }
        mLoginActivities.clear();
    }

    public void removeRegisterActivities() {
        for (Activity activity : mRegisterActivities) {
            if (activity != null) {
                activity.finish();
            }
        }
        mRegisterActivities.clear();
    }

    public void AddAskDoctorActivities(Activity activity) {
        mAskDoctorActivities.add(activity);
    }

    public void removeAskDoctorActivities() {
        for (Activity activity : mAskDoctorActivities) {
            if (activity != null) {
                activity.finish();
            }
        }
        mAskDoctorActivities.clear();
    }

    public void addOrderActivity(Activity activity) {
        mOrderActivities.add(activity);
    }

    /**
     * Finishing order follows HashSet iteration and is unspecified; only the order group is
     * touched.
     */
    public void removeOrderActivities() {
        for (Activity activity : mOrderActivities) {
            if (activity != null) {
                activity.finish();
            }
        }
        mOrderActivities.clear();
    }
}
