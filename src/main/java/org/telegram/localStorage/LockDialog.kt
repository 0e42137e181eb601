/*
 * Extends TLRPC.Dialog with local lock state that LockedDialogMapper copies to and from
 * LockedDialogsDbModel.
 */
package org.telegram.localStorage

import org.telegram.tgnet.TLRPC

open class LockDialog(
    val idx: Long = 0L,

    var passcode: String,

    var hidden: Boolean = false,

    var passcodeType: Int = 0

) : TLRPC.Dialog()
