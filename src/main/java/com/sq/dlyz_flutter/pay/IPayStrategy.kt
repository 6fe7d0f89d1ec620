package com.sq.dlyz_flutter.pay

import android.app.Activity
import android.content.Context

/**
 * 支付策略接口
 * 使用策略模式实现不同支付方式的统一接口
 */
interface IPayStrategy {
    /**
     * 获取支付方式类型
     */
    val paymentType: PaymentType

    /**
     * 获取支付方式名称（用于日志和调试）
     */
    val paymentName: String

    /**
     * 检查当前环境是否支持该支付方式
     * @param context 上下文
     * @return true-支持，false-不支持
     */
    fun isSupported(context: Context): Boolean

    /**
     * 执行支付
     * @param activity 当前Activity
     * @param payRequest 支付请求参数
     * @param callback 支付结果回调
     */
    fun pay(activity: Activity, payRequest: PayRequest, callback: PayCallback)

    /**
     * 释放资源（可选实现）
     */
    fun release() {}
}
