/*
 * Holds a process-wide queue whose add runs every waiting task, in order, before it returns.
 */
package com.permission.core.task;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the request tasks in the order they are added.
 */
public class TaskQueue {
    private static final TaskQueue INSTANCE = new TaskQueue();

    public final List<RequestTask> tasks = new ArrayList<RequestTask>() {
        @Override
        public boolean add(RequestTask task) {
            // The added task runs inside add: the loop drains from the front, so the list is empty
            // once add returns.
            super.add(task);
            while (!isEmpty()) {
                remove(0).start();
            }
            return true;
        }
    };

    public static TaskQueue getInstance() {
        return INSTANCE;
    }
}
