package com.jalrorel.sdk.hcadstuff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QueueWorkerTest {

	@Test
	public void aDispatchedEventReachesItsSinkThroughTheQueue() throws Exception {
		final Vector<Object> got = new Vector<Object>();
		CryptoUtil.dispatch(new ResultSink() {
			public void complete(Object result) {
				got.add(result);
				got.add(Thread.currentThread());
			}
		}, "x");
		for (int i = 0; i < 500 && got.size() < 2; i++) {
			Thread.sleep(10);
		}
		assertEquals("x", got.get(0));
		assertTrue(got.get(1) instanceof QueueWorker);
	}

	@Test
	public void eachQueuedEventIsSentOnceAndAPendingOneAfterARetry() throws Exception {
		final Vector<Object> sent = new Vector<Object>();
		ResultSink sink = new ResultSink() {
			public void complete(Object result) {
				sent.add(result);
			}
		};
		DeferredResult pending = new DeferredResult();
		EventTask[] events = {new EventTask("a", sink), new EventTask(pending, sink), new EventTask("b", sink)};
		for (EventTask e : events) {
			EventTask.post(e);
		}
		for (int i = 0; i < 500 && (EventTask.worker != null || sent.size() < 3); i++) {
			Thread.sleep(10);
		}
		assertEquals(3, sent.size());
		// the pending result was queued again once, so it is sent after "b"
		assertEquals("[a, b]", sent.subList(0, 2).toString());
		assertEquals(pending, sent.get(2));
		assertEquals(0, EventTask.queue.size());
		for (EventTask e : events) {
			assertTrue(e.isDone());
		}
	}
}
