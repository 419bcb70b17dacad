package norvilia.android.tsou.task;

public abstract class Task {
	public static final int TASK_PRIORITY_NORMAL = 5;
	public static final int TASK_PRIORITY_HIGH = 10;

	// Package-private, so inner subclasses elsewhere still see their outer members by these names.
	final int priority;
	long sequence;

	public Task(int priority) {
		this.priority = priority;
	}

	protected abstract void doTask();
}
