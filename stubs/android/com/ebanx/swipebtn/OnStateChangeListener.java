// Stand-in (not the real library) for com.ebanx.swipebtn.OnStateChangeListener.
package com.ebanx.swipebtn;

/**
 * Told when the swipe button becomes active.
 */
public interface OnStateChangeListener {
    void onStateChange(boolean active);
}
