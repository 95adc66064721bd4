/*
 * Copies the entries of an older SharedPreferences file into the privacy preferences file, only
 * once. startMigratePrivacySP checks a pref_migrated flag stored in the new file, runs
 * migrateSharedPreferences if the flag is unset, and then sets it. The copy writes each entry by
 * its stored type through one editor, and it can optionally delete the old XML file.
 */
package com.belletec.sdk.core.manager

import android.content.Context
import android.content.SharedPreferences
import com.belletec.sdk.core.utils.Logger
import java.io.File

object MigrateSPManager {

    private const val TAG = "MigrateSPManager"

    /**
     * Name of the new privacy preferences file, which also holds the migration flag.
     */
    const val privacyFileName = "com.belletec.funnysdk.privacy.info"

    /***
     * 将旧的隐私信息 SharedPreferences 迁移到新文件，只迁移一次
     */
    fun startMigratePrivacySP(context: Context) {
        // The old file name is built from GlobalManager.packageName, so that value must be set
        // before this runs.
        val privacyOldSPFileName = "${GlobalManager.packageName}.v2.playerprefs"
        val privacyNewSPFileName = privacyFileName
        val isMigratedCacheFile = context.getSharedPreferences(privacyNewSPFileName, Context.MODE_PRIVATE)
        val isMigrated = isMigratedCacheFile.getBoolean("pref_migrated", false)
        Logger.logInfo("$TAG=>startMigratePrivacySP - isMigrated:$isMigrated")
        if (!isMigrated) {
            migrateSharedPreferences(context, privacyOldSPFileName, privacyNewSPFileName)
            // The flag is set after every attempt, because migrateSharedPreferences catches its
            // own errors. A failed or empty copy is therefore not retried.
            isMigratedCacheFile.edit().putBoolean("pref_migrated", true).apply()
        }
    }

    /**
     * /data/data/包名/shared_prefs/sp1.xml 迁移到 sp2.xml
     * @param context Context
     * @param oldSPFileName String
     * @param newSPFileName String
     * @param isDeleteOldFile Boolean
     */
    private fun migrateSharedPreferences(context: Context, oldSPFileName:String, newSPFileName:String, isDeleteOldFile:Boolean = false) {
        Logger.logInfo("$TAG=>migrateSharedPreferences - start")
        try {
            val oldPrefsCacheFile = context.getSharedPreferences(oldSPFileName, Context.MODE_PRIVATE)
            val allEntries = oldPrefsCacheFile.all
            // An empty old file writes nothing to the new one.
            if (allEntries.isNotEmpty()){
                val newPrefsCacheFile = context.getSharedPreferences(newSPFileName, Context.MODE_PRIVATE)
                val editor = newPrefsCacheFile.edit()
                for (entry in allEntries) {
                    val key = entry.key
                    val value = entry.value
                    // Each value goes to the put method for its type. SharedPreferences only
                    // stores string sets, so the Set cast holds for values read through all.
                    when (value) {
                        is String -> editor.putString(key, value)
                        is Int -> editor.putInt(key, value)
                        is Boolean -> editor.putBoolean(key, value)
                        is Float -> editor.putFloat(key, value)
                        is Long -> editor.putLong(key, value)
                        is Set<*> -> editor.putStringSet(key, value as Set<String>)
                    }
                }
                // All copied entries are applied together in one edit.
                editor.apply()
                if (isDeleteOldFile) {
                    deleteSharedPreferencesFile(context, oldSPFileName)
                }
            } else {
                Logger.logInfo("$TAG=>migrateSharedPreferences - allEntries is empty")
            }
        }catch (e:Exception){
            Logger.logInfo("$TAG=>migrateSharedPreferences - error:${e.message}")
        }
    }

    private fun deleteSharedPreferencesFile(context: Context, sharedPreferencesName:String) {
        try {
            // Builds the path dataDir/shared_prefs/<name>.xml, which is where SharedPreferences
            // keeps its files.
            val sharedPreferencesFile = File(context.applicationInfo.dataDir,  "shared_prefs/$sharedPreferencesName.xml")
            if (sharedPreferencesFile.exists()) {
                sharedPreferencesFile.delete()
            }
        }catch (e:Exception){
            Logger.logInfo("$TAG=>deleteSharedPreferencesFile - error:${e.message}")
        }
    }

}
