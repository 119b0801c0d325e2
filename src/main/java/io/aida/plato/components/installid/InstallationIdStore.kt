/*
 * Keeps one random UUID for the app install in a file under the app's files directory, writing it
 * on first request and caching it in memory after that. getId is synchronized, so two first calls
 * cannot both create the file; once the cache is set, later calls return it whatever file name
 * they pass.
 */
package io.aida.plato.components.installid

import android.content.Context
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.RandomAccessFile
import java.util.UUID

object InstallationIdStore {
    private var cachedId: String? = null

    @Throws(IOException::class)
    private fun writeNewId(file: File) {
        val out = FileOutputStream(file)
        val newId = UUID.randomUUID().toString()
        out.write(newId.toByteArray())
        out.close()
    }

    @Synchronized
    fun getId(context: Context, id: String): String {
        if (cachedId == null) {
            val file = File(context.filesDir, id)
            try {
                if (!file.exists()) {
                    writeNewId(file)
                }
                cachedId = readId(file)
            } catch (e: Exception) {
                throw RuntimeException(e)
            }

        }
        // Not null here, because either an earlier call set it or readId just did, and any failure
        // was rethrown above.
        return cachedId!!
    }

    @Throws(IOException::class)
    private fun readId(file: File): String {
        val raf = RandomAccessFile(file, "r")
        val bytes = ByteArray(raf.length().toInt())
        raf.readFully(bytes)
        raf.close()
        return String(bytes)
    }
}
