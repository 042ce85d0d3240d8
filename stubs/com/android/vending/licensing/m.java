// Stand-in for the store's licensing library (no registry serves it): a licence check's error.
package com.android.vending.licensing;

/**
 * Why a licence check could not run; this stand-in's checker never reports one.
 */
public final class m {
}
