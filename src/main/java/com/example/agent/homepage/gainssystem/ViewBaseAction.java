/*
 * Declares show and hide hooks; ViewLeft and ViewRight leave both empty.
 */
package com.example.agent.homepage.gainssystem;

public interface ViewBaseAction {
	public void show();
	public void hide();
}
