// Stand-in for Twitter Kit, a sign-in service that cannot be had here: it keeps the kit's
// configuration and session, signs requests for real, and its sign-in always fails.
package com.twitter.sdk.android.core;

public class Result<T> {

    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
