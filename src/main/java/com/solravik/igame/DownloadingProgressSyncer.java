/*
 * Drives the download notification from one background thread. beginSyncProgress schedules a task
 * that first posts an empty notification and then, every half second, pushes the latest values
 * from setProgress to the registered activity. The schedule stops when the activity reports
 * completion, or when a pause or end call shuts the executor down. removeNotification clears the
 * notification afterwards. setActivity must be called before the task first runs.
 */
package com.solravik.igame;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class DownloadingProgressSyncer {
    private static ScheduledExecutorService executor;
    private static ScheduledFuture<?> future;


    private static boolean started = false;
    public static boolean isDownloading = false;
    private static DownloadingNotificationActivity currentActivity;
    private static float progress;
    private static float speed;

    public static void setProgress(float progressPercent, float speedInMbPerSecond){
        speed = speedInMbPerSecond;
        progress = progressPercent;
    }
    public static void setActivity(DownloadingNotificationActivity activity)
    {
        currentActivity = activity;

    }
    public static void beginSyncProgress(){
        if(started)
            return;
        Runnable timerTask = new TimerTask();
        executor = Executors.newScheduledThreadPool(1);
        // The first run comes after one second, then every 500 ms on a single thread.
        future = executor.scheduleAtFixedRate(timerTask, 1000,500,TimeUnit.MILLISECONDS);
        started = true;
    }
    public static void pauseSyncProgress(){
        if(!started)
            return;
        // Cancelling with interruption stops a run that is in progress. endSyncProgress only shuts
        // the executor down, which lets a running task finish.
        future.cancel(true);
        executor.shutdown();
        started = false;
    }
    public static void endSyncProgress(){
        if(!started)
            return;
        executor.shutdown();
        started = false;
    }
    public static void removeNotification(){

        // executor is non-null only after a begin, so the notification is cleared once per begin.
        if(null != executor) {
            DownloadingProgressSyncer.ClearNotify();
            executor = null;
        }
    }
    public static void ClearNotify(){
        if(currentActivity != null){
            currentActivity.removeCustomNotification();
        }
    }
    public static class TimerTask implements Runnable {
        public void run() {
            if(currentActivity.currentRemoteViews == null)
            {
                currentActivity.sendCustomNotification("",0);
                return;
            }
            boolean isFinished = currentActivity.updateDownloadingProcess(progress,speed);
            // Calling endSyncProgress from inside the task shuts the executor down, which stops
            // the later periodic runs.
            if(isFinished)
                endSyncProgress();
        }
    }
    public static boolean isDownloading(){
        return  isDownloading ;
    }
}
