package me.welretor.db.dao;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.db.DDSquidDatabase;

/**
 * Access to the stored session notes; Dagger injects the shared database it works on.
 */
public class SessionNoteDAO {

    @Inject
    DDSquidDatabase mDDSquidDatabase;

    public SessionNoteDAO() {
        WelreTorApplication.getInstance().appComponent().inject(this);
    }
}
