/*
 * Defines a WorkManager worker whose doWork does no work and returns Result.success(), with
 * Result.failure() reserved for a caught Throwable.
 */
package com.azhon.appupdate.service

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters

class DownloadWorker(ctx: Context, params: WorkerParameters) : Worker(ctx, params) {

    override fun doWork(): Result {
        try {
            return Result.success()
        } catch (throwable: Throwable) {
            return Result.failure()
        }
    }

}
