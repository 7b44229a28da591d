/*
 * Runs a background request that adds a thread to, or removes it from, the forum's attention list,
 * then announces the result inside the app. scheduleAttention packs the thread id and mode into
 * the work input under the same keys that doWork reads, and the request waits for a network
 * connection.
 */
package com.evnelio.epc.job

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ListenableWorker.Result
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import app.forum2.ForumFavorites
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class AttentionJob(
  private val context: Context,
  params: WorkerParameters,
) : CoroutineWorker(context, params) {

  override suspend fun doWork(): Result {
    return withContext(Dispatchers.IO + Job()) {
      // A missing id reads as -1, which fails the check in handleAttentionResult, so no request is
      // made and no broadcast goes out; a missing mode defaults to adding.
      val threadId = inputData.getLong("thread_id", -1L)
      val attentionMode =
        inputData.getBoolean("com.evnelio.epc.attention.mode", true)
      handleAttentionResult(threadId, attentionMode)
      // Success is returned whether or not a request was made.
      Result.success()
    }
  }

  private fun handleAttentionResult(threadId: Long, attentionMode: Boolean) {
    if (threadId > 0L) {
      val message =
        ForumFavorites.normalizeFavoriteMessage(
          if (attentionMode) {
            ForumFavorites.addAttention(threadId)
          } else {
            ForumFavorites.removeAttention(threadId)
          }
        )
      // Receivers registered for this action on the app's LocalBroadcastManager get the normalized
      // message text under the message key.
      broadcastMessage(message)
    }
  }

  private fun broadcastMessage(message: String) {
    val intent = Intent("broadcast_action_attention_result")
    intent.putExtra("broadcast_attention_result_key_message", message)
    val localBroadcastManager = LocalBroadcastManager.getInstance(context)
    localBroadcastManager.sendBroadcast(intent)
  }

  companion object {
    fun scheduleAttention(context: Context, threadId: Long, attentionMode: Boolean) {
      val data =
        Data.Builder()
          .putLong("thread_id", threadId)
          .putBoolean("com.evnelio.epc.attention.mode", attentionMode)
          .build()
      val request =
        OneTimeWorkRequestBuilder<AttentionJob>()
          .setConstraints(
            Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
          )
          .setInputData(data)
          .build()
      WorkManager.getInstance(context).enqueue(request)
    }
  }
}
