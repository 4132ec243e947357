/*
 * Receives the two texts entered when a search dialog is confirmed.
 */
package com.cydedor.neon;

interface SearchDialogCallback {
	public void onDialogOK(String keyName, String value);
}
