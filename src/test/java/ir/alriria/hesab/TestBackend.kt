package ir.alriria.hesab

import java.io.File
import java.net.ServerSocket
import java.net.URL
import okhttp3.OkHttpClient
import okhttp3.OkUrlFactory

/**
 * The host's part of a test: starts the backend stand-in (stubs/hesab_backend.py) on a free
 * loopback port once per JVM, points the app at it through the hesab.api property that
 * BuildConfig reads, and installs a URL handler that accepts PATCH as Android's does.
 */
object TestBackend {
    private val stateFile = File.createTempFile("hesab-state", ".json").apply { delete(); deleteOnExit() }
    private var process: Process? = null

    init {
        // The property is JVM-wide, so a second Robolectric sandbox reuses the running backend.
        if (System.getProperty("hesab.api") == null) {
            System.setProperty("hesab.api", "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}")
            URL.setURLStreamHandlerFactory(OkUrlFactory(OkHttpClient()))
            start()
        }
    }

    private val port get() = System.getProperty("hesab.api").substringAfterLast(':')

    fun start() {
        val p = ProcessBuilder("python3", "stubs/hesab_backend.py", port, stateFile.path).redirectErrorStream(true).start()
        p.inputStream.bufferedReader().readLine() // the stand-in prints one line once it listens
        process = p
        Runtime.getRuntime().addShutdownHook(Thread { p.destroy() })
    }

    /** An outage: the backend stops; start() brings it back with the same state. */
    fun stop() {
        process?.destroy()
        process?.waitFor()
    }
}
