/*
 * Contract for a runnable task that reports its outcome as a boolean.
 */
package kd.hdtc.hrbm.business.domain.task;

public interface ITaskService {

    boolean run();
}
