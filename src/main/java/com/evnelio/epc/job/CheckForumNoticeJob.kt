/*
 * Keeps a repeating, network-bound background check for forum notices in step with the user's
 * settings. updateSchedule is the entry point: when premium and the notice check are both on,
 * replaceSchedule cancels any earlier worker, enqueues a new periodic one named
 * check_forum_notice_worker and stores its id in AppPreferences; otherwise it only cancels. Each
 * run hands the context to NoticeChecker.
 */
package com.evnelio.epc.job

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ListenableWorker.Result
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import app.logging.Logger
import app.core.AppPreferences
import task.NoticeChecker
import java.util.concurrent.TimeUnit

class CheckForumNoticeJob(
  private val context: Context,
  params: WorkerParameters,
) : CoroutineWorker(context, params) {

  override suspend fun doWork(): Result {
    return withContext(Dispatchers.IO + Job()) {
      NoticeChecker(getContext()).check()
      Result.success()
    }
  }

  fun getContext(): Context {
    return context
  }

  companion object {
    private fun scheduleWorker(context: Context, checkNoticePeriod: Int): String {
      val constraints =
        Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
      val workRequest =
        PeriodicWorkRequest.Builder(
            CheckForumNoticeJob::class.java,
            checkNoticePeriod.toLong(),
            TimeUnit.MINUTES,
            1,
            TimeUnit.MINUTES,
          )
          .addTag("check_forum_notice")
          .setBackoffCriteria(BackoffPolicy.LINEAR, 10000, TimeUnit.MILLISECONDS)
          .setConstraints(constraints)
          .build()
      WorkManager.getInstance(context)
        .enqueueUniquePeriodicWork(
          "check_forum_notice_worker",
          ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE,
          workRequest,
        )
      val id = workRequest.id
      Logger.log("Schedule Job Set.  Interval: %d, UUID: %s", checkNoticePeriod, id.toString())
      // This id string is what replaceSchedule stores and what cancelWorker later tests for.
      return id.toString()
    }

    // A stored work id means a worker was scheduled before
    fun cancelWorker(context: Context, workId: String?) {
      // The id is only checked for presence; cancelling goes by the unique work name, so any
      // worker under that name stops, whatever its id.
      if (!workId.isNullOrEmpty()) {
        WorkManager.getInstance(context).cancelUniqueWork("check_forum_notice_worker")
      }
    }

    private fun replaceSchedule(context: Context, checkNoticePeriod: Int) {
      cancelWorker(context, AppPreferences.getInstance(context).getCheckNoticeWorkId())
      val workId =
        scheduleWorker(context, checkNoticePeriod)
      AppPreferences.getInstance(context).setCheckNoticeWorkId(workId)
    }

    @JvmStatic
    fun updateSchedule(context: Context) {
      val pref = AppPreferences.getInstance(context)
      // Both flags must be true; for example, premium with the check turned off cancels the
      // worker.
      if (pref.isPremium() && pref.isCheckNoticeEnabled()) {
        Logger.log("Set Job")
        replaceSchedule(context, pref.getCheckNoticePeriod())
      } else {
        Logger.log("Cancel Job")
        cancelWorker(context, AppPreferences.getInstance(context).getCheckNoticeWorkId())
      }
    }
  }
}
