/*
 * Serves shared cached images through the platform FileProvider. getUri turns a file into a
 * content uri under this provider's authority, using the app instance as its context.
 */
package com.evnelio.epc.provider

import android.net.Uri
import androidx.core.content.FileProvider
import com.evnelio.epc.App
import java.io.File

/**
 * Hands out content uris for the cached images a post shows, so another app can receive a shared
 * one. The shareable folders are listed in res/xml/file_paths.xml.
 */
class ImageProvider : FileProvider() {

  companion object {
    /** Must match the authority the manifest declares for this provider. */
    private const val AUTHORITY = "com.evnelio.epc.provider.ImageProvider"

    /**
     * getUriForFile throws IllegalArgumentException for a file outside the configured folders.
     */
    fun getUri(file: File): Uri = FileProvider.getUriForFile(App.getInstance(), AUTHORITY, file)
  }
}
