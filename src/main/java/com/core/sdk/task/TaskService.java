/*
 * Receives TaskEvents, keeps one Task per id in a per-type map, runs each new task on a fixed pool
 * of three threads with retries, and reports every stage to the task's own watchers and to the
 * added watchers of its type. All state is static, so every instance of the service shares the
 * same pool, maps and watcher list. A task enters its type's map in submit and leaves it in
 * finish, so the map holds exactly the waiting and running tasks. Disabled watchers are only
 * pruned when watchersOf next builds a list.
 */
package com.core.sdk.task;

import android.content.Context;

import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.BaseService;
import com.core.sdk.core.Location;
import com.core.sdk.core.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The task pool: takes the TaskEvents sent to LOCATION, runs their tasks on a small thread pool,
 * keeps the waiting and running ones by type and id, and reports them to their watchers.
 */
public class TaskService extends BaseService {

    public static final Location LOCATION = new Location(TaskService.class.getName());

    private static final String TAG = TaskService.class.getSimpleName();

    /**
     * Three worker threads for all tasks; a fourth new task waits in the executor's queue while
     * already sitting in its map, so it still counts as pooled.
     */
    private static final ExecutorService pool = Executors.newFixedThreadPool(3);

    /**
     * The static block fills one inner map per TaskType, so get(type) finds a map for every enum
     * value; ids are unique only within one type.
     */
    private static final ConcurrentHashMap<TaskType, ConcurrentHashMap<String, Task>> pollTaskMaps = new ConcurrentHashMap<TaskType, ConcurrentHashMap<String, Task>>();

    /**
     * Copy-on-write lets watchersOf remove disabled entries while looping and lets pool threads
     * read it without a lock.
     */
    private static final List<IWatcherCallback> watchers = new CopyOnWriteArrayList<IWatcherCallback>();

    static {
        for (TaskType type : TaskType.values()) {
            pollTaskMaps.put(type, new ConcurrentHashMap<String, Task>());
        }
    }

    @Override
    protected void doCreate() {
    }

    @Override
    protected void doDestroy() {
    }

    @Override
    protected void doExecuteEvent(BaseEvent event) {
        // Only TaskEvents reach submit; other events are handled by the base class alone.
        super.doExecuteEvent(event);
        if (event instanceof TaskEvent) {
            submit((TaskEvent) event);
        }
    }

    /** Watches every task of watcher.getTaskType() until the watcher is disabled. */
    public static void addWatcher(Context context, IWatcherCallback watcher) {
        // A watcher added twice is still told once per event, because watchersOf skips one already
        // in its list.
        watchers.add(watcher);
    }

    /** The waiting and running tasks of a type, by task id. */
    public static ConcurrentHashMap<String, Task> getPollTaskMap(TaskType type) {
        // The live shared map, not a copy, so callers see tasks appear and disappear.
        return pollTaskMaps.get(type);
    }

    /**
     * Every type is searched because ids are only kept apart within a type; true when any type
     * holds the id.
     */
    public static boolean isExistsFromPollTaskMap(String id) {
        for (ConcurrentHashMap<String, Task> map : pollTaskMaps.values()) {
            if (map.containsKey(id)) {
                return true;
            }
        }
        return false;
    }

    /** A task whose id is already pooled only gains the new watcher. */
    private static void submit(TaskEvent event) {
        // The upload bit (32) wins: flags 48 give upload, while 16 or 0 give download.
        TaskType type = TaskType.ofFlags(event.taskFlags);
        ConcurrentHashMap<String, Task> map = pollTaskMaps.get(type);
        Task task;
        boolean pooled;
        // Locking the type's map makes look-up and insert one step, so two events with the same id
        // create only one task.
        synchronized (map) {
            task = map.get(event.taskId);
            pooled = task != null;
            if (!pooled) {
                try {
                    // Needs an accessible no-argument constructor; any failure is logged and the
                    // event is dropped without pooling anything.
                    task = event.clazz.newInstance();
                } catch (Exception e) {
                    LogUtil.e(TAG, "cannot create task " + event.clazz, e);
                    return;
                }
                task.id = event.taskId;
                task.name = event.taskName;
                task.taskType = type;
                task.params = event.params;
                task.sender = BaseApplication.getDefaultMessageSender();
                task.maxRetryCount = event.maxRetryCount;
                // Put before start, so the task counts as pooled while it waits for a thread.
                map.put(task.id, task);
            }
            if (event.watcher != null) {
                task.watchers.add(event.watcher);
            }
        }
        // A duplicate event neither restarts the task nor tells the other watchers; only its own
        // watcher hears onCreated.
        if (pooled) {
            if (event.watcher != null) {
                event.watcher.onCreated(task);
            }
            return;
        }
        // A new task's watchers hear onCreated before the task is queued.
        for (IWatcherCallback w : watchersOf(task)) {
            w.onCreated(task);
        }
        start(task);
    }

