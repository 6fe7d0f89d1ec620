/*
 * Gives every PayCallback method an empty body, so subclasses override only the outcomes they
 * need.
 */
package com.sq.dlyz_flutter.pay

/**
 * 支付回调简化实现
 * 可供扩展实现特定场景的回调处理
 */
abstract class SimplePayCallback : PayCallback {
    // 默认空实现，子类可以根据需要重写
    override fun onPaySuccess(result: PayResult) {}
    override fun onPayFailed(result: PayResult) {}
    override fun onPayCancelled(result: PayResult) {}
}
