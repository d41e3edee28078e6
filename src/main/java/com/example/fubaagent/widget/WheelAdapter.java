/*
 * Text-based wheel adapter contract that supplies an item count, an item string by index, and a
 * maximum length.
 */
package com.example.fubaagent.widget;

public interface WheelAdapter {

	int getMaximumLength();

	int getItemsCount();

	String getItem(int index);

}
