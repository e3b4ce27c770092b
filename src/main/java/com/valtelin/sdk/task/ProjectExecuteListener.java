/*
 * Task listener that also hears when a whole project starts and ends.
 */
package com.valtelin.sdk.task;

public interface ProjectExecuteListener extends TaskListener {

    /**
     * 这个project开始执行了
     */
    void onProjectExecuteStart();

    /**
     * 这个project执行完成了
     */
    void onProjectExecuteFinished();
}
