/*
 * Declares an empty final class with no fields or methods.
 */
package net.allenia.callweaverlib;

public final class EmptyHolder {
}
