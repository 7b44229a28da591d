/*
 * Downloads the forum list in the background through ForumListDownloader, and startDownload
 * enqueues it as one-time work.
 */
package com.evnelio.epc.job

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import task.ForumListDownloader

class DownloadForumListJob(
  private val context: Context,
  params: WorkerParameters,
) : CoroutineWorker(context, params) {

  override suspend fun doWork(): Result {
    return withContext(Dispatchers.IO + Job()) {
      ForumListDownloader(context).download()
      Result.success()
    }
  }

  companion object {
    @JvmStatic
    fun startDownload(context: Context) {
      // No constraints or unique name are set, so each call enqueues another download, and it may
      // run while offline.
      WorkManager.getInstance(context).enqueue(OneTimeWorkRequestBuilder<DownloadForumListJob>().build())
    }
  }
}
