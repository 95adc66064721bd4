/*
 * Pure format checks for phone, SMS and ID input: each tests exact length and digit-only
 * characters, not whether the value is real.
 */
package com.belletec.sdk.usercenter.nativeui.controller

fun isValidMainlandPhone(value: String): Boolean = value.length == 11 && value.all(Char::isDigit)

fun isValidSmsCode(value: String): Boolean = value.length == 6 && value.all(Char::isDigit)

// 17 digits followed by a digit or an 'X' check character
fun isValidMainlandIdNumber(value: String): Boolean =
    value.length == 18 &&
        value.take(17).all(Char::isDigit) &&
        (value.last().isDigit() || value.last() == 'X' || value.last() == 'x')
