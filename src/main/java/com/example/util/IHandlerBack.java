/*
 * Single-method callback through which RequestTask.requestBase hands back the reply text as a
 * String.
 */
package com.example.util;

/** Gets the body of a RequestTask reply, on the UI thread. */
public interface IHandlerBack {

	void iHandlerBack(String result);
}
