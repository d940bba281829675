/*
 * Talks to the survey server over HTTP and keeps the survey's files in cacheDir. Every method
 * returns a Result: exceptions become Failed for file work or RequestFailed for network work. One
 * private request function makes all the HTTP calls. ResourceSource sits on top and reads assets
 * either from the cache or from the network.
 */
package app.survey

import android.net.Uri
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * The survey server over HTTP, and the device file cache in cacheDir. The server's address is the
 * setting "survey.server.url"; without it the placeholder address is used.
 */
class HttpRemoteApi(val baseUrl: String, val cacheDir: File) : RemoteApi, ReportSender {

    /** Reads a cached file; a missing file is the Failure that makes the caller download it. */
    override fun readCachedFile(path: String): Result<ByteArray> {
        // A directory at that path is not a file, so it also gives Failure.
        val file = File(cacheDir, path)
        return if (file.isFile) Result.SuccessResult(file.readBytes()) else Result.ThrowableWrapper.Failure
    }

    /** Empties the cache. */
    override fun clearCache(): Result<Unit> = guard { cacheDir.listFiles()?.forEach { it.delete() } }

    /** Keeps only the listed files in the cache. */
    override fun keepOnlyFiles(list: List<String>): Result<Unit> =
        guard { cacheDir.listFiles()?.filter { it.name !in list }?.forEach { it.delete() } }

    /**
     * mkdirs runs first so that the first write works before cacheDir exists. An existing file is
     * overwritten, and the returned Uri points at the written file.
     */
    override fun writeCachedFile(path: String, data: ByteArray): Result<Uri> = try {
        cacheDir.mkdirs()
        val file = File(cacheDir, path)
        file.writeBytes(data)
        Result.SuccessResult(Uri.fromFile(file))
    } catch (exception: Exception) {
        Result.ThrowableWrapper.Failed(exception)
    }

    /** Stores text in the cache under a name. */
    override fun writeCachedText(name: String, text: String): Result<Unit> =
        when (val written = writeCachedFile(name, text.toByteArray())) {
            is Result.SuccessResult -> Result.SuccessResult(Unit)
            is Result.ThrowableWrapper -> written
        }

    /** Sends the register request; the server answers 204 when it has no survey. */
    override fun register(body: String): Result<String> = when (val reply = request(REGISTER_PATH, body)) {
        is Result.SuccessResult -> Result.SuccessResult(String(reply.value))
        is Result.ThrowableWrapper -> reply
    }

    /** Keeps the survey page in the cache, where the web view reads it. */
    override fun savePage(htmlString: String): Result<Unit> = writeCachedText(PAGE_FILE, htmlString)

    /**
     * A plain GET of an absolute URL; a 204 reply becomes NoSurvey here as well.
     */
    override fun downloadBytes(url: String): Result<ByteArray> = request(url, null)

    override fun post(url: String, payload: String): Result<Unit> = when (val reply = request(url, payload)) {
        is Result.SuccessResult -> Result.SuccessResult(Unit)
        is Result.ThrowableWrapper -> reply
    }

    /**
     * post's Result is dropped, so a failed log event is not reported. For example, eventId error
     * goes to baseUrl plus /v2/device/log/error.
     */
    override fun logEvent(eventId: String, extraData: String) {
        post("$LOG_PATH/$eventId", extraData)
    }

    override fun send(json: String) = logEvent("error", json)

    /** GET when body is null, else POST of the JSON body; relative paths go to baseUrl. */
    private fun request(path: String, body: String?): Result<ByteArray> = try {
        // A path containing :// is used as is, otherwise it is appended to baseUrl, e.g.
        // /v2/device/register. A non-HTTP URL fails this cast and ends as RequestFailed.
        val connection = URL(if (path.contains("://")) path else baseUrl + path).openConnection() as HttpURLConnection
        try {
            if (body != null) {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                // Kotlin's toByteArray encodes in UTF-8, and use closes the output stream after
                // writing.
                connection.outputStream.use { it.write(body.toByteArray()) }
            }
            // Reading the code makes the connection send the request and wait for the reply.
            val code = connection.responseCode
            // Any other code becomes ServerMessage with the code and the error body, e.g. 500 with
            // body oops gives 500 oops.
            when {
                // Checked before the 2xx range, which also holds 204; swapping the two would
                // return an empty success instead of NoSurvey.
                code == HttpURLConnection.HTTP_NO_CONTENT -> Result.ThrowableWrapper.NoSurvey
                code in 200..299 -> Result.SuccessResult(connection.inputStream.use { it.readBytes() })
                else -> Result.ThrowableWrapper.ServerMessage("$code " + (connection.errorStream?.use { String(it.readBytes()) } ?: ""))
            }
        } finally {
            // Runs after the body has been read, on success and on failure alike.
            connection.disconnect()
        }
    } catch (exception: Exception) {
        Result.ThrowableWrapper.RequestFailed(exception)
    }

    private fun guard(action: () -> Unit): Result<Unit> = try {
        action()
        Result.SuccessResult(Unit)
    } catch (exception: Exception) {
        Result.ThrowableWrapper.Failed(exception)
    }

    companion object {
        const val REGISTER_PATH = "/v2/device/register"
        const val LOG_PATH = "/v2/device/log"
        const val PAGE_FILE = "index.html"
        const val PLACEHOLDER_URL = "https://survey-server.invalid"

        @JvmStatic
        fun baseUrl(): String = System.getProperty("survey.server.url") ?: PLACEHOLDER_URL
    }
}

/** The assets as SurveyResourceApi sees them: the cache (download = false) or the server. */
class ResourceSource(val api: RemoteApi, val download: Boolean) : SurveyResourceApi {
    override fun clear() = api.clearCache()

    override fun keepOnly(fileName: String) = api.keepOnlyFiles(listOf(fileName))

    /**
     * Cache names are the last URL segments, matching what writeBytes stores and what readBytes
     * reads when download is false.
     */
    override fun keepOnly(resources: List<SurveyAsset>) = api.keepOnlyFiles(resources.map { it.fileName })

    override fun writeBytes(resource: SurveyAsset, data: ByteArray) = api.writeCachedFile(resource.fileName, data)

    override fun readBytes(resource: SurveyAsset) =
        if (download) api.downloadBytes(resource.url) else api.readCachedFile(resource.fileName)
}
