/*
 * Identifies a payment method by integer code; the companion holds predefined instances and a
 * lookup that builds a new instance for unlisted codes. Equality and hashing use only the code, so
 * instances with the same code match whatever their names.
 */
package com.belletec.sdk.core.pay.model

class PaymentType(val code: Int, val paymentName: String) {

    companion object {
        val googlePay = PaymentType(2, "谷歌支付")
        val aliPay = PaymentType(3, "支付宝")
        val wechatPay = PaymentType(4, "微信支付")
        val UnKnown = PaymentType(-1, "未知支付方式")
        private val exitPaymentTypeList: List<PaymentType> = listOf(googlePay, aliPay, wechatPay, UnKnown)

        fun fromCode(code:Int): PaymentType {
            // An unlisted code such as 7 yields a new PaymentType(7, ...) whose
            // isExitPaymentType() is false.
            return exitPaymentTypeList.firstOrNull { it.code == code } ?: PaymentType(code, "未支持支付类型 id=$code")
        }
    }
    fun isExitPaymentType():Boolean{
        return exitPaymentTypeList.any {
            it -> it.code == this.code
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PaymentType) return false

        return this.code == other.code
    }

    override fun hashCode(): Int {
        return this.code
    }

    override fun toString(): String {
        return "PaymentType(code=$code, paymentName='$paymentName', isExitPaymentType=${isExitPaymentType()})"
    }


}
