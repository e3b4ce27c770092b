/*
 * Defines a Runnable unit of work that records ordering links to other tasks, carries a priority
 * and a UI-thread flag, and reports when it ends. Links are kept on both sides: adding an
 * after-task also adds this task to that task's pre-task list, and removing one drops the back
 * link. run() applies the thread priority and moves the state from idle to running to finished
 * around the subclass's execute(). Around that it calls the optional monitor, then notifies
 * listeners, then clears both link lists.
 */
package com.valtelin.sdk.task;

import com.valtelin.sdk.common.log.LogHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A task with pre and after tasks.
 * <ol>
 * <li>It implements {@link Runnable}; {@link #run()} drives the task's state
 * and invokes {@link #execute()}.
 * <li>Subclasses implement {@link #execute()}.
 * <li>When it finished, {@link #notifyFinished()} informs the registered
 * listeners.
 * </ol>
 */
public abstract class PriorityTask implements Runnable {

    /**
     * 任务执行顺序定义
     */
    private volatile ArrayList<PriorityTask> preTasks = new ArrayList<>();
    /**
     * The getters return these live lists, not copies, so a caller's edits change this task's
     * links.
     */
    private volatile ArrayList<PriorityTask> afterTasks = new ArrayList<>();

    /**
     * Applied to the current thread at the start of run(), so it stays in effect on that thread
     * after the task ends.
     */
    private int threadPriority = android.os.Process.THREAD_PRIORITY_BACKGROUND;
    private final static String TAG = "Task";
    protected TaskExecuteMonitor monitor;

    /**
     * Larger values mean higher priority; they are only stored and returned here, never used by
     * run().
     */
    public static final class Priority {
        public static final int LOW = 1;
        public static final int NORMAL = 2;
        public static final int HIGH = 3;
        public static final int HIGHEST = 4;
    }

    public static final class TaskState {
        public static final int IDLE = 0;
        public static final int RUNNING = 1;
        public static final int FINISHED = 2;
    }

    /**
     * 任务状态,0:初始化、1:正在运行、2:结束
     */
    private AtomicInteger taskState = new AtomicInteger(TaskState.IDLE);

    /**
     * 任务名称
     */
    private String taskName;

    /**
     * 任务优先级
     */
    private int taskPriority = Priority.NORMAL;
    /**
     * 是否运行在UI线程
     */
    private boolean runOnUiThread = false;

    protected List<TaskListener> taskExecuteListeners = new ArrayList<TaskListener>();

    public PriorityTask(String name) {
        this(name, Priority.NORMAL, false);
    }

    public PriorityTask(String name, int priority, boolean uiTask) {
        this.taskPriority = priority;
        this.taskName = name;
        this.runOnUiThread = uiTask;

    }

    /**
     * 添加后续任务
     */
    protected synchronized void addAfterTask(final PriorityTask task) {
        if (task != null) {
            afterTasks.add(task);
            // Back link, so the after-task sees this task among its prerequisites.
            task.addPreTask(this);
        }
    }

    /**
     * 添加多个后续任务
     */
    protected synchronized void addAfterTask(PriorityTask... tasks) {
        // A null or empty array does nothing; null elements are skipped by the single-task
        // overload.
        if (tasks == null || tasks.length == 0)
            return;
        for (PriorityTask task : tasks) {
            addAfterTask(task);
        }
    }

    /**
     * 添加前置任务
     */
    protected synchronized void addPreTask(PriorityTask task) {
        // No null or duplicate check, so adding the same after-task twice lists it twice on both
        // sides.
        preTasks.add(task);
    }

    /**
     * 返回依次执行的任务
     */
    public ArrayList<PriorityTask> getAfterTasks() {
        return afterTasks;
    }

    /**
     * 返回前置任务
     */
    public ArrayList<PriorityTask> getPreTasks() {
        return preTasks;
    }

    /**
     * 返回任务名称
     */
    public String getTaskName() {
        return taskName;
    }

    /**
     * 返回任务优先级
     */
    public int getTaskPriority() {
        return taskPriority;
    }

    public int getThreadPriority() {
        return threadPriority;
    }

    /**
     * 是否还有后续任务
     */
    public synchronized boolean hasNext() {
        // After run() completes, recycle() has emptied the list, so this then returns false.
        return afterTasks.size() > 0;
    }

    /**
     * 任务是否结束
     */
    public boolean isFinished() {
        return taskState.get() == TaskState.FINISHED;
    }

    /**
     * 通知任务结束
     */
    protected void notifyFinished() {
        // Listeners are called in registration order, on the thread that ran the task.
        if (!taskExecuteListeners.isEmpty()) {
            for (TaskListener listener : taskExecuteListeners) {
                listener.onTaskFinished(this);
            }
        }
    }

    /**
     * 执行任务
     */
    public abstract void execute();

    /**
     * Only this task's lists are cleared; linked tasks keep their own references to this one.
     */
    protected void recycle() {
        afterTasks.clear();
        preTasks.clear();
    }

    /**
     * 注册监听结果
     */
    public synchronized void registerTaskExecuteListener(TaskListener listener) {
        taskExecuteListeners.add(listener);
    }

    /**
     * 移除依次执行的任务
     */
    protected synchronized void removeAfterTask(PriorityTask task) {
        if (task != null && afterTasks.contains(task)) {
            // Removes only the first occurrence if the task was added more than once.
            afterTasks.remove(task);
            task.removePreTask(this);
        }
    }

    /**
     * 移除前置任务
     */
    protected synchronized void removePreTask(PriorityTask task) {
        if (task != null && preTasks.contains(task)) {
            preTasks.remove(task);
        }
    }

	@Override
	public void run() {
        String threadFlag = Thread.currentThread().getName();
        LogHelper.d(TAG, getTaskName() + " run on thread[" + threadFlag + "]");

		android.os.Process.setThreadPriority(threadPriority);

		// The state is idle during onTaskStart, so isFinished() reads false in that callback.
		switchState(TaskState.IDLE);
		if (monitor != null) {
			monitor.onTaskStart(getTaskName());
		}
		switchState(TaskState.RUNNING);
		execute();
		// If execute() throws, the state stays running and the end callback, listeners and
		// recycle() are all skipped.
		switchState(TaskState.FINISHED);
		if (monitor != null) {
			monitor.onTaskEnd(getTaskName());
		}
		notifyFinished();
		// Runs after the listeners, so they can still read getAfterTasks() when handling
		// completion.
		recycle();
	}

	public boolean runOnUiThread() {
		return runOnUiThread;
	}

	public void setMonitor(TaskExecuteMonitor monitor) {
		this.monitor = monitor;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public void setThreadPriority(int threadPriority) {
		this.threadPriority = threadPriority;
	}

	protected void switchState(int state) {
		this.taskState.set(state);
	}

	@Override
    public String toString() {
        // Appends Object's default class-and-hash form, so tasks with the same name can still be
        // told apart.
        return taskName + ":" + super.toString();
    }

}