    /** Runs the task, again after a failure up to its retry count, then reports the end. */
    private static void start(final Task task) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                Object result = null;
                Throwable error = null;
                // At most maxRetryCount + 1 tries (0 gives one try, 2 gives three), stopping
                // before any try once the status is CANCELED.
                for (int tries = 0; tries <= task.maxRetryCount && task.getStatus() != Task.Status.CANCELED; tries++) {
                    try {
                        task.setStatus(Task.Status.RUNNING);
                        result = task.doInBackground();
                        // Clearing the error means a success after failed tries is reported as a
                        // success.
                        error = null;
                        break;
                    } catch (Throwable e) {
                        error = e;
                        // A cancellation ends the retries at once instead of being retried.
                        if (e instanceof CancellationException) {
                            break;
                        }
                    }
                }
                // Cancellation is checked first, so a task canceled during a failing try reports
                // onCanceled rather than onError.
                if (task.getStatus() == Task.Status.CANCELED || error instanceof CancellationException) {
                    finish(task, Task.Status.CANCELED);
                    for (IWatcherCallback w : watchersOf(task)) {
                        w.onCanceled(task.id);
                    }
                } else if (error != null) {
                    // Only the last try's error is logged and passed to the watchers.
                    LogUtil.e(TAG, "task " + task.id + " failed", error);
                    finish(task, Task.Status.ERROR_STOPED);
                    for (IWatcherCallback w : watchersOf(task)) {
                        w.onError(task.id, error);
                    }
                } else {
                    finish(task, Task.Status.FINISHED);
                    for (IWatcherCallback w : watchersOf(task)) {
                        w.onSuccess(task.id, result);
                    }
                }
            }
        });
    }

    /** The task leaves the pool before its watchers hear of the end. */
    private static void finish(Task task, Task.Status status) {
        // Removed before the final status is set, so a new event with the same id, even one sent
        // from a watcher callback, creates a fresh task.
        pollTaskMaps.get(task.taskType).remove(task.id);
        task.setStatus(status);
    }

    /**
     * Runs the callbacks on the caller's thread.
     */
    static void notifyStatusChanged(Task task, Task.Status last, Task.Status current) {
        for (IWatcherCallback w : watchersOf(task)) {
            w.onStatusChanged(task.id, task, last, current);
        }
    }

    static void notifyProgress(Task task, Task.Progress progress) {
        for (IWatcherCallback w : watchersOf(task)) {
            w.onProgressUpdate(task.id, progress);
        }
    }

    /** The task's own watchers and the added watchers of its type; disabled ones are dropped. */
    private static List<IWatcherCallback> watchersOf(Task task) {
        // The task's own watchers come first, then type watchers not already listed, so a watcher
        // both attached and added is told once.
        List<IWatcherCallback> list = new ArrayList<IWatcherCallback>();
        for (IWatcherCallback w : task.watchers) {
            if (w.isDisabled()) {
                task.watchers.remove(w);
            } else {
                list.add(w);
            }
        }
        for (IWatcherCallback w : watchers) {
            if (w.isDisabled()) {
                // Removing while looping works because the copy-on-write iterator walks a
                // snapshot.
                watchers.remove(w);
            } else if (w.getTaskType() == task.taskType && !list.contains(w)) {
                list.add(w);
            }
        }
        return list;
    }
}
