/*
 * Receives the outcome of a license check: a status code and a policy reason.
 */
package prirelor.gmmp.license;

public interface LicenseCallback {
	void onLicenseResult(boolean isTested, int status, int policyReason);
}
