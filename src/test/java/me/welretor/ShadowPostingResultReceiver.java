package me.welretor;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * ResultReceiver as Android runs it: a result sent to a receiver made with a Handler arrives on
 * that handler's thread. Robolectric's own shadow calls onReceiveResult on the sending thread,
 * which for a service's background work is not the main thread the app expects. Registered for
 * every test in robolectric.properties.
 */
@Implements(ResultReceiver.class)
public class ShadowPostingResultReceiver {

    @RealObject
    private ResultReceiver realResultReceiver;

    @Implementation
    protected void send(final int resultCode, final Bundle resultData) {
        Runnable receive = () -> ReflectionHelpers.callInstanceMethod(realResultReceiver, "onReceiveResult",
                ClassParameter.from(int.class, resultCode), ClassParameter.from(Bundle.class, resultData));
        // This is the handler given at construction. It is null when the receiver was made without
        // one.
        Handler handler = ReflectionHelpers.getField(realResultReceiver, "mHandler");
        if (handler != null) {
            handler.post(receive);
        } else {
            // Without a handler, the result arrives on the sending thread, as it does on a device.
            receive.run();
        }
    }
}
