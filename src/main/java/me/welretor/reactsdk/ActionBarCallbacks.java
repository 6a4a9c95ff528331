package me.welretor.reactsdk;

/**
 * Lets a React screen change the action bar of the screen that hosts it.
 */
public interface ActionBarCallbacks {

    /**
     * Called from the React side; the implementation shown switches to the UI thread itself.
     */
    void onSetTitle(String title);

    void onSetNavigationBarHidden(boolean hidden);
}
