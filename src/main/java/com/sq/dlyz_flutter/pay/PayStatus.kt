/*
 * Lists payment outcome states, each with a numeric code and a message.
 */
package com.sq.dlyz_flutter.pay

/**
 * 支付结果状态枚举
 */
enum class PayStatus(val code: Int, val message: String) {
    SUCCESS(0, "支付成功"),
    FAILED(-1, "支付失败"),
    CANCELLED(-2, "用户取消"),
    INVALID_PARAMS(-5, "参数错误"),
    NOT_INSTALLED(-6, "应用未安装"),
    UNKNOWN(-999, "未知错误");

    companion object {
        /**
         * 根据状态码获取对应的PayStatus枚举
         */
        fun fromCode(code: Int): PayStatus {
            // Linear search over the constants, so an unlisted code such as -3 maps to UNKNOWN.
            return values().find { it.code == code } ?: UNKNOWN
        }
    }
}
