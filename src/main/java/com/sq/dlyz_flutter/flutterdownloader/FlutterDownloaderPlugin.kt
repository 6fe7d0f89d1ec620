/*
 * Registers a method channel under CHANNEL_NAME whose handler answers every call with
 * notImplemented, replacing any handler set earlier on that channel name for the messenger.
 */
package com.sq.dlyz_flutter.flutterdownloader

import android.content.Context
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel

/**
 * 下载器的方法通道；目前没有下载器方法，调用一律notImplemented
 */
object FlutterDownloaderPlugin {
    const val CHANNEL_NAME = "vn.hunghd/downloader"

    @JvmStatic
    fun registerWith(messenger: BinaryMessenger, context: Context) {
        MethodChannel(messenger, CHANNEL_NAME).setMethodCallHandler { _, result -> result.notImplemented() }
    }
}
