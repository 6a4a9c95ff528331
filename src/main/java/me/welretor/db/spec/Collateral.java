package me.welretor.db.spec;

/**
 * A document an exhibitor offers to send by email.
 */
public class Collateral {

	/**
	 * Neither field has a setter or constructor here, so a Collateral built with new holds nulls.
	 */
	private String collateralID;
	private String name;

	public String getCollateralID() {
		return collateralID;
	}

	public String getName() {
		return name;
	}
}
