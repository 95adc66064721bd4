/*
 * Packages the diagnostics folder into a timestamped zip archive. The archive holds a manifest
 * text entry followed by every regular file that sits directly inside the logs and crashes
 * subfolders, each stored under its folder name as a prefix. export writes the archive into an
 * exports subfolder and returns it. collectRelativeFileNames lists the same log and crash entry
 * names in the same sorted order without writing anything.
 */
package com.belletec.sdk.core.diagnostics

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.io.copyTo
import kotlin.io.use

internal class DiagnosticsExporter(
    private val rootDir: File,
    private val clock: () -> Long = { System.currentTimeMillis() }
) {
    private val exportFormat = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)

    fun export(manifest: String): File {
        val exportDir = File(rootDir, "exports").apply { mkdirs() }
        // The name has one-second resolution, so a second export within the same second replaces
        // the earlier archive, because the output stream truncates the existing file.
        val exportFile = File(exportDir, "funny_sdk_diagnostics_${exportFormat.format(Date(clock()))}.zip")
        ZipOutputStream(exportFile.outputStream()).use { output ->
            output.putNextEntry(ZipEntry("manifest.txt"))
            // Kotlin's toByteArray encodes as UTF-8 by default.
            output.write(manifest.toByteArray())
            output.closeEntry()
            addDirectory(output, File(rootDir, "logs"), "logs")
            addDirectory(output, File(rootDir, "crashes"), "crashes")
        }
        return exportFile
    }

    fun collectRelativeFileNames(): List<String> {
        return buildList {
            addAll(collectFiles(File(rootDir, "logs"), "logs"))
            addAll(collectFiles(File(rootDir, "crashes"), "crashes"))
        }
    }

    private fun addDirectory(zip: ZipOutputStream, dir: File, prefix: String) {
        // listFiles returns null for a missing or unreadable folder, and then no entries are
        // added. Subfolders are skipped, and sorting by name keeps the entry order stable.
        dir.listFiles()
            ?.filter { it.isFile }
            ?.sortedBy { it.name }
            ?.forEach { file ->
                zip.putNextEntry(ZipEntry("$prefix/${file.name}"))
                // copyTo leaves the zip stream open; use closes only the input file.
                file.inputStream().use { input -> input.copyTo(zip) }
                zip.closeEntry()
            }
    }

    private fun collectFiles(dir: File, prefix: String): List<String> {
        return dir.listFiles()
            ?.filter { it.isFile }
            ?.sortedBy { it.name }
            ?.map { "$prefix/${it.name}" }
            ?: emptyList()
    }
}
