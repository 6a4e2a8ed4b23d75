/*
 * Rx operator that passes every item and terminal event through unchanged. When no item arrives
 * within the timeout after subscription or after the previous item, it logs the named timeout to
 * analytics instead of failing the stream. call adds a scheduler worker and a SerialSubscription
 * to the downstream subscriber, so both are released when it unsubscribes, and wraps that
 * subscriber in a SerializedSubscriber. TimeoutSubscriber keeps a single pending timer in the
 * serial subscription and replaces it after each item. A count of forwarded items tags each timer,
 * so a timer that fires after a newer item does nothing.
 */
package com.ixrario.app.common.rx.operators;

import com.ixrario.app.common.helpers.AnalyticsHelper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.Subscription;
import rx.observers.SerializedSubscriber;
import rx.subscriptions.SerialSubscription;
import rx.subscriptions.Subscriptions;

/**
 * similar to built in Timeout operator, but doesn't terminate sequence, it only logs an error
 */
public class LogTimeoutOperator<T> implements Observable.Operator<T, T> {
	private final String timeoutName;
	private final Scheduler scheduler;
	private final long timeout;
	private final TimeUnit timeUnit;

	public LogTimeoutOperator(String timeoutName, long timeout, TimeUnit timeUnit, Scheduler scheduler) {
		this.timeoutName = timeoutName;
		this.timeout = timeout;
		this.timeUnit = timeUnit;
		this.scheduler = scheduler;
	}

	@Override
	public Subscriber<? super T> call(Subscriber<? super T> subscriber) {
		final Scheduler.Worker inner = scheduler.createWorker();
		subscriber.add(inner);

		final SerialSubscription serial = new SerialSubscription();
		subscriber.add(serial);

		SerializedSubscriber<T> serialized = new SerializedSubscriber<>(subscriber);

		return new TimeoutSubscriber<T>(serialized, serial, inner, timeout, timeUnit, timeoutName);
	}

	private static final class TimeoutSubscriber<T> extends Subscriber<T> {

		private final Scheduler.Worker inner;
		private final long timeout;
		private final TimeUnit timeUnit;
		private final SerialSubscription serial;
		private final SerializedSubscriber<T> serializedSubscriber;
		private final String timeoutName;
		private final Object gate = new Object();
		/**
		 * Set to 1 by the first onError or onCompleted. After that, later terminal events, items
		 * and timers are all dropped.
		 */
		final AtomicInteger terminated = new AtomicInteger();
		/**
		 * Number of items forwarded so far. Each timer captures this value when it is scheduled
		 * and only logs if the value still matches when it fires. Example: a timer scheduled at
		 * count 3 fires after a fourth item has made the count 4, so it does nothing.
		 */
		final AtomicLong actual = new AtomicLong();

		private TimeoutSubscriber(
				SerializedSubscriber<T> serializedSubscriber, SerialSubscription serial, Scheduler.Worker inner, long timeout,
				TimeUnit timeUnit, String timeoutName) {
			super(serializedSubscriber);
			this.serializedSubscriber = serializedSubscriber;
			this.serial = serial;
			this.inner = inner;
			this.timeout = timeout;
			this.timeUnit = timeUnit;
			this.timeoutName = timeoutName;
			// Scheduling here, rather than on the first item, means a source that never emits is
			// also logged.
			this.serial.set(getSubscription()); //do not defer when constructed
		}

		@Override
		public void onNext(T o) {
			boolean terminatedOrTimedOut = false;
			synchronized (gate) {
				if (terminated.get() == 0) {
					actual.incrementAndGet();
					terminatedOrTimedOut = true;
				}
			}

			// Forwarding happens outside the lock. Setting the new timer into serial unsubscribes
			// the previous one.
			if (terminatedOrTimedOut) {
				serializedSubscriber.onNext(o);
				serial.set(getSubscription());
			}
		}

		private Subscription getSubscription() {
			// remember which emission this timeout belongs to
			final long seqId = actual.get();
			return inner.schedule(() -> onTimeout(seqId), timeout, timeUnit);
		}

		@Override
		public void onError(Throwable e) {
			boolean shouldOnError = false;
			synchronized (gate) {
				if (terminated.getAndSet(1) == 0) {
					shouldOnError = true;
				}
			}

			if (shouldOnError) {
				// The pending timer is cancelled before the error is passed on, so no timeout is
				// logged after termination.
				serial.unsubscribe();
				serializedSubscriber.onError(e);
			}
		}

		@Override
		public void onCompleted() {
			boolean shouldOnCompleted = false;

			synchronized (gate) {
				if (terminated.getAndSet(1) == 0) {
					shouldOnCompleted = true;
				}
			}

			if (shouldOnCompleted) {
				serial.unsubscribe();
				serializedSubscriber.onCompleted();
			}
		}

		void onTimeout(long idx) {
			boolean timedOut = false;
			synchronized (gate) {
				if (idx == actual.get() && terminated.get() == 0) {
					timedOut = true;
				}
			}

			if (timedOut) {
				//Show that it has timed out, but keep the subscription active
				serial.set(Subscriptions.empty());
				AnalyticsHelper.logTimeout(timeoutName, timeout);
			}
		}
	}
}
