/*
 * Serializable page of cash records. Each CashData holds amount, withdraw way, created and updated
 * times, destination account and status. Pager carries the total and page numbers, and every field
 * defaults to zero or empty.
 */
package com.daltavex.allfree.model

import java.io.Serializable

class AccountCashBean(var data:List<CashData> = emptyList(),
                      var pager:Pager = Pager()) : Serializable{
    data class CashData(var cash: Double = 0.0,
                        var withdraw_way:Int = 0,
                        var created_time:Long = 0,
                        var updated_time:Long = 0,
                        var dest_account:String = "",
                        var status:Int = 0) : Serializable

    data class Pager(var total:Int = 0, var page:Int = 0) : Serializable
}
