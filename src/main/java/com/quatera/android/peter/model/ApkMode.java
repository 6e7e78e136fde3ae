/*
 * Compile-time flag marking the build as a release APK; always true.
 */
package com.quatera.android.peter.model;

public class ApkMode {
    public static final boolean isReleaseApk = true;
}
