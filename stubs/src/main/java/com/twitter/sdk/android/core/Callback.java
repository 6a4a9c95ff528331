// Stand-in for Twitter Kit, a sign-in service that cannot be had here: it keeps the kit's
// configuration and session, signs requests for real, and its sign-in always fails.
package com.twitter.sdk.android.core;

public abstract class Callback<T> {

    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
