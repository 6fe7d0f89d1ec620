/*
 * Opens one HTTP connection to read a response's Content-Type, applying the caller's headers and
 * timeout, and disconnects in finally once the request ends.
 */
package com.sq.dlyz_flutter.flutterdownloader

import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * 下载相关的网络请求
 */
object DownloadWorker {

    /**
     * 请求url并返回响应的Content-Type
     * @param headers JSON对象形式的请求头
     * @param useHead true时用HEAD请求，否则用GET
     * @param timeoutMs 连接与读取超时
     */
    @JvmStatic
    fun getContentTypeFromUrl(url: String, headers: String?, useHead: Boolean, timeoutMs: Int): String? {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = if (useHead) "HEAD" else "GET"
            connection.connectTimeout = timeoutMs
            connection.readTimeout = timeoutMs
            // Headers arrive as a JSON object string, and each key becomes a request property
            // whose value is read as a string; malformed JSON throws before connecting, and
            // finally still disconnects.
            if (!headers.isNullOrEmpty()) {
                val json = JSONObject(headers)
                for (key in json.keys()) {
                    connection.setRequestProperty(key, json.getString(key))
                }
            }
            connection.connect()
            // Null when the response has no Content-Type header; connection and timeout errors
            // propagate to the caller.
            return connection.contentType
        } finally {
            connection.disconnect()
        }
    }
}
