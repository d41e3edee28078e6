package com.handmark.pulltorefresh.library;

/**
 * Stand-in for ILoadingLayout of handmark's Android-PullToRefresh (not the real library): the
 * texts the header (pull down) and footer (pull up) show.
 */
public interface ILoadingLayout {

	/** Shown while the user pulls, before the threshold is reached. */
	void setPullLabel(CharSequence pullLabel);

	/** Shown while the listener is refreshing. */
	void setRefreshingLabel(CharSequence refreshingLabel);

	/** Shown once a release would refresh. */
	void setReleaseLabel(CharSequence releaseLabel);
}
