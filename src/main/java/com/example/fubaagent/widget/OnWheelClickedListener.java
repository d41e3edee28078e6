/*
 * Callback that receives a wheel and the index of a clicked item.
 */
package com.example.fubaagent.widget;

public interface OnWheelClickedListener {
    void onItemClicked(WheelView wheel, int itemIndex);
}
