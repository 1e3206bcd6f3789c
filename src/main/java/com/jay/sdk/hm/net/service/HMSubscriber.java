/*
 * Subscriber with empty callbacks; its onError logs the throwable, so subclasses call super and
 * override only what they need.
 */
package com.jay.sdk.hm.net.service;

import com.jay.sdk.hm.utils.HMLog;

import rx.Subscriber;

public class HMSubscriber<T> extends Subscriber<T> {
	@Override
	public void onCompleted() {
	}

	@Override
	public void onError(Throwable e) {
		HMLog.printStackTrace(e);
	}

	@Override
	public void onNext(T t) {
	}
}
