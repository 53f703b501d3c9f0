/*
 * Forwards a pager's intercepted and handled touch events to a listener.
 */
package com.obrono.gallery.Entity;

import android.view.MotionEvent;

public interface PagerSwipeListener {
    void OnInterceptTouchEventTriggered(MotionEvent ev);
    void OnTouchEventTriggered(MotionEvent ev);
}
