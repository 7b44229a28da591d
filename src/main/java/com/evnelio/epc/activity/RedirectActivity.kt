/*
 * Opens a forum thread from either a thread passed by another screen or a launch link, then hands
 * it to ForumPostActivity and closes itself. onCreate fills forumThread, then launchRedirect runs
 * on a main-thread scope. For a redirect-type thread, resolveThread first fetches the post page
 * off the main thread, copies fields from it onto the thread, saves it and marks it normal. Any
 * failure swaps the loading spinner for a tappable error text, and tapping it restarts the whole
 * sequence.
 */
package com.evnelio.epc.activity

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import base.BaseActivity
import com.evnelio.epc.R
import app.data.AppDatabase
import app.forum2.ForumPostParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.logging.Logger
import app.model.ThreadInfo

class RedirectActivity : BaseActivity() {
  /**
   * Set once in onCreate before launchRedirect reads it; resolveThread changes it in place, so a
   * retry after persistThread fails finds it already NORMAL and skips the lookup.
   */
  private lateinit var forumThread: ThreadInfo
  private val scope = MainScope()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_redirect)

    val toolbar = findViewById<Toolbar>(R.id.toolbar)
    toolbar.setTitleTextColor(resources.getColor(android.R.color.white))
    setSupportActionBar(toolbar)

    val passedThread = intent.getParcelableExtra<ThreadInfo>("forum_thread_parcelable")
    if (passedThread != null) {
      forumThread = passedThread
    } else {
      // Without a passed thread, build one from the launch URI
      forumThread = ThreadInfo()
      val data = intent.data
      if (data != null) {
        forumThread = ThreadInfo.fromUrl(data.toString())
      }
    }

    launchRedirect()
  }

  // The fetch is stopped with the screen, so it neither holds it nor touches its views after.
  override fun onDestroy() {
    scope.cancel()
    super.onDestroy()
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    if (item.itemId == android.R.id.home) {
      finish()
      return true
    }
    return super.onOptionsItemSelected(item)
  }

  private fun launchRedirect() {
    scope.launch {
      try {
        // Only a post link (findpost) needs its page looked up; a viewthread link names its page.
        if (forumThread.getThreadType() == ThreadInfo.ThreadType.REDIRECT) resolveThread()
        navigateToPost()
        finish()
      } catch (e: CancellationException) {
        throw e
      } catch (e: Exception) {
        Logger.error(e)
        displayError(e)
      }
    }
  }

  private suspend fun resolveThread() {
    val postPage =
      withContext(Dispatchers.IO) {
        val urlFormat = getString(R.string.url_format_post_redirect_highlight)
        val createTime = forumThread.getCreateTime()
        val url = String.format(urlFormat, forumThread.getTid(), createTime)
        val resultPage =
          ForumPostParser.parsePosts(url, forumThread, -1, true)
        // A parse error is thrown out of the IO block and reaches the catch in launchRedirect,
        // which shows the error text.
        resultPage.error?.let { throw it }
        resultPage
      }

    forumThread.setPageCount(postPage.getLimit())
    forumThread.setTitle(postPage.getNavigation())
    forumThread.setReplyCount(postPage.getPage())
    forumThread.setThreadType(ThreadInfo.ThreadType.NORMAL)
    withContext(Dispatchers.IO) { persistThread(forumThread) }
    // Floor and page are set after the save, so they travel only with the in-memory thread passed
    // to the next screen.
    forumThread.setFloor(postPage.getLastPage())
    forumThread.setPage(postPage.getLastPage())
  }

  private fun persistThread(thread: ThreadInfo): ThreadInfo {
    AppDatabase.getInstance(this).getThreadDao().savePage(thread)
    return thread
  }

  private fun navigateToPost() {
    val intent = Intent(this, ForumPostActivity::class.java)
    intent.putExtra("forum_thread_parcelable", forumThread)
    startActivity(intent)
  }

  private fun displayError(e: Exception) {
    findViewById<View>(R.id.pb_loading).visibility = View.GONE
    val textError = findViewById<TextView>(android.R.id.empty)
    textError.text = "ERROR"
    textError.visibility = View.VISIBLE
    textError.setOnClickListener { onRetryClick(it) }
  }

  private fun onRetryClick(view: View) {
    launchRedirect()
  }
}
