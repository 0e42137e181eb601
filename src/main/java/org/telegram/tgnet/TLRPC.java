package org.telegram.tgnet;

/**
 * The messenger's dialog types, as far as this module uses them.
 */
public class TLRPC {

    /**
     * Base of the dialogs this module stores: LockDialog and Category extend it.
     */
    public static class Dialog {
    }
}
