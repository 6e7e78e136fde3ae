/*
 * Loads a named plist resource at construction and keeps its first top-level element, as an array,
 * in rootArray, logging the record count. If the constructor returns normally, rootArray has been
 * assigned.
 */
package com.quatera.android.peter.model;

import com.quatera.android.peter.framework.ContextHolder;
import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.ResourceReader;
import com.quatera.android.peter.framework.plist.PlistArray;
import com.quatera.android.peter.framework.plist.PlistReader;

import java.io.IOException;
import java.io.InputStream;

public class DefaultMapHolder {
    public static final String ID = "id";
    public static final String X = "x";
    public static final String Y = "y";

    public PlistArray rootArray;

    public DefaultMapHolder(final ContextHolder contextHolder, final String name) {
        try {
            final InputStream is = ResourceReader.getStream(contextHolder, name);
            rootArray = new PlistReader(is, name).get(0).isArray();
            Platform.debugLog("DefaultMap-record count=" + rootArray.size());
        } catch (IOException e) {
            Platform.debugLog("DefaultMap read error");
            // A missing or unreadable map resource is fatal: the process stops with status -1
            // instead of continuing without map records.
            System.exit(-1);
        }
    }
}
