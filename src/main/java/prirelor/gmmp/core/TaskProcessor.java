/*
 * Runs queued Runnables on a small set of worker threads that start on demand and exit when the
 * queue is empty. addTask enqueues a task and starts a worker while fewer than maxThreads are
 * active. Each worker polls tasks until none remain, then deregisters itself. Queue replacement,
 * polling and thread counting all share the object's monitor, which keeps the active count
 * consistent with the queue.
 */
package prirelor.gmmp.core;

import android.os.Process;

import prirelor.gmmp.util.Logger;

import java.util.Collection;
import java.util.Hashtable;
import java.util.concurrent.ConcurrentLinkedQueue;

public class TaskProcessor implements Runnable {
    /**
     * Number of workers currently running; it is incremented when a thread starts and decremented
     * in onThreadExit, both under the monitor.
     */
    int activeThreads;
    int maxThreads;
    /**
     * Queue length limit for normal adds; head insertions are not trimmed.
     */
    int maxTasks;
    int priority;
    Hashtable threads;
    ConcurrentLinkedQueue tasks;

    public TaskProcessor() {
        this.tasks = new ConcurrentLinkedQueue();
        this.maxTasks = Integer.MAX_VALUE - 1;
        reset();
    }

    public TaskProcessor(int i) {
        this.tasks = new ConcurrentLinkedQueue();
        this.maxTasks = i;
        reset();
    }

    private void reset() {
        this.activeThreads = 0;
        this.maxThreads = 1;
        this.threads = new Hashtable();
        this.priority = 1;
    }

    public void setPriority(int i) {
        this.priority = i;
    }

    public void setMaxThreads(int i) {
        this.maxThreads = i;
    }

    public void addTask(Runnable runnable) {
        addTaskWithOrder(runnable, false);
    }

    // z puts the task at the head of the queue; otherwise the oldest task is dropped once maxTasks is exceeded
    public void addTaskWithOrder(Runnable runnable, boolean z) {
        Logger.verbose("TaskProcessor", "addTask()");
        try {
            synchronized (this) {
                // Head insertion rebuilds the queue as the new task followed by the old contents.
                // Workers poll through the field under the same lock, so they pick up the new
                // queue.
                if (z) {
                    ConcurrentLinkedQueue concurrentLinkedQueue = this.tasks;
                    this.tasks = new ConcurrentLinkedQueue();
                    this.tasks.add(runnable);
                    this.tasks.addAll(concurrentLinkedQueue);
                } else {
                    this.tasks.add(runnable);
                    // For example, with maxTasks 3 and three queued tasks, a fourth add drops the
                    // oldest one.
                    if (this.tasks.size() > this.maxTasks) {
                        this.tasks.poll();
                    }
                }
                if (this.activeThreads < this.maxThreads) {
                    Logger.debug("TaskProcessor", "Starting thread");
                    this.activeThreads++;
                    Thread thread = new Thread(this);
                    this.threads.put(Long.valueOf(thread.getId()), thread);
                    thread.start();
                }
            }
        } catch (Throwable th) {
            Logger.logException("TaskProcessor", th);
        }
    }

    public void run() {
        try {
            // Applies the Android thread priority to this worker; the default set in reset is 1.
            Process.setThreadPriority(this.priority);
            while (true) {
                Runnable nextTask = nextTask();
                if (nextTask != null) {
                    nextTask.run();
                    Thread.sleep(0, 10);
                } else {
                    // Re-checks under the monitor. If an addTask enqueued a task after the poll,
                    // this worker sees it and keeps going; otherwise it decrements the count
                    // first, so a later addTask starts a new worker.
                    synchronized (this) {
                        if (!this.tasks.isEmpty()) {
                            continue;
                        }
                        onThreadExit((Exception) null);
                    }
                    return;
                }
            }
        } catch (Exception e) {
            // A task that throws ends this worker. Tasks still queued wait until the next addTask
            // starts a new worker.
            onThreadExit(e);
        }
    }

    private Runnable nextTask() {
        Runnable runnable;
        synchronized (this) {
            runnable = (Runnable) this.tasks.poll();
        }
        return runnable;
    }

    private void onThreadExit(Exception exc) {
        if (exc != null) {
            Logger.logException("TaskProcessor", "Error processing tasks", exc);
        } else {
            Logger.debug("TaskProcessor", "Finished processing tasks");
        }
        synchronized (this) {
            this.threads.remove(Long.valueOf(Thread.currentThread().getId()));
            this.activeThreads--;
        }
    }

    /**
     * Clears the queue, then waits up to 1000 ms for each registered worker while holding the
     * monitor. An interrupt ends the waiting and is logged.
     */
    public void stop() {
        clearTasks();
        try {
            synchronized (this) {
                for (Thread thread : (Collection<Thread>) this.threads.values()) {
                    thread.join(1000);
                }
            }
        } catch (InterruptedException e) {
            Logger.error("TaskProcessor", e.getMessage());
        }
    }

    public void clearTasks() {
        synchronized (this) {
            this.tasks.clear();
        }
    }
}
