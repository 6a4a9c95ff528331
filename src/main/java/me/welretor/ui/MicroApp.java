package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import me.welretor.model.Grid;

/**
 * One entry of the event's navigation: the screen class a grid opens (a fragment or an activity),
 * the arguments it is opened with, and whether it sits on the bottom bar.
 */
public class MicroApp {

    public enum TYPE {
        FRAGMENT, ACTIVITY
    }

    private final Grid mGrid;
    /**
     * The micro app type's name (e.g. "AGENDA") and the grid title, for toString.
     */
    private final String mName;
    private final String mTitle;
    private TYPE mType;
    /**
     * Must be set before createFragment or createActivityIntent. For FRAGMENT it must be a
     * Fragment with a public no-argument constructor.
     */
    private Class mMicroAppClass;
    /**
     * A later addArgument with the same key overwrites the earlier value, whatever its type.
     */
    private final Bundle mArguments = new Bundle();
    private boolean mOnTabBar;
    private Fragment mFragment;

    public MicroApp(Grid grid, String name, String title, TYPE type) {
        mGrid = grid;
        mName = name;
        mTitle = title;
        mType = type;
    }

    public Grid getGrid() {
        return mGrid;
    }

    public void setType(TYPE type) {
        mType = type;
    }

    public boolean isActivity() {
        return mType == TYPE.ACTIVITY;
    }

    public Class getMicroAppClass() {
        return mMicroAppClass;
    }

    public void setMicroAppClass(Class microAppClass) {
        mMicroAppClass = microAppClass;
    }

    public boolean isOnTabBar() {
        return mOnTabBar;
    }

    public void setOnTabBar(boolean onTabBar) {
        mOnTabBar = onTabBar;
    }

    public void addArgument(String key, String value) {
        mArguments.putString(key, value);
    }

    public void addArgument(String key, boolean value) {
        mArguments.putBoolean(key, value);
    }

    public void addArgument(String key, int value) {
        mArguments.putInt(key, value);
    }

    /**
     * A copy, so whoever receives the arguments cannot change this micro app's own.
     */
    public Bundle createArguments() {
        return new Bundle(mArguments);
    }

    public Intent createActivityIntent(Context context) {
        return new Intent(context, mMicroAppClass);
    }

    /**
     * Makes a new instance of the fragment class with a copy of the arguments. With keep, the new
     * fragment becomes the one getFragment returns, i.e. the screen this micro app is showing.
     */
    public Fragment createFragment(boolean keep) {
        Fragment fragment;
        try {
            // A class without an accessible no-argument constructor ends in IllegalStateException.
            // A non-Fragment class fails the cast.
            fragment = (Fragment) mMicroAppClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("Cannot create " + mMicroAppClass, e);
        }
        fragment.setArguments(createArguments());
        // Without keep, getFragment still returns the earlier kept fragment.
        if (keep) {
            mFragment = fragment;
        }
        return fragment;
    }

    /**
     * The fragment last created with keep, or null.
     */
    public Fragment getFragment() {
        return mFragment;
    }

    @Override
    public String toString() {
        return mName + " (" + mTitle + ")";
    }
}
