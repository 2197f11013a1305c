/*
 * Holds the process-wide JobManager behind a lazily created singleton and passes jobs on to it.
 */
package com.melnedor.liblib.managers;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.JobManager;
import com.melnedor.liblib.app.MainApplication;

/**
 * The app's single job queue, built on first use from the application.
 */
public class JobQueueManager {
    private static JobQueueManager instance;

    private final JobManager jobManager;

    private JobQueueManager() {
        jobManager = new JobManager(MainApplication.getInstance());
    }

    /**
     * Synchronized, so two threads calling at the same moment cannot create two JobManagers.
     */
    public static synchronized JobQueueManager getInstance() {
        if (instance == null) {
            instance = new JobQueueManager();
        }
        return instance;
    }

    /**
     * Stores the job before returning and gives back the id that JobManager assigns;
     * addJobInBackground does the same off the calling thread and returns nothing.
     */
    public long addJob(Job job) {
        return jobManager.addJob(job);
    }

    public void addJobInBackground(Job job) {
        jobManager.addJobInBackground(job);
    }
}
