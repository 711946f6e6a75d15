package com.dortalin.admob;

/**
 * Receives the events of a rewarded ad. Each gets a text describing the event.
 */
public interface HandonAdMobCallback
{
	void onReceive(String info);

	void onFail(String info);

	void onOpen(String info);

	void onStart(String info);

	void onFinish(String info);

	void onCancel(String info);

	void onError(String info);
}
