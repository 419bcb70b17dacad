/*
 * Checks TaskManager's run order on a held queue. A task above HIGH priority holds the worker on a
 * latch while six more are submitted. Releasing the latch must then run the rest highest priority
 * first, in submit order within a priority, and a throwing task must not stop the ones after it.
 */
package norvilia.android.tsou.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest {
	/**
	 * Synchronized because tasks append on the worker's thread while the test thread reads the
	 * list at the end.
	 */
	private final List<String> order = Collections.synchronizedList(new ArrayList<String>());

	@Test
	public void runsTasksHighestPriorityFirstAndGoesOnAfterOneThrows() throws Exception {
		final CountDownLatch gate = new CountDownLatch(1);
		final CountDownLatch done = new CountDownLatch(1);
		TaskManager tm = TaskManager.getInstance();
		// holds the worker while the others queue up
		tm.submit(new Task(Task.TASK_PRIORITY_HIGH + 1) {
			@Override
			protected void doTask() {
				try {
					gate.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
			}
		});
		tm.submit(record(TaskManager.DELETE_BITMAP_CACHE_PRIORITY, "clean"));
		tm.submit(record(Task.TASK_PRIORITY_NORMAL, "normal 1"));
		tm.submit(new Task(Task.TASK_PRIORITY_HIGH) {
			@Override
			protected void doTask() {
				order.add("throws");
				throw new IllegalStateException("task failed");
			}
		});
		tm.submit(record(Task.TASK_PRIORITY_HIGH, "high"));
		tm.submit(record(Task.TASK_PRIORITY_NORMAL, "normal 2"));
		// The final check reads the list once this task has run, so it relies on priority 0
		// ranking below every priority recorded above.
		tm.submit(new Task(0) {
			@Override
			protected void doTask() {
				done.countDown();
			}
		});
		gate.countDown();
		assertTrue(done.await(10, TimeUnit.SECONDS));
		// The two HIGH tasks run first in submit order, then the two NORMAL ones, and the
		// cache-deletion priority runs last.
		assertEquals(Arrays.asList("throws", "high", "normal 1", "normal 2", "clean"), order);
	}

	private Task record(int priority, final String name) {
		return new Task(priority) {
			@Override
			protected void doTask() {
				order.add(name);
			}
		};
	}
}
