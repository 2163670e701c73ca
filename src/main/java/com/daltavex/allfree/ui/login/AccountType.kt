/*
 * Enumerates the two kinds of account identifier, email and phone.
 */
package com.daltavex.allfree.ui.login

enum class AccountType {
    EMAIL,
    PHONE
}
