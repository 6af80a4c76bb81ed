/*
 * Four states for ad refreshing, declared READY, LIVE, PAUSE, DEAD.
 */
package net.daum.mobilead.protocol;

public enum RefreshState {
	READY,
	LIVE,
	PAUSE,
	DEAD,
}
