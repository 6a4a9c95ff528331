/*
 * Sets ExhibitorDetailsFragment's mApiJobManager from a Provider. injectMembers asks the provider
 * for a value on each call and hands it to the static setter, which writes the package-private
 * field directly.
 */
package me.welretor.ui.exhibitor.details;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.welretor.job.ApiJobManager;

public final class ExhibitorDetailsFragment_MembersInjector implements MembersInjector<ExhibitorDetailsFragment> {
    private final Provider<ApiJobManager> mApiJobManagerProvider;

    public ExhibitorDetailsFragment_MembersInjector(Provider<ApiJobManager> mApiJobManagerProvider) {
        this.mApiJobManagerProvider = mApiJobManagerProvider;
    }

    public static MembersInjector<ExhibitorDetailsFragment> create(Provider<ApiJobManager> mApiJobManagerProvider) {
        return new ExhibitorDetailsFragment_MembersInjector(mApiJobManagerProvider);
    }

    @Override
    public void injectMembers(ExhibitorDetailsFragment instance) {
        injectMApiJobManager(instance, mApiJobManagerProvider.get());
    }

    /**
     * Can also be called on its own to set the field without going through a provider.
     */
    public static void injectMApiJobManager(ExhibitorDetailsFragment instance, ApiJobManager mApiJobManager) {
        instance.mApiJobManager = mApiJobManager;
    }
}
