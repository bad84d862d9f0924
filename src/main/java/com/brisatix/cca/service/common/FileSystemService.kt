/*
 * Wraps the app's internal files directory: every relative name resolves under context.filesDir
 * through localFile, and the stream, existence and creation helpers build on that. Asset files can
 * be copied into it, and Timber logs the directory path or the whole tree for debugging.
 */
package com.brisatix.cca.service.common

import android.content.Context
import android.util.Log

import java.io.File
import java.io.InputStream
import java.io.OutputStream

import timber.log.Timber

class FileSystemService(val context: Context) {

    fun displayApplicationDirectory() {
        Timber.d("open ${appDirectoryPath()}")
    }

    fun displayBundleDirectory() {
        Timber.d("open ${bundleDirectoryPath()}")
    }

    fun displayTree() {
        Log.d("FILESYSTEM", "display tree")
        // walk() visits the directory itself first and then every file and subdirectory below it,
        // logging each absolute path.
        File(context.filesDir, "").walk().forEach { Timber.d(it.absolutePath) }
    }

    fun bundleDirectoryPath() : String {
        return "TODO"
    }

    fun appDirectoryPath() : String {
        return appDirectoryFile().absolutePath
    }

    fun appDirectoryFile() : File {
        return File(context.filesDir, "")
    }

    fun createLocalFile(filepath: String) {
        val file = localFile(filepath)
        // Missing parent directories are made first, then appending an empty string creates the
        // file if absent and leaves existing content unchanged.
        file.parentFile?.mkdirs()
        file.appendText("")
    }

    fun localFile(filename: String) : File {
        return File(appDirectoryFile(), filename)
    }

    fun localInputStream(filename: String) : InputStream {
        val file = localFile(filename)
        return file.inputStream()
    }

    fun localOutputStream(filename: String) : OutputStream {
        val file = localFile(filename)
        return file.outputStream()
    }

    fun copyFromAssetToLocal(assetFilename: String, localFilename: String) {
        Timber.d("Copy bundle file $assetFilename to local file $localFilename")
        // use() closes both streams, also when opening the output or a read or write fails.
        context.assets.open(assetFilename).use { input ->
            localOutputStream(localFilename).use { output ->
                val buffer = ByteArray(1024)
                // read returns -1 at end of stream, which ends the loop, and each write passes on
                // only the bytes actually read into the buffer.
                var read = input.read(buffer)
                while (read > 0) {
                    output.write(buffer, 0, read)
                    read = input.read(buffer)
                }
            }
        }
    }

    fun localFileExists(filename: String) : Boolean {
        return localFile(filename).exists()
    }

}
