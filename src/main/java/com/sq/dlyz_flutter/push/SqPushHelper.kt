/*
 * Sends push-notification click receipts through the push SDK's PushManager.sendFeedbackMessage.
 * There are two entry points: one reads the task and action from Intent extras, and the other
 * reads them from a parameter map. Both funnel into the four-argument pushClick, which checks the
 * task id, message id and action and parses the action to an Int before sending. When no message
 * id is supplied, createMessageId builds one from an MD5 hash. The object holds no state, so its
 * calls can be made in any order.
 */
package com.sq.dlyz_flutter.push

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import com.igexin.sdk.PushManager
import java.math.BigInteger
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.util.UUID

object SqPushHelper {
     private const val TAG = "SqPushHelper"
     /**
      * Entry point for a notification Intent. The task and action are read from its "gttask" and
      * "gtaction" extras inside pushClick.
      */
     fun sendFeedback(context: Context, intent: Intent?) {
          Log.d(TAG, "sendFeedback 开始发送回执")
          if (intent == null) {
               Log.d(TAG, "无效intent, 无法发送回执")
               return
          }
          pushClick(context, intent)
     }

     /**
      * params格式:
      * {"task_id":"任务id", "message_id":"消息id(可选, 为空时自动生成)", "type":"回执类型【1 或 2】"}
      */
     fun sendFeedback(context: Context, params: Map<String, String>?) {
          if (params == null) {
               Log.w(TAG, "无效params, 无法发送回执")
               return
          }
          // Missing keys become "". An empty task_id gets through here but is then rejected by
          // pushClick, which logs it and sends nothing.
          var taskId = params["task_id"]
          if (taskId == null) {
               taskId = ""
          }
          var feedbackType = params["type"]
          if (feedbackType == null) {
               feedbackType = ""
          }
          var action = ""
          // Only type "1" (action "60001") and type "2" (action "60002") are accepted. Any other
          // value, including a missing type, returns before a message id is generated.
          when (feedbackType) {
               "1" -> {
                    action = "60001"
               }

               "2" -> {
                    action = "60002"
               }

               else -> {
                    Log.w(TAG, "无指定回执类型, 无法发送回执, type=$feedbackType")
                    return
               }
          }
          var messageId = params["message_id"]
          if (messageId == null) messageId = ""

          // A message id is generated only when message_id is missing or empty. If generation
          // fails, "" is passed on and pushClick refuses to send.
          if (TextUtils.isEmpty(messageId)) {
               messageId = createMessageId(context, taskId) ?: ""
          }
          pushClick(context, taskId, action, messageId)
     }


     /**
      * Both extras must be non-empty. The message id is never read from the Intent and is always
      * freshly generated.
      */
     private fun pushClick(context: Context, intent: Intent) {
          var taskId = intent.getStringExtra("gttask")
          if (taskId == null) {
               taskId = ""
          }
          var action = intent.getStringExtra("gtaction")
          if (action == null) {
               action = ""
          }
          if (TextUtils.isEmpty(taskId) || TextUtils.isEmpty(action)) {
               Log.d(TAG, "pushClick 没有关键参数")
               return
          }
          // 需要自己生成 messageId
          var messageId = createMessageId(context, taskId)

          pushClick(context, taskId, action, messageId ?: "")
     }

     private fun pushClick(
          context: Context,
          taskId: String,
          action: String,
          messageId: String
     ) {
          // The checks run in the order taskId, messageId, action. The first empty value is logged
          // and the method returns without sending.
          if (TextUtils.isEmpty(taskId)) {
               Log.w(TAG, "无效taskId, 无法发送回执")
               return
          }
          if (TextUtils.isEmpty(messageId)) {
               Log.w(TAG, "无效messageId, 无法发送回执")
               return
          }
          if (TextUtils.isEmpty(action)) {
               Log.w(TAG, "无效action, 无法发送回执")
               return
          }
          var actId = 0
          // The action must parse as an Int, so "60001" becomes 60001. A non-numeric value such as
          // "abc" throws NumberFormatException, which is caught, and the receipt is dropped.
          try {
               actId = action.toInt()
          } catch (e: Exception) {
               Log.w(TAG, "无效action, 无法发送回执: $action")
               return
          }
          Log.d(TAG, "发送回执: taskId=$taskId, action=$action, messageId=$messageId")
              // The returned flag is only logged. Callers of sendFeedback get no indication of
              // whether the receipt was sent.
              val sent = PushManager.getInstance().sendFeedbackMessage(
                  context,
                  taskId,
                  messageId,
                  actId
              )
          Log.i(TAG, "发送回执结果: $sent")
     }

     /**
      * Each call hashes the task id, the client id and a random UUID without dashes, so repeated
      * calls give different ids. If getClientid returns null, Kotlin's concatenation inserts the
      * text "null" rather than failing. Because leading zeros are not padded, a digest whose first
      * byte is 0x0f gives 31 hex characters instead of 32. Any exception yields null.
      */
     private fun createMessageId(context: Context, taskId: String): String? {
          try {
               val clientid = PushManager.getInstance().getClientid(context)
               val uuid = UUID.randomUUID().toString().replace("-".toRegex(), "")
               val ori = taskId + clientid + uuid
               val md5 = MessageDigest.getInstance("MD5")
               val digest = md5.digest(ori.toByteArray(StandardCharsets.UTF_8))
               val no = BigInteger(1, digest)
               // MD5 的十六进制字符串（不补前导零）
               return no.toString(16)
          } catch (e: Exception) {
               Log.w(TAG, "生成message id失败", e)
          }
          return null
     }
}
