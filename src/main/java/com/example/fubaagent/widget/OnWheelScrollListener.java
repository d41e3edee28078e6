/*
 * Callback pair that marks when scrolling on a wheel starts and finishes.
 */
package com.example.fubaagent.widget;

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);
    void onScrollingFinished(WheelView wheel);
}
