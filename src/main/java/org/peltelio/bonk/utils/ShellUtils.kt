package org.peltelio.bonk.utils

object ShellUtils {
    // Returns the combined stdout/stderr of the command, or an empty string on failure.
    fun runCommand(args: List<String>): String = runCatching {
        // Output is read before waitFor so a full pipe cannot stall the child.
        ProcessBuilder(args).redirectErrorStream(true).start().run { inputStream.bufferedReader().readText().also { waitFor() } }
    }.getOrDefault("")
}
