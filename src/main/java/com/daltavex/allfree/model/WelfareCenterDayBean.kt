package com.daltavex.allfree.model

import java.io.Serializable

/**
 * One day of the welfare sign-in row (its adapter binds no fields yet).
 */
class WelfareCenterDayBean : Serializable
