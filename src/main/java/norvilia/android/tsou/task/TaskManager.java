package norvilia.android.tsou.task;

import android.util.Log;

import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;

// One worker runs the tasks, highest priority first, in submission order among equals.
public class TaskManager {
	private static final String TAG = "TaskManager";
	public static final int DELETE_BITMAP_CACHE_PRIORITY = 1;
	private static TaskManager instance;
	private final PriorityBlockingQueue<Task> queue = new PriorityBlockingQueue<Task>(11,
			new Comparator<Task>() {
				@Override
				public int compare(Task a, Task b) {
					if (a.priority != b.priority) {
						// Higher priority sorts first, e.g. 10 before 5 before 1, so
						// DELETE_BITMAP_CACHE_PRIORITY tasks wait behind all queued normal and
						// high ones.
						return a.priority > b.priority ? -1 : 1;
					}
					// Equal priorities fall back to the submission number, e.g. two priority-5
					// tasks run in the order submitted.
					return a.sequence < b.sequence ? -1 : (a.sequence == b.sequence ? 0 : 1);
				}
			});
	private long sequence;

	private TaskManager() {
		Thread worker = new Thread("TaskManager") {
			@Override
			public void run() {
				while (true) {
					Task task;
					try {
						task = queue.take();
					} catch (InterruptedException e) {
						return;
					}
					try {
						task.doTask();
					} catch (Throwable e) {
						// Catching Throwable keeps the single worker alive after a task fails.
						Log.e(TAG, "task failed", e);
					}
				}
			}
		};
		// Daemon, so the endless loop does not keep the process from ending.
		worker.setDaemon(true);
		worker.start();
	}

	public static synchronized TaskManager getInstance() {
		if (instance == null) {
			instance = new TaskManager();
		}
		return instance;
	}

	public void submit(Task task) {
		synchronized (this) {
			// Numbering and adding under one lock keeps the sequence order equal to the order
			// tasks enter the queue.
			task.sequence = sequence++;
			queue.add(task);
		}
	}
}
