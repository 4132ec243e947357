/*
 * Finishes an upload started by UploadHandler: each outcome shows a result toast, deletes the
 * temporary PNG whose path UploadHandler stored, and dismisses and clears the activity's progress
 * dialog.
 */
package com.cydedor.neon;

import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;

class UploadCallback extends AsyncHttpResponseHandler{
	final UploadHandler uploadHandler;
	
	UploadCallback(UploadHandler uploadHandler) {
		super();
		this.uploadHandler = uploadHandler;
	}

	@Override
	public void onSuccess(String content) {
		Toast.makeText(uploadHandler.mainActivity.getApplicationContext(), uploadHandler.mainActivity.getString(R.string.contribution_ok), Toast.LENGTH_SHORT).show();
		
		// 後始末
		{
			File f = new File(uploadHandler.imagePath);
			f.delete();
			// On success the send dialog closes too; both fields are nulled, so they must still be
			// set when this callback arrives.
			uploadHandler.mainActivity.progressDialog.dismiss();
			uploadHandler.mainActivity.progressDialog = null;
			uploadHandler.mainActivity.sendDialog.dismiss();
			uploadHandler.mainActivity.sendDialog = null;
		}
	}
	
	@Override
	public void onFailure(Throwable error, String content) {
		Toast.makeText(uploadHandler.mainActivity.getApplicationContext(),uploadHandler.mainActivity.getString(R.string.contribution_ng), Toast.LENGTH_SHORT).show();

		// 後始末
		{
			File f = new File(uploadHandler.imagePath);
			f.delete();
			// On failure only the progress dialog is cleared, and the send dialog stays open.
			uploadHandler.mainActivity.progressDialog.dismiss();
			uploadHandler.mainActivity.progressDialog = null;
		}
	}	
}
