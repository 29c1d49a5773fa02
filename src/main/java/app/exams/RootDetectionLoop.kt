/*
 * Runs a chain of root and tampering checks in a loop in the caller's coroutine, pausing five
 * seconds between rounds, and publishes each new verdict to the view model's mutableStatus. A
 * first cascade clears rooted only when no root app, su binary, system property, writable system
 * mount, test-keys tag, which su result, native hit or magisk binary is found. Only in that case
 * does a second cascade run, which clears isDeviceRooted only when no debugger, hooking library,
 * odd module mapping, magisk file or magisk mount is found. In both cascades each check runs only
 * after all earlier ones were negative. When the verdict changes to rooted, deleteAllExams is
 * launched on the view model's IO scope and the loop ends.
 */
package app.exams

import android.os.Build
import android.os.Debug
import android.util.Log
import androidx.lifecycle.viewModelScope
import app.compat.RootDetectingInitializer
import app.rootcheck.RootPaths
import app.exam.files.ExamFileHelper.logError
import app.exam.files.ExamFileHelper.logVerbose
import app.exams.SecurityMonitorViewModel.deleteAllExams
import com.scottyab.rootbeer.RootBeerNative
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.util.NoSuchElementException
import java.util.Scanner

suspend fun CoroutineScope.RootDetectionLoop(checkResultsHolder: SecurityMonitorViewModel) {
    while (true) {
        // Cancellation is seen here at the top of each round, and also by the delay at the end,
        // which throws once the scope is cancelled.
        if (!isActive){
            break
        }

        // A new checker is built every round from the view model's Application and false; only its
        // hasRootApp is used, since the binary checks are static.
        val checker: RootDetectingInitializer =
            RootDetectingInitializer(checkResultsHolder.getApplication(), false)
        // Stays true unless every root check below comes back negative
        var rooted = true
        // A hit from either package list is enough; each list is copied into a fresh ArrayList
        // before the call.
        val checkApp: Boolean =
            checker.hasRootApp(ArrayList(RootPaths.knownRootApps.asList())) || checker.hasRootApp(
                ArrayList<String>().apply {
                    addAll(RootPaths.knownRootAppsExtra.asList())
                })
        if (!checkApp) {
            val checkBinary: Boolean = (RootDetectingInitializer.hasRootBinary("su"))
            if (!checkBinary) {
                // Each property name maps to the value that counts as a hit: a getprop line must
                // contain both the name and the bracketed value, so [ro.secure]: [0] matches while
                // [ro.secure]: [1] does not.
                val map: HashMap<String, String> = HashMap()
                map.put("ro.debuggable", "1")
                map.put("ro.secure", "0")
                val list: List<String>? = try {
                    val process = Runtime.getRuntime().exec("getprop")
                    val inputStream = process.inputStream
                    inputStream?.let {
                        // The \A delimiter makes next() return the whole output as one token;
                        // empty output throws NoSuchElementException, which gives a null list and
                        // so no property hit.
                        val scanner = Scanner(it).useDelimiter("\\A")
                        try { scanner.next().split("\n") } finally { scanner.close(); process.destroy() }
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                    null
                } catch (e: NoSuchElementException) {
                    e.printStackTrace()
                    null
                }
                var build: Boolean = false
                // A null list leaves build false, so the mount check still runs.
                list?.let { l ->
                    l.forEach { line ->
                        map.keys.forEach { prop ->
                            if (line.contains(prop) && line.contains("[${map.getValue(prop)}]")) {
                                logVerbose("$prop = [${map.getValue(prop)}] detected!")
                                build = true
                            }
                        }
                    }
                }
                if (!build) {
                    val list2: List<String>? = try {
                        val process = Runtime.getRuntime().exec("mount")
                        val inputStream = process.inputStream
                        inputStream?.let {
                            val scanner = Scanner(it).useDelimiter("\\A")
                            // The empty lines left by trailing newlines are dropped before
                            // parsing.
                            try { scanner.next().split("\n").dropLastWhile { line -> line.isEmpty() } } finally { scanner.close(); process.destroy() }
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                        null
                    } catch (e: NoSuchElementException) {
                        e.printStackTrace()
                        null
                    }

                    var state = false
                    list2?.let {
                        it.forEach { mountLine ->
                            val data = mountLine.split(" ").dropLastWhile { part -> part.isEmpty() }
                            if (data.size < 6) {
                                logError("Error formatting mount line: $mountLine")
                            } else {
                                val path = data[2]
                                var options = data[5]
                                RootPaths.systemMountPoints.forEach { check ->
                                    if (path.equals(check, ignoreCase = true)) {
                                        // Stripping the parentheses turns (rw,seclabel) into rw
                                        // and seclabel, so the rw option can be matched on its
                                        // own, ignoring case.
                                        options = options.replace("(", "")
                                        options = options.replace(")", "")
                                        for (option in options.split(",")) {
                                            if (option.equals("rw", ignoreCase = true)) {
                                                logVerbose("$check path is mounted with rw permissions! $mountLine")
                                                state = true
                                                // This leaves only the option loop; the remaining
                                                // mount points and lines are still scanned.
                                                break
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (!state) {
                        val tags = Build.TAGS
                        // A tag string containing test-keys skips every later check, so rooted
                        // stays true.
                        if (tags == null || !tags.contains("test-keys")) {
                            var process: Process? = null
                            val hasSu: Boolean =
                                try {
                                    // Any output line from which su counts as su being present;
                                    // any Throwable, including a failed exec, counts as absent.
                                    process = Runtime.getRuntime().exec(arrayOf("which", "su"))
                                    val bufferedReader =
                                        BufferedReader(InputStreamReader(process.inputStream))
                                    bufferedReader.readLine() != null
                                } catch (e: Throwable) {
                                    false
                                } finally {
                                    if (process != null) {
                                        process.destroy()
                                    }
                                }
                            if (!hasSu) {
                                val nativeRootFound: Boolean =
                                    if (!RootBeerNative().wasNativeLibraryLoaded()) {
                                        logError("We could not load the native library to test for root")
                                        false
                                    } else {
                                        val pathArray = RootPaths.getPaths()
                                        // Each entry from RootPaths.getPaths() gets su appended as
                                        // plain text, so an entry /system/bin/ becomes
                                        // /system/bin/su.
                                        val paths =
                                            Array(pathArray.size) { counter ->
                                                pathArray[counter] + "su"
                                            }
                                        var result: Boolean
                                        val rootBeerNative: RootBeerNative = RootBeerNative()
                                        try {
                                            rootBeerNative.setLogDebugMessages(true)
                                            // Any count above zero counts as root; an
                                            // UnsatisfiedLinkError from the native call counts as
                                            // not found.
                                            result = rootBeerNative.checkForRoot(paths) > 0
                                        } catch (e: UnsatisfiedLinkError) {
                                            result = false
                                        }
                                        result
                                    }
                                if (!nativeRootFound) {
                                    val magisk: Boolean = RootDetectingInitializer.hasRootBinary("magisk")
                                    if (!magisk) {
                                        rooted = false
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Cleared only at the end of the second cascade, so it stays true whenever rooted is true
        // or any later check fires.
        var isDeviceRooted = true

        if (!rooted) {
            // An attached or awaited debugger skips the whole second cascade and keeps the verdict
            // rooted.
            if (!Debug.isDebuggerConnected() && !Debug.waitingForDebugger()) {
                val fridaItems = listOf("libfrida-gadget.so")
                val foundFridaGadget = Ref.BooleanRef()
                try {
                    // Scans this process's memory mappings for the gadget library; a read error is
                    // logged and counts as not found.
                    File("/proc/self/maps")
                        .forEachLine { line ->
                            fridaItems.forEach { foundFridaGadgetVal ->
                                if (line.contains(foundFridaGadgetVal)) {
                                    foundFridaGadget.element = true
                                }
                            }
                        }
                } catch (e: Exception) {
                    Log.e("", e.toString())
                }
                if (!foundFridaGadget.element) {
                    val xposedFiles =
                        listOf(
                            "/data/app/de.robv.android.xposed.installer-1/",
                            "/data/app/de.robv.android.xposed.installer-2/",
                            "/system/lib/libxposed.so"
                        )
                    if (!xposedFiles.any { File(it).exists() }) {
                        val libsFound = listOf("frida", "substrate", "xposed")
                        val foundHooked = Ref.BooleanRef()
                        try {
                            // A broader substring scan of the same mappings: any line naming
                            // frida, substrate or xposed sets the flag, and nothing clears it
                            // again.
                            File("/proc/self/maps")
                                .forEachLine { line ->
                                    libsFound.forEach { libStr ->
                                        if (line.contains(libStr)) {
                                            foundHooked.element = true
                                        }
                                    }
                                }
                        } catch (e: Exception) {
                            Log.e("", e.toString())
                        }

                        if (!foundHooked.element) {
                            val maliciousMods = Ref.BooleanRef()
                            try {
                                File("/proc/self/maps")
                                    .forEachLine { line ->
                                        if (line.contains("module") && line.contains("[rw-p]")) {
                                            // Splitting on single spaces means a line with fewer
                                            // than three fields throws IndexOutOfBoundsException,
                                            // which the catch below logs, ending the scan with the
                                            // flag as it stood.
                                            val info = line.split(" ")
                                            val permsPos = 1
                                            val perms = info[permsPos]
                                            val sizePos = 2
                                            val size = info[sizePos].split("-")
                                            if (
                                                perms == "rw-p" &&
                                                (size.size == 2 &&
                                                        (
                                                                (size[0] == "000dd000" && size[1] == "000df000") ||
                                                                        (size[0] == "000c2000" && size[1] == "000c2000")))
                                            ) {
                                            } else {
                                                maliciousMods.element = true
                                            }
                                        }
                                    }
                            } catch (e: Exception) {
                                Log.e("", e.toString())
                            }

                            if (!maliciousMods.element) {
                                val tags = Build.TAGS
                                // The build tag test is repeated; test-keys here keeps the verdict
                                // rooted.
                                if (tags == null || !tags.contains("test-keys")) {
                                    val magiskFiles = listOf(
                                        "/sbin/.magisk",
                                        "/sbin/.core/mirror",
                                        "/data/adb/magisk.img",
                                        "/data/adb/magisk.db",
                                        "/dev/.magisk_unblock"
                                    )
                                    // An exception from exists() is logged and counts as no file
                                    // found, so the mount scan still runs.
                                    if (try {
                                            magiskFiles.any { File(it).exists() }
                                        } catch (e: Exception) {
                                            Log.e("", e.toString())
                                            false
                                        }
                                    ) {
                                        // The value is already true; this branch only keeps
                                        // isDeviceRooted from being cleared.
                                        isDeviceRooted = true
                                    } else {
                                        val mountCheck = Ref.BooleanRef();
                                        try {
                                            // Any mount line containing magisk keeps the verdict
                                            // rooted; an unreadable /proc/mounts counts as no
                                            // match and lets the verdict clear.
                                            File("/proc/mounts")
                                                .forEachLine { line ->
                                                    if (line.contains("magisk")) {
                                                        mountCheck.element = true
                                                    }
                                                }
                                        } catch (e: Exception) {
                                            Log.e("", e.toString())
                                        }

                                        if (!mountCheck.element) isDeviceRooted = false
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // A null value, as before any value is set, differs from both results, so that round
        // always posts; later rounds post only on a change.
        val currentResult = checkResultsHolder.mutableStatus.value
        if (currentResult != isDeviceRooted) {
            checkResultsHolder.mutableStatus.postValue(isDeviceRooted)
            if (isDeviceRooted) {
                val thisHolder = checkResultsHolder
                // Deletion runs in the view model's own scope on the IO dispatcher, so it keeps
                // going after this loop breaks.
                checkResultsHolder.viewModelScope.launch(Dispatchers.IO) {
                    deleteAllExams(thisHolder)
                }
                // A change to rooted ends the loop for good; no later round can post false.
                break
            }
        }
        // Five seconds pass between rounds, whatever the verdict.
        delay(5 * 1000L)
    }
}
