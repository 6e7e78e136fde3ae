/*
 * Adds no members; it differs from a plain DrawObject by its type alone.
 */
package com.quatera.android.peter.framework.drawobject;

public class ClipObject extends DrawObject {
}
