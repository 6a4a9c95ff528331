package me.welretor.db.tables;

import android.content.res.Resources;
import android.net.Uri;

import me.welretor.R;
import me.welretor.WelreTorApplication;

/**
 * Shared base of the table definitions: every content URI is built under BASE_CONTENT_URI, the
 * provider's authority. Both are read from the application's resources when the first table class
 * loads, so a table class must not be touched before the application object has its context.
 */
public class BaseDatabaseTable {

	/**
	 * Runs during static initialization, so getInstance() must already return the application with
	 * its resources. Otherwise the class fails to load.
	 */
	protected static final Resources resources = WelreTorApplication.getInstance().getResources();

	public static final String CONTENT_AUTHORITY = resources.getString(R.string.provider_authority);

	public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

}
