/*
 * Declares an empty class with no fields or methods.
 */
package com.example.fubaagent.baidumap;

public class BaiduMap {
}
