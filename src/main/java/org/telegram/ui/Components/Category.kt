package org.telegram.ui.Components

import org.telegram.tgnet.TLRPC

/**
 * Extends TLRPC.Dialog, so categories can be reordered in a list of dialogs. idx holds the stored
 * category id and pinnedNum its new pinNum.
 */
open class Category(
    val idx: Long = 0L,

    var pinnedNum: Long = 0L

) : TLRPC.Dialog()
