/*
 * Installs an APK in one of two ways: by streaming it into a PackageInstaller session and
 * committing it, or by opening the system installer with an ACTION_VIEW intent. On the session
 * path, createSession fills the packageManager, packageInstaller, sessionId and session fields,
 * loadAPKFile copies the file's bytes into that session, and installPackage then commits it. The
 * install result comes back through a PendingIntent that reopens the hosting Activity class. The
 * session path needs a non-null activity.
 */
package com.sq.dlyz_flutter.flutterdownloader

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageInstaller
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import com.sq.dlyz_flutter.DouluoManagerChannel
import java.io.File
import java.io.FileInputStream
import java.io.IOException

class InstallUtil(private val context: Context, private var activity: Activity?) {
    private lateinit var packageInstaller: PackageInstaller
    private lateinit var packageManager: PackageManager
    private var sessionId = 0
    private lateinit var session: PackageInstaller.Session


    /**
     * Session Api方式安装
     */
    fun installPackage(apkPath: String) {
        try {
            // With no activity this throws NullPointerException, which the generic catch rethrows.
            val activity = activity!!
            session = createSession(activity)
            loadAPKFile(apkPath,session)
            //安装结果通过 PendingIntent 回到当前 Activity
            val intent = Intent(context,activity::class.java)
            val file = File(apkPath)
            intent.action = "com.sq.dlyz_flutter.content.SESSION_API_PACKAGE_INSTALLED"
            intent.putExtra("apkFileName", file.name)
            intent.putExtra("apkFilePath",apkPath)
            // Using sessionId as the request code gives each session its own PendingIntent.
            // FLAG_MUTABLE lets the installer add status extras, and FLAG_UPDATE_CURRENT replaces
            // the extras of a matching pending intent.
            val pendingIntent = PendingIntent.getActivity(
                context, sessionId, intent, PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
            val statusReceiver: IntentSender = pendingIntent.intentSender
            session.commit(statusReceiver)
            // Commit has already passed the session to the system, so closing only releases this
            // handle.
            session.close()
        } catch (e: IOException) {
            // The isInitialized check avoids UninitializedPropertyAccessException when
            // createSession failed before any session was ever assigned.
            if (::session.isInitialized) session.abandon()
            throw RuntimeException("IO exception", e)
        } catch (e: Exception) {
            if (::session.isInitialized) session.abandon()
            throw e
        }
    }

    /**
     * 兼容不同版本安装
     */
    fun installPackageWithCompatible(apkFile: File) {
        try {
            //调用系统安装器
             val installIntent = Intent(Intent.ACTION_VIEW)
             //将该flag添加到给定的目标的Intent，这样接收端不会在一个现有的任务中的历史堆栈中执行它，而是产生一个新的任务。
             installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
             //授予对给定URI的临时读取权限。
             installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
             val uri: Uri
             if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                 //Android 7 以上使用 FileProvider
                 uri = FileProvider.getUriForFile(
                     context,
                     context.packageName + ".fileProvider",
                     apkFile
                 )
             } else {
                 //Android 7 以下直接使用文件 Uri
                 uri = Uri.fromFile(apkFile)
             }
             //解析包 MIME_TYPE
             installIntent.setDataAndType(uri, "application/vnd.android.package-archive")
             //开启系统安装器
             context.startActivity(installIntent)
        } catch (e: Exception) {
            // A failure to start the installer is only logged, and the finally block still
            // reports.
            e.printStackTrace()
        } finally {
            // Reports code -2 with the file name and path whether or not the installer activity
            // started.
            DouluoManagerChannel.getInstance(context).onInstallCallback(
                -2,
               apkFile.name,
               apkFile.path
            )
        }
    }


    private fun createSession(activity: Activity): PackageInstaller.Session {
        //设置安装参数PackageInstaller.SessionParams
        packageManager = activity.packageManager
        packageInstaller = packageManager.packageInstaller
        val param = PackageInstaller.SessionParams(
            PackageInstaller.SessionParams.MODE_FULL_INSTALL //安装类型
        )
        //android8.0及以上设置安装原因为用户行为
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            param.setInstallReason(PackageManager.INSTALL_REASON_USER)
        }
        //创建安装会话
        sessionId = packageInstaller.createSession(param)
        // The session is kept in a field so that installPackage's catch blocks can abandon it, and
        // sessionId is later used as the PendingIntent request code.
        session = packageInstaller.openSession(sessionId)
        return session
    }

    /**
     * 读取APK内容到PackageInstaller.Session的字节流中
     * @param path APK路径
     * @param session PackageInstaller.Session
     * @throws IOException IO流异常
     */
    private fun loadAPKFile(path: String, session: PackageInstaller.Session) {
        //作为PackageInstaller.Session的字节流
        session.openWrite("package", 0, -1).use { out ->
            FileInputStream(path).use { inputStream ->
                val buffer =
                    ByteArray(16384)
                var n: Int
                // read returns -1 at end of stream, and each pass writes exactly n bytes. For
                // example, a 40000-byte file is written as 16384, 16384, then 7232.
                while (inputStream.read(buffer).also { n = it } >= 0) {
                    out.write(buffer, 0, n)
                }
            }
        }
    }
}
