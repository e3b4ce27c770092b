/*
 * Groups tasks into one composite task framed by two anchor tasks. Tasks added without a
 * dependency follow a start anchor, and each added task leads to a finish anchor unless a later
 * task is made to depend on it. Builder wires this graph, hands out the project and then starts
 * over. Running the project runs only the start anchor. The anchors call back into the project,
 * which reports start and finish to its monitor and listeners; tasks placed before or after the
 * project attach to these anchors.
 */
package com.valtelin.sdk.task;

import com.valtelin.sdk.common.log.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class Project extends PriorityTask implements ProjectExecuteListener {

    private static final String DEFAULT_NAME = "RiverProject";
    private static final String TAG = "Project";
    private List<ProjectExecuteListener> projectListeners = new ArrayList<>();
    /**
     * 起始的实体
     */
    private AnchorTask startTask;
    /**
     * 结尾的实体
     */
    private AnchorTask finishTask;

    public Project() {
        super(DEFAULT_NAME);
    }

    /**
     * 在内部实现
     * 这里主题逻辑使用了 AnchorTask ， 通过一个虚拟任务来进行连接执行
     * <p>
     * 虚拟任务顺序：
     * 起始虚拟任务开始 -> 每一个任务完成 -> 结束任务结束
     *
     * @param afterTasks
     */
    @Override
    protected void addAfterTask(PriorityTask... afterTasks) {
        // Work scheduled after the project hangs off the finish anchor, so it waits for the whole
        // project rather than for a single task inside it.
        finishTask.addAfterTask(afterTasks);
    }

    @Override
    protected void removeAfterTask(PriorityTask task) {
        finishTask.removeAfterTask(task);
    }

    @Override
    public ArrayList<PriorityTask> getAfterTasks() {
        return finishTask.getAfterTasks();
    }

    @Override
    protected void addAfterTask(PriorityTask priorityTask) {
        finishTask.addAfterTask(priorityTask);
    }

    @Override
    protected void addPreTask(PriorityTask task) {
        startTask.addPreTask(task);
    }

    @Override
    protected void removePreTask(PriorityTask task) {
        startTask.removePreTask(task);
    }

    @Override
    public ArrayList<PriorityTask> getPreTasks() {
        return startTask.getPreTasks();
    }

    @Override
    public void execute() {
        // duplicate do nothing , this is base on anchor
    }

    @Override
    public boolean hasNext() {
        return finishTask.hasNext();
    }

    @Override
    protected void recycle() {
        super.recycle();
        projectListeners.clear();
    }

    @Override
    public void run() {
        // Only the start anchor is run; the other tasks hang off it through the links the Builder
        // made. A Project made with its public constructor has no anchors, so run does nothing.
        if (startTask != null) {
            startTask.run();
        }
    }

    public static final class Builder {

        private Project project;
        private TaskExecuteMonitor monitor;
        private AnchorTask startAnchor;
        private AnchorTask finishAnchor;
        private PriorityTask lastTask;
        private boolean hasDependency;

        public Builder() {
            init();
        }

        /**
         * 添加到虚拟锚点的前面
         */
        private void attachLastTask() {
            // A task with no dependency would have nothing leading to it, so it is chained after
            // the start anchor. A task given a dependency is reached through that dependency
            // instead.
            if (!hasDependency && lastTask != null) {
                startAnchor.addAfterTask(lastTask);
            }
        }

        private void init() {
            project = new Project();
            startAnchor = new AnchorTask("StartTask", true, project);
            finishAnchor = new AnchorTask("FinishTask", false, project);
            project.setStartTask(startAnchor);
            project.setFinishTask(finishAnchor);
            monitor = new TaskExecuteMonitor();
            hasDependency = false;
            lastTask = null;
        }

        public Builder addTask(PriorityTask rawTask) {

            attachLastTask();

            final PriorityTask task = rawTask;
            task.addAfterTask(finishAnchor);
            task.registerTaskExecuteListener(project);
            task.setMonitor(monitor);
            hasDependency = false;
            lastTask = task;
            return this;
        }

        public Project build() {
            // With no tasks added, the finish anchor itself hangs off the start anchor, so an
            // empty project still reports start and then finish.
            if (lastTask == null) {
                lastTask = finishAnchor;
            }
            attachLastTask();

            // init replaces all builder state, so the builder can go on to assemble another
            // project without touching the one returned.
            final Project temp = project;
            init();
            return temp;
        }

        public Builder dependsOn(PriorityTask target) {
            if (lastTask != null) {
                // Makes the last added task follow target. Target now reaches the finish anchor
                // through that task, so its direct link to the finish anchor is dropped. Example:
                // addTask(a).addTask(b).dependsOn(a) gives start, a, b, finish.
                target.addAfterTask(lastTask);
                // 不需要依赖最后的锚点了
                target.removeAfterTask(finishAnchor);
                hasDependency = true;
            }
            return this;
        }

        public Builder dependsOn(PriorityTask... targets) {
            // Applies the single-target steps to each non-null target; nothing changes when no
            // task was added or the array is null or empty.
            if (lastTask != null && targets != null && targets.length > 0) {
                for (PriorityTask target : targets) {
                    if (target != null) {
                        target.addAfterTask(lastTask);
                        // 不需要依赖最后的锚点了
                        target.removeAfterTask(finishAnchor);
                        hasDependency = true;
                    }
                }
            }
            return this;
        }

        public Builder dependsOn(Project project) {
            if (lastTask != null && project != null) {
                // lastTask hangs off the other project's finish anchor, so it waits for that whole
                // project, while its link to this project's finish anchor stays.
                project.addAfterTask(lastTask);
                hasDependency = true;
            }
            return this;
        }

        public Builder registerProjectExecuteListener(ProjectExecuteListener listener) {
            project.addProjectListener(listener);
            return this;
        }

        public Builder setProjectName(String name) {
            project.setTaskName(name);
            return this;
        }
    }

    private static final class AnchorTask extends PriorityTask {

        private static final String TAG = "AnchorTask";
        private boolean isFirst;
        private ProjectExecuteListener listener;

        /**
         * The project is also registered as this anchor's task listener, so the project's
         * onTaskFinished fires for the start and finish anchors too.
         */
        public AnchorTask(String name, boolean isFirst, ProjectExecuteListener listener) {
            super(name);
            this.isFirst = isFirst;
            this.listener = listener;
            this.registerTaskExecuteListener(listener);
        }

        @Override
        public void execute() {
            if (listener != null) {
                if (isFirst) {
                    listener.onProjectExecuteStart();
                } else {
                    listener.onProjectExecuteFinished();
                }
            }
        }
    }

    private void setStartTask(AnchorTask startTask) {
        this.startTask = startTask;
    }

    private void setFinishTask(AnchorTask finishTask) {
        this.finishTask = finishTask;
    }

    @Override
    public void onProjectExecuteStart() {
        LogHelper.i(TAG, getTaskName() + " onPorjectExecuteStart");
        if (monitor != null) {
            monitor.onTaskStart(getTaskName());
        }
        switchState(0);
        if (!projectListeners.isEmpty()) {
            for (ProjectExecuteListener listener : projectListeners) {
                listener.onProjectExecuteStart();
            }
        }
    }

    private void addProjectListener(ProjectExecuteListener listener) {
        projectListeners.add(listener);
    }

    @Override
    public void onProjectExecuteFinished() {
        LogHelper.i(TAG, getTaskName() + " onPorjectExecuteFinished");
        if (monitor != null) {
            monitor.onTaskEnd(getTaskName());
        }
        switchState(2);
        if (!projectListeners.isEmpty()) {
            for (ProjectExecuteListener listener : projectListeners) {
                listener.onProjectExecuteFinished();
            }
        }
        // Listeners hear of the finish before notifyFinished runs, and recycle clears the listener
        // list only after both have happened.
        notifyFinished();
        recycle();

    }

    @Override
    public void onTaskFinished(PriorityTask task) {
        LogHelper.i(TAG, getTaskName() + "-" + task.getTaskName() + " onTaskFinished");
        if (!projectListeners.isEmpty()) {
            for (ProjectExecuteListener listener : projectListeners) {
                listener.onTaskFinished(task);
            }
        }
        // Each finished task is reported both to project listeners and to listeners registered on
        // the project as a task.
        if (!taskExecuteListeners.isEmpty()) {
            for (TaskListener taskListener : taskExecuteListeners) {
                taskListener.onTaskFinished(task);
            }
        }
    }
}
