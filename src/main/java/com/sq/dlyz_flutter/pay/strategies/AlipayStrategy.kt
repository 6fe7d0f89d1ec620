/*
 * Runs an Alipay payment for a PayRequest and reports the outcome through a PayCallback. pay hands
 * the blocking PayTask.payV2 call to a private single-thread executor and then posts the result
 * map back to the main thread. On the main thread, handlePayResult turns the map's resultStatus
 * into exactly one of onPaySuccess, onPayCancelled or onPayFailed. An exception during the call
 * becomes an onPayFailed result instead. release shuts the executor down, so it must come after
 * the last pay call on an instance.
 */
package com.sq.dlyz_flutter.pay.strategies

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.alipay.sdk.app.PayTask
import com.sq.dlyz_flutter.pay.IPayStrategy
import com.sq.dlyz_flutter.pay.PayCallback
import com.sq.dlyz_flutter.pay.PayRequest
import com.sq.dlyz_flutter.pay.PayResult
import com.sq.dlyz_flutter.pay.PayStatus
import com.sq.dlyz_flutter.pay.PaymentType
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * 支付宝支付策略
 */
class AlipayStrategy : IPayStrategy {

    companion object {
        private const val TAG = "AlipayStrategy"
        private const val ALIPAY_PACKAGE_NAME = "com.eg.android.AlipayGphone"
    }

    /**
     * Because the executor has one thread, overlapping pay calls are queued, and a second payment
     * starts only after the first payV2 call returns.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * This Handler is bound to the main looper, so every callback from pay, whether success,
     * cancel or failure, runs on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    override val paymentType: PaymentType
        get() = PaymentType.ALIPAY

    override val paymentName: String
        get() = "支付宝"

    override fun isSupported(context: Context): Boolean {
        // 支付宝SDK不做检测，一律允许通过
        return true
    }


    override fun pay(activity: Activity, payRequest: PayRequest, callback: PayCallback) {
         Log.d(
            TAG,
            "开始执行支付宝支付, 订单: ${payRequest.orderId}, paymentData = ${payRequest.paymentData}"
        )

        // payV2 blocks until the Alipay flow ends, so it runs on the executor thread rather than
        // on the caller's thread, which is typically the UI thread.
        executor.execute {
            try {
                val alipay = PayTask(activity)
                val result = alipay.payV2(payRequest.paymentData, true)

                // The result map is handed back to the main thread before it is interpreted, so
                // handlePayResult and the callback never run on the executor thread.
                mainHandler.post {
                    handlePayResult(result, payRequest, callback)
                }
            } catch (e: Exception) {
               // Any exception thrown by PayTask is reported as a failure with code "-1".
               Log.e(TAG, "支付宝支付异常", e)
                mainHandler.post {
                    callback.onPayFailed(
                        PayResult(
                            status = PayStatus.FAILED,
                            orderId = payRequest.orderId,
                            code = "-1",
                            message = "支付异常: ${e.message}"
                        )
                    )
                }
            }
        }
    }
    
    /**
     * 处理支付结果
     */
    private fun handlePayResult(
        resultMap: Map<String, String>,
        payRequest: PayRequest,
        callback: PayCallback
    ) {
        // A missing resultStatus becomes "" and falls into the failure branch, with "" as the
        // code.
        val resultStatus = resultMap["resultStatus"] ?: ""
        val memo = resultMap["memo"] ?: ""

        // Only "9000" counts as success and only "6001" as cancel. For example,
        // {"resultStatus":"4000","memo":""} ends in onPayFailed with code "4000" and the message
        // "支付失败".
        when (resultStatus) {
            "9000" -> {
                // 支付成功
                callback.onPaySuccess(
                    PayResult(
                        status = PayStatus.SUCCESS,
                        orderId = payRequest.orderId,
                        code = resultStatus,
                        message = "支付成功"
                    )
                )
            }
            "6001" -> {
                // 用户取消
                callback.onPayCancelled(
                    PayResult(
                        status = PayStatus.CANCELLED,
                        orderId = payRequest.orderId,
                        code = resultStatus,
                        message = "取消支付"
                    )
                )
            }
            else -> {
                // 其他情况一律按失败处理，优先使用 memo 作为失败描述
                val errorMessage = memo.ifEmpty { "支付失败" }
                
                callback.onPayFailed(
                    PayResult(
                        status =  PayStatus.FAILED,
                        orderId = payRequest.orderId,
                        code = resultStatus,
                        message = errorMessage
                    )
                )
            }
        }
    }

    /**
     * After shutdown the executor rejects new tasks, so no further pay call may be made on this
     * instance. A payment that is already queued still finishes and posts its callback.
     */
    override fun release() {
        executor.shutdown()
        Log.d(TAG, "支付宝策略资源已释放")
    }
    
}
