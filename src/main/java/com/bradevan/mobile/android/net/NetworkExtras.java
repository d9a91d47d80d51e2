/*
 * Declares an empty final class with no declared members.
 */
package com.bradevan.mobile.android.net;

public final class NetworkExtras {
}
