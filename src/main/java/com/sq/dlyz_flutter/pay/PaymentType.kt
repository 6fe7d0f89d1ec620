package com.sq.dlyz_flutter.pay

/**
 * 支付方式类型枚举
 * 便于扩展支持更多支付方式
 */
enum class PaymentType(val code: String, val displayName: String) {
    // 支付宝
    ALIPAY("alizhifu", "支付宝"),

    // 未知支付方式
    UNKNOWN("unknown", "未知支付方式");

    companion object {
        /**
         * 根据支付方式代码获取对应的PaymentType枚举
         * @param code 支付方式代码
         * @return 对应的PaymentType，如果没有找到则返回UNKNOWN
         */
        @JvmStatic
        fun fromCode(code: String): PaymentType {
            // Exact, case-sensitive match; any unmatched code gives UNKNOWN, which has no
            // registered strategy.
            return values().find { it.code == code } ?: UNKNOWN
        }
    }
}
