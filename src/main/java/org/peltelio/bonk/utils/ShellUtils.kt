package org.peltelio.bonk.utils

object ShellUtils {
    // Returns the combined stdout/stderr of the command, or an empty string on failure.
    fun runCommand(args: List<String>): String = runCatching {
        // Output is read before waitFor so a full pipe cannot stall the child; the pipes are closed
        // and the process is destroyed even when reading throws.
        ProcessBuilder(args).redirectErrorStream(true).start().run {
            try { outputStream.close(); inputStream.bufferedReader().use { it.readText() }.also { waitFor() } } finally { destroy() }
        }
    }.getOrDefault("")
}
