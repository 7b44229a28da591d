package app.threading

import kotlinx.coroutines.CoroutineDispatcher

/** A coroutine dispatcher that runs its blocks on the thread of an android.os.Handler. */
abstract class HandlerDispatcher : CoroutineDispatcher()
