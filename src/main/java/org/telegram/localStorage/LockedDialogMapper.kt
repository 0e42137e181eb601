/*
 * Converts between a lock dialog and its row field by field. idx becomes the row id, and userId is
 * added on write and not read back.
 */
package org.telegram.localStorage

/**
 * Converts [LockDialog] <=> Db model.
 */
class LockedDialogMapper {

    fun mapToDb(userId: Long, dialog: LockDialog): LockedDialogsDbModel =
        LockedDialogsDbModel(
            id = dialog.idx,
            passcode = dialog.passcode,
            userId = userId,
            hidden = dialog.hidden,
            passcodeType = dialog.passcodeType
        )

    /**
     * Only the lock fields are set, and the inherited Dialog fields keep whatever TLRPC.Dialog's
     * constructor gives them.
     */
    fun mapFromDb(dbDialog: LockedDialogsDbModel): LockDialog =
        LockDialog(
            idx = dbDialog.id,
            passcode = dbDialog.passcode,
            hidden = dbDialog.hidden,
            passcodeType = dbDialog.passcodeType
        )
}
