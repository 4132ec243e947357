/*
 * Package-private and single-method, so a lambda can implement it.
 */
package com.cydedor.neon;

/**
 * Takes the name and comment from SendDialog once the shown code was typed correctly, and starts
 * the upload.
 */
interface SubmitHandler {
	void startUpload(String name, String comment);
}
