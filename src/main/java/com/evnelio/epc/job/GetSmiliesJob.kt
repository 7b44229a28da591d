/*
 * Runs as a one-time background work request that downloads the forum's smiley script, pulls
 * smiley entries out of it with a regular expression and stores each one through the smiley DAO.
 * doWork switches to the IO dispatcher and returns whatever fetchSmilies reports, and enqueue in
 * the companion schedules a single run. Success is returned whenever the download parsed, even if
 * no entry matched, while a failed download yields failure and saves nothing.
 */
package com.evnelio.epc.job

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import app.forum3.EventLogger
import app.data.AppDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext
import app.logging.Logger
import app.model.Credentials
import app.forum2.HttpConnector
import org.jsoup.nodes.Document
import java.io.IOException
import java.util.Calendar
import java.util.regex.Pattern

class GetSmiliesJob(private val appContext: Context, params: WorkerParameters) :
    androidx.work.CoroutineWorker(appContext, params) {
    override suspend fun doWork(): Result {
        return withContext(Dispatchers.IO + SupervisorJob()) {
            return@withContext fetchSmilies()
        }
    }

    /**
     * Downloads the forum's smiley list and saves every smiley found in it.
     */
    private fun fetchSmilies(): ListenableWorker.Result {
        val start = Calendar.getInstance()
        var doc: Document? = null
        try {
            // An IOException is only logged and leaves doc null, which becomes a failure result
            // below.
            doc = HttpConnector.connect("https://www.hkepc.com/forum/forumdata/cache/smilies_var.js?JpM")
                .ignoreContentType(true).execute().parse()
        } catch (e: IOException) {
            Logger.error(e)
        }

        if (doc != null) {
            val smiliesScript = doc.html()
            // Each match is a bracketed list of six single-quoted fields, and only the second and
            // third are captured. Those two may hold only letters, digits, underscore, dot, colon
            // and question mark, so an entry with any other character is silently skipped.
            val smileyPattern = Pattern.compile("\\['\\d+', '([a-zA-Z0-9_.:?]+)','([a-zA-Z0-9_.:?]+)','\\d+','\\d+','\\d+'\\]")
            val smileyMatcher = smileyPattern.matcher(smiliesScript)
            val smileyDao = AppDatabase.getInstance(appContext).getSmileyDao()
            while (smileyMatcher.find()) {
                val smiley = Credentials(smileyMatcher.group(1), smileyMatcher.group(2))
                smileyDao.saveSmiley(smiley)
            }
            val end = Calendar.getInstance()
            // The elapsed milliseconds run from before the download to after the last save, so the
            // logged time includes the database writes as well as the network call.
            val duration = end.time.time - start.time.time
            EventLogger.logEvent("network", duration, "Smilies", null)
            return Result.success()
        } else {
            return Result.failure()
        }
    }

    companion object {
        @JvmStatic
        fun enqueue(context: Context) {
            val work = OneTimeWorkRequest.Builder(GetSmiliesJob::class.java).build()
            val wm = WorkManager.getInstance(context)
            wm.enqueue(work)
        }
    }
}
