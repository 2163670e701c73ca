/*
 * A data class of five integer balances; equality and hashCode use all five.
 */
package com.daltavex.allfree.model

data class UserAccount (var coins: Int,             //金币
                       var ecy_coin: Int,
                       var ecy_coin_ios: Int,
                       var exp: Int,
                       var gold: Int)
