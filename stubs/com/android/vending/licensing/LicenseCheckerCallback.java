// Stand-in for the store's licensing library (no registry serves it): what a licence check answers.
package com.android.vending.licensing;

/**
 * The answers of a licence check, under the names that LicenseCallback implements.
 */
public interface LicenseCheckerCallback {
    /** The check could not decide. */
    void a();

    /** The check could not run, for the reason given. */
    void a(m reason);

    /** The licence server refused the licence. */
    void b();
}
