package com.sq.dlyz_flutter.pay

/**
 * 支付结果数据类
 */
data class PayResult(
    /** 支付状态 */
    val status: PayStatus,

    /** 订单ID */
    val orderId: String = "",

    /** 结果码 */
    val code: String = "",

    /** 结果消息 */
    val message: String = "",

    /** 附加数据 */
    val extraData: Map<String, Any> = emptyMap()
)
