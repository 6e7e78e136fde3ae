/*
 * An empty subclass of BaseLayer, added as a child of the event farm view.
 */
package com.quatera.android.peter.gameobject.dialog.event.eventview;

import com.quatera.android.peter.gameobject.main.BaseLayer;

public class EventViewBaseLayer extends BaseLayer {
}
