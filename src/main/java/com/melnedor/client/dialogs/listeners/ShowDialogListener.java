/*
 * Declares one callback method, setOnShowDialog, that takes no arguments and returns nothing.
 */
package com.melnedor.client.dialogs.listeners;

public interface ShowDialogListener {
    public void setOnShowDialog();
}
