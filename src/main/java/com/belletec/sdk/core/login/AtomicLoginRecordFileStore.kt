/*
 * Persists a bounded list of LoginRecord values as one JSON array in a single file, going through
 * Android's AtomicFile by way of AtomicFileAccess so that a write either fully replaces the file
 * or leaves the previous copy in place. read streams the array through a byte-capped, counting
 * input and parses at most maxRecords entries. Any parse failure becomes a Recovered result that
 * keeps the records parsed so far. write serializes with Gson, rejects payloads above
 * maxWriteBytes, then syncs and commits. preserveForRecovery copies the live or backup file aside
 * under a separate name.
 */
package com.belletec.sdk.core.login

import android.util.AtomicFile
import com.google.gson.Gson
import com.google.gson.stream.JsonReader
import com.belletec.sdk.core.model.LoginRecord
import com.belletec.sdk.core.utils.JSONTool
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.FilterInputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets

internal class AtomicLoginRecordFileStore(
    private val file: File,
    private val maxRecords: Int = DEFAULT_MAX_RECORDS,
    private val maxReadBytes: Long = DEFAULT_MAX_BYTES,
    private val maxWriteBytes: Int = DEFAULT_MAX_BYTES.toInt(),
    private val gson: Gson = JSONTool.gson,
    private val atomicFileAccess: AtomicFileAccess = AndroidAtomicFileAccess(file)
) : LoginRecordStore {
    /**
     * Rejects non-positive limits at construction, so the record loop, the read cap and the write
     * check always have a usable bound.
     */
    init {
        require(maxRecords > 0) { "maxRecords must be greater than 0" }
        require(maxReadBytes > 0) { "maxReadBytes must be greater than 0" }
        require(maxWriteBytes > 0) { "maxWriteBytes must be greater than 0" }
    }

    override fun read(): LoginRecordReadResult {
        // Nothing to read when neither the file nor its AtomicFile backup exists.
        if (!file.exists() && !File("${file.path}$ATOMIC_BACKUP_SUFFIX").exists()) {
            return LoginRecordReadResult.NotFound
        }

        val input = try {
            atomicFileAccess.openRead()
        } catch (exception: Exception) {
            return LoginRecordReadResult.Failed(exception)
        }

        val records = mutableListOf<LoginRecord>()
        // Declared outside the try so the catch can still report how many bytes were consumed
        // before the failure.
        var limitedInput: LimitedCountingInputStream? = null

        try {
            val countingInput = LimitedCountingInputStream(input, maxReadBytes)
            limitedInput = countingInput
            return JsonReader(InputStreamReader(countingInput, StandardCharsets.UTF_8)).use { reader ->
                reader.beginArray()
                // Stops after maxRecords entries even when the array continues. A JSON null
                // element makes Gson return null, which the let skips, so it does not count toward
                // the limit.
                while (records.size < maxRecords && reader.hasNext()) {
                    gson.fromJson<LoginRecord>(reader, LoginRecord::class.java)?.let(records::add)
                }

                // With maxRecords 10, a file of 12 entries stops after 10 with hasNext true, so
                // hasMoreRecords is true and endArray is skipped. With exactly 10 entries hasNext
                // is false, and the closing bracket is verified.
                val hasMoreRecords = records.size == maxRecords && reader.hasNext()
                if (!hasMoreRecords) {
                    reader.endArray()
                }
                // consumedBytes counts bytes handed to the reader, including what it buffered
                // ahead, not only the bytes the parser used.
                LoginRecordReadResult.Success(records.toList(), countingInput.consumedBytes, hasMoreRecords)
            }
        } catch (exception: Exception) {
            // Records parsed before the failure are kept in the recovered result.
            return if (exception.hasCause<ReadLimitExceededException>()) {
                // The limit exception can arrive wrapped by Gson or the reader, so the whole cause
                // chain is searched. The maxReadBytes fallback applies only if the counting stream
                // was never built.
                LoginRecordReadResult.Recovered(records.toList(), limitedInput?.consumedBytes ?: maxReadBytes, RecoveryReason.SIZE_LIMIT)
            } else {
                // An empty file fails at beginArray and is reported as EMPTY_FILE, and any other
                // parse or I/O failure as CORRUPTED.
                LoginRecordReadResult.Recovered(
                    records.toList(),
                    limitedInput?.consumedBytes ?: 0L,
                    if (file.length() == 0L) RecoveryReason.EMPTY_FILE else RecoveryReason.CORRUPTED
                )
            }
        }
    }

    override fun write(records: List<LoginRecord>): LoginRecordWriteResult {
        val json = try {
            gson.toJson(records)
        } catch (exception: Exception) {
            // Serialization errors are returned as Failed rather than thrown, like every other
            // failure in this store.
            return LoginRecordWriteResult.Failed(exception)
        }

        return writeJson(json)
    }

    internal fun writeJson(json: String): LoginRecordWriteResult {
        val bytes = json.toByteArray(StandardCharsets.UTF_8)
        // Compares the UTF-8 byte length, not the character count. Five two-byte characters make
        // 10 bytes, so with maxWriteBytes 8 this returns TooLarge and the file is untouched.
        if (bytes.size > maxWriteBytes) {
            return LoginRecordWriteResult.TooLarge(bytes.size, maxWriteBytes)
        }

        // Creates missing parent directories before writing. A file with no parent path skips this
        // step.
        file.parentFile?.let { directory ->
            if (!directory.exists() && !directory.mkdirs()) {
                return LoginRecordWriteResult.Failed(IOException("Unable to create login record directory"))
            }
        }

        var output: FileOutputStream? = null
        try {
            output = atomicFileAccess.startWrite()
            output.write(bytes)
            output.flush()
            // flush and fd.sync push the bytes to storage before finishWrite commits them in place
            // of the old copy.
            output.fd.sync()
            atomicFileAccess.finishWrite(output)
            return LoginRecordWriteResult.Success(bytes.size)
        } catch (exception: Exception) {
            // output is null only when startWrite itself threw, in which case there is no pending
            // write to abandon.
            val writeFailure = output
            if (writeFailure != null) {
                try {
                    // failWrite discards the partial write. If it throws, its error is attached to
                    // the original and the stream is closed directly instead. The identity checks
                    // keep an exception from being added as suppressed to itself, which
                    // addSuppressed rejects.
                    atomicFileAccess.failWrite(writeFailure)
                } catch (failureState: Exception) {
                    if (failureState !== exception) {
                        exception.addSuppressed(failureState)
                    }
                    try {
                        writeFailure.close()
                    } catch (closeFailure: Exception) {
                        if (closeFailure !== exception && closeFailure !== failureState) {
                            exception.addSuppressed(closeFailure)
                        }
                    }
                }
            }
            return LoginRecordWriteResult.Failed(exception)
        }
    }

    override fun preserveForRecovery(): Boolean {
        // Prefers the live file and falls back to the AtomicFile backup. It returns true when
        // neither exists, because there is nothing to preserve.
        val source = when {
            file.exists() -> file
            File("${file.path}$ATOMIC_BACKUP_SUFFIX").exists() -> File("${file.path}$ATOMIC_BACKUP_SUFFIX")
            else -> return true
        }
        val destination = File("${file.path}$RECOVERY_SUFFIX")
        // The copy goes to a temporary file first and is then renamed, so a partial copy never
        // appears under the recovery name.
        val temp = File("${file.path}$RECOVERY_TEMP_SUFFIX")
        return try {
            temp.parentFile?.mkdirs()
            FileInputStream(source).use { input ->
                FileOutputStream(temp, false).use { output ->
                    input.copyTo(output)
                    output.flush()
                    output.fd.sync()
                }
            }
            // An older recovery copy is deleted first because renameTo is not guaranteed to
            // replace an existing file. On either failure the temporary file is removed and false
            // is returned.
            if (destination.exists() && !destination.delete()) {
                temp.delete()
                return false
            }
            if (!temp.renameTo(destination)) {
                temp.delete()
                return false
            }
            true
        } catch (exception: Exception) {
            temp.delete()
            false
        }
    }

    /**
     * Wraps the four AtomicFile calls the store uses, so another implementation can be passed
     * through the constructor.
     */
    internal interface AtomicFileAccess {
        fun openRead(): FileInputStream
        fun startWrite(): FileOutputStream
        fun finishWrite(output: FileOutputStream)
        fun failWrite(output: FileOutputStream)
    }

    private class AndroidAtomicFileAccess(file: File) : AtomicFileAccess {
        private val atomicFile = AtomicFile(file)

        override fun openRead(): FileInputStream = atomicFile.openRead()
        override fun startWrite(): FileOutputStream = atomicFile.startWrite()
        override fun finishWrite(output: FileOutputStream) = atomicFile.finishWrite(output)
        override fun failWrite(output: FileOutputStream) = atomicFile.failWrite(output)
    }

    private class ReadLimitExceededException : IOException("Login record read limit exceeded")

    /**
     * Counts the bytes passed downstream and caps them at maxBytes. A read past the cap either
     * reports end of stream or throws ReadLimitExceededException.
     */
    private class LimitedCountingInputStream(
        input: InputStream,
        private val maxBytes: Long
    ) : FilterInputStream(input) {
        var consumedBytes = 0L
            private set

        /**
         * With maxBytes 4 and a 4-byte file, the fifth call sees end of stream and returns -1.
         * With a 5-byte file it reads the extra byte and throws, so an exact-size file is still
         * accepted.
         */
        override fun read(): Int {
            if (consumedBytes >= maxBytes) {
                if (super.read() != -1) {
                    throw ReadLimitExceededException()
                }
                return -1
            }

            val next = super.read()
            if (next != -1) {
                consumedBytes++
            }
            return next
        }

        override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
            if (length == 0) {
                return 0
            }

            val remainingBytes = maxBytes - consumedBytes
            if (remainingBytes <= 0L) {
                return readPastLimit()
            }

            // Shrinks each request to the remaining quota. With 3 bytes left and a 1024-byte
            // request, at most 3 bytes are read, so one call never crosses the cap.
            val readLimit = minOf(length.toLong(), remainingBytes).toInt()
            val read = super.read(buffer, offset, readLimit)
            if (read > 0) {
                consumedBytes += read.toLong()
            }
            return read
        }

        // Read one sentinel byte after the quota to distinguish an exact-size valid
        // file from a truncated oversized file without exposing hidden bytes to Gson.
        private fun readPastLimit(): Int {
            val next = super.read()
            if (next != -1) {
                throw ReadLimitExceededException()
            }
            return -1
        }
    }

    /**
     * Walks the cause chain starting from the throwable itself and returns true at the first
     * instance of T.
     */
    private inline fun <reified T : Throwable> Throwable?.hasCause(): Boolean {
        var current: Throwable? = this
        while (current != null) {
            if (current is T) {
                return true
            }
            current = current.cause
        }
        return false
    }

    companion object {
        const val DEFAULT_MAX_RECORDS = 10
        /**
         * 8 × 1024 × 1024 is 8,388,608 bytes, which fits in Int when converted for the default
         * write limit.
         */
        const val DEFAULT_MAX_BYTES = 8L * 1024L * 1024L
        // Suffix of the backup file kept by Android's AtomicFile.
        private const val ATOMIC_BACKUP_SUFFIX = ".bak"
        /**
         * The recovery copy and its temporary file sit beside the data file, named by appending
         * these suffixes to its path.
         */
        private const val RECOVERY_SUFFIX = ".recovery"
        private const val RECOVERY_TEMP_SUFFIX = ".recovery.tmp"
    }
}
