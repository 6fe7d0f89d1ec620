package com.sq.dlyz_flutter.pay

/**
 * 支付结果回调接口
 */
interface PayCallback {

    /**
     * 支付成功回调
     * @param result 支付结果对象
     */
    fun onPaySuccess(result: PayResult)

    /**
     * 支付失败回调
     * @param result 支付结果对象
     */
    fun onPayFailed(result: PayResult)

    /**
     * 支付取消回调
     * @param result 支付结果对象
     */
    fun onPayCancelled(result: PayResult)
}
