package me.welretor.db.spec;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

/**
 * A product an exhibitor shows. Whether the user already asked the exhibitor for information
 * about it is kept on the device, per product id.
 */
public class Product {

	private static final String PREFS_INFORMATION_REQUESTED = "product_information_requested";

	private String productID;
	private String exhibitorID;
	private String name;
	private String description;
	private List<String> images;

	public String getProductID() {
		return productID;
	}

	public String getExhibitorID() {
		return exhibitorID;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public List<String> getImages() {
		return images;
	}

	/**
	 * False until setInformationRequested has run for this productID on this device. Products with
	 * the same id share one answer.
	 */
	public boolean hasUserRequestedInformation(Context context) {
		return getInformationRequestPrefs(context).getBoolean(productID, false);
	}

	/**
	 * Records the request so the request button stays disabled for this product from now on.
	 */
	public void setInformationRequested(Context context) {
		// apply() writes to disk in the background. The new value is visible to
		// hasUserRequestedInformation at once.
		getInformationRequestPrefs(context).edit().putBoolean(productID, true).apply();
	}

	/**
	 * All products share one private preferences file, keyed by productID. Clearing the app's data
	 * resets every request flag.
	 */
	private static SharedPreferences getInformationRequestPrefs(Context context) {
		return context.getSharedPreferences(PREFS_INFORMATION_REQUESTED, Context.MODE_PRIVATE);
	}
}
