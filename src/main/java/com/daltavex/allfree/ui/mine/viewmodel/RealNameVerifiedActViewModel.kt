/*
 * Exposes a RealNameVerifiedActRepository through a BaseViewModel subclass that adds no state or
 * methods.
 */
package com.daltavex.allfree.ui.mine.viewmodel

import com.daltavex.allfree.base.BaseViewModel
import com.daltavex.allfree.ui.mine.repository.RealNameVerifiedActRepository

class RealNameVerifiedActViewModel(val repo: RealNameVerifiedActRepository) : BaseViewModel() {

}
