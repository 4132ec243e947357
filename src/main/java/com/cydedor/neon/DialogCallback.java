/*
 * Callback contract that receives a name and a comment when a dialog is confirmed.
 */
package com.cydedor.neon;

interface DialogCallback {
	public void onDialogOK(String name, String comment);
}
