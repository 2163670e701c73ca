package com.daltavex.allfree.view.dialog

import android.content.Context
import com.daltavex.allfree.model.OpenAdvBean

/**
 * Own "default" (small screen) ad dialog: like AdvSelfDialog with a narrower picture.
 */
class AdvSelfDefDialog(context: Context, advBean: OpenAdvBean) : AdvSelfDialog(context, advBean, 0.64f)
