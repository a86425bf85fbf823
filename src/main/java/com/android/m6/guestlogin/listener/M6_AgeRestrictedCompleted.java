/*
 * Callback pair for M6_LicenseVersion.AgeRestricted; each request fires exactly one of the two
 * methods.
 */
package com.android.m6.guestlogin.listener;

/** The answer to the age check. */
public interface M6_AgeRestrictedCompleted {
	void isValid();

	void isNotValid(String errormgs);
}
