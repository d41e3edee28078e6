/*
 * Declares a model class that has no fields or methods.
 */
package com.example.fubaagent.model;

public class ShouYi {
}
