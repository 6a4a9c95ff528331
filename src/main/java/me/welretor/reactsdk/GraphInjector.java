/*
 * Injection entry points for the two classes that receive a ReactSDK field.
 */
package me.welretor.reactsdk;

public interface GraphInjector {
    void inject(DDGlobalReactInstanceManager instanceManager);

    void inject(ReactPluginFragment target);
}
