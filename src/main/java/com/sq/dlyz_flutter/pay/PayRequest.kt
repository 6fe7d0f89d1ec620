/*
 * Carries one payment request: an order id, extra parameters and a raw paymentData string that is
 * parsed into a fresh JSONObject on every lookup.
 */
package com.sq.dlyz_flutter.pay

import org.json.JSONObject

/**
 * 支付请求参数封装类
 */
data class PayRequest(
    /** 支付参数（原始JSON字符串） */
    val paymentData: String = "",

    /** 订单ID */
    val orderId: String = "",

    /** 附加参数（可支持扩展多种支付方式的参数） */
    val extraParams: Map<String, Any> = emptyMap()
) {
    /**
     * 解析paymentData为JSON对象，解析失败时返回null
     */
    fun getPaymentDataAsJson(): JSONObject? {
        return try {
            JSONObject(paymentData)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 从paymentData中获取String类型参数
     */
    fun getString(key: String, defaultValue: String = ""): String {
        return try {
            // A parse failure and a missing key both return defaultValue.
            getPaymentDataAsJson()?.optString(key, defaultValue) ?: defaultValue
        } catch (e: Exception) {
            defaultValue
        }
    }
}
