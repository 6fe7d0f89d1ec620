/*
 * Holds a process-wide singleton registry of payment strategies keyed by PaymentType, and routes
 * each payment to the matching one. pay looks up the strategy, checks isSupported against the
 * activity, then delegates to it. An unregistered type, an unsupported environment and an
 * exception thrown during delegation are each reported through callback.onPayFailed, carrying the
 * request's orderId and code "-1". releaseAll shuts down and removes every strategy in the shared
 * map.
 */
package com.sq.dlyz_flutter.pay

import android.app.Activity
import android.content.Context
import android.util.Log
import com.sq.dlyz_flutter.pay.strategies.AlipayStrategy
import java.util.concurrent.ConcurrentHashMap

/**
 * 支付管理器
 * 负责支付策略注册、管理和执行
 */
class PaymentManager private constructor() {

    // 使用线程安全的Map存储支付策略，初始化时注册支付宝支付策略
    private val strategies = ConcurrentHashMap<PaymentType, IPayStrategy>().apply {
        // Alipay is the only entry this class adds, at construction, so a lookup for
        // PaymentType.UNKNOWN always misses.
        put(PaymentType.ALIPAY, AlipayStrategy())
    }

    // 单例实例
    companion object {
        @Volatile
        private var INSTANCE: PaymentManager? = null

        @JvmStatic
        fun getInstance(): PaymentManager {
            // Double-checked locking: the volatile read skips the lock once the instance exists,
            // and the second null check inside synchronized stops two racing threads from each
            // building a manager.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: PaymentManager().also {
                    INSTANCE = it
                }
            }
        }

        private const val TAG = "PaymentManager"
    }

    /**
     * 根据支付方式类型获取对应的支付策略
     * @param paymentType 支付方式类型
     * @return 支付策略实例，如果没有找到则返回null
     */
    fun getStrategy(paymentType: PaymentType): IPayStrategy? {
        return strategies[paymentType]
    }

    /**
     * 获取所有已注册的支付策略
     */
    fun getAllStrategies(): List<IPayStrategy> {
        return strategies.values.toList()
    }

    /**
     * 获取当前环境支持的支付方式
     * @param context 上下文
     * @return 支持的支付类型列表
     */
    fun getSupportedPaymentTypes(context: Context): List<PaymentType> {
        // Calls isSupported on every registered strategy each time; the result order follows
        // ConcurrentHashMap iteration, not insertion.
        return strategies.values
            .filter { it.isSupported(context) }
            .map { it.paymentType }
    }

    /**
     * 执行支付
     * @param activity 当前Activity
     * @param paymentType 支付方式
     * @param payRequest 支付请求
     * @param callback 支付回调
     */
    fun pay(
        activity: Activity,
        paymentType: PaymentType,
        payRequest: PayRequest,
        callback: PayCallback
    ) {
        val strategy = strategies[paymentType]

        if (strategy == null) {
            Log.e(TAG, "未找到支付策略: $paymentType")
            callback.onPayFailed(PayResult(
                status = PayStatus.FAILED,
                orderId = payRequest.orderId,
                code = "-1",
                message = "不支持的支付方式: ${paymentType.displayName}"
            ))
            return
        }

        // 检查是否支持当前支付方式
        if (!strategy.isSupported(activity)) {
            Log.e(TAG, "当前环境不支持支付方式: ${strategy.paymentName}")
            callback.onPayFailed(PayResult(
                status = PayStatus.NOT_INSTALLED,
                orderId = payRequest.orderId,
                code = "-1",
                message = "当前环境不支持${strategy.paymentName}"
            ))
            return
        }

        // 执行支付
        try {
            Log.d(TAG, "开始执行支付: ${strategy.paymentName}, 订单: ${payRequest.orderId}")
            // The caller's callback is handed to the strategy unchanged, so the strategy reports
            // its own outcomes; only exceptions thrown during this call reach the catch below.
            strategy.pay(activity, payRequest, callback)
        } catch (e: Exception) {
            Log.e(TAG, "支付执行异常: ${strategy.paymentName}", e)
            callback.onPayFailed(PayResult(
                status = PayStatus.FAILED,
                orderId = payRequest.orderId,
                code = "-1",
                message = "支付异常: ${e.message}"
            ))
        }
    }

    /**
     * 释放所有支付策略资源
     */
    fun releaseAll() {
        strategies.values.forEach { strategy ->
            try {
                // Each release gets its own try block, so a strategy that throws does not stop the
                // rest from being released.
                strategy.release()
                Log.d(TAG, "释放支付策略: ${strategy.paymentName}")
            } catch (e: Exception) {
                Log.e(TAG, "释放支付策略异常: ${strategy.paymentName}", e)
            }
        }
        // After clearing, every later pay call takes the missing-strategy branch, because this
        // class adds strategies only in its constructor.
        strategies.clear()
    }
}
