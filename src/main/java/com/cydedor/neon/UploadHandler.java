/*
 * Carries out an upload on the main thread after MainActivity.run posts its message: it records
 * the name, writes the canvas to a PNG, and sends it with device and user fields to the server URL
 * from resources. The saved path stays in imagePath for UploadCallback to delete. A failed save
 * dismisses the progress dialog and sends nothing.
 */
package com.cydedor.neon;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Locale;
import java.util.UUID;

/**
 * Runs once per message. It stores the entered name, saves the canvas without a toast (mode 2) and
 * passes the file with the fields below to client.post.
 */
class UploadHandler extends Handler {
	final MainActivity mainActivity;
	UploadHandler(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}
	
	/**
	 * Path of the latest saved PNG; each message overwrites it, and UploadCallback reads it when
	 * the post finishes.
	 */
	String imagePath;
	
	@Override
	public void handleMessage(Message msg) {

		SharedPreferences pref = 
				mainActivity.getSharedPreferences(mainActivity.getPackageName(), Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// The name is stored before the save, so it is kept even if the save fails.
		editor.putString("name", mainActivity.userName);
		editor.commit();

		RequestParams params = new RequestParams();
		imagePath = mainActivity.saveImage(2);
		if (imagePath == null) {
			mainActivity.progressDialog.dismiss();
			mainActivity.progressDialog = null;
			return;
		}
		// If the file cannot be attached, the error is printed and the post still goes out without
		// upfile.
		try {
			params.put("upfile", new File(imagePath));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		// A random UUID is created on the first upload and reused after that, giving each install
		// a stable id.
		String uuid = pref.getString("uuid", "");
		if(uuid.equals("")){
			uuid = UUID.randomUUID().toString();
			editor = pref.edit();
			editor.putString("uuid", uuid);
			editor.commit();
		}

		// Reads back the name committed above, so it equals mainActivity.userName.
		String name = pref.getString("name", "");
		String local = Locale.getDefault().toString();
		String model = Build.MODEL;
		String packageName = mainActivity.getPackageName();


		params.put("uuid",uuid);
		params.put("local",local);
		params.put("model", model);
		params.put("name", name);
		params.put("comment", mainActivity.comment);
		params.put("packageName", packageName);

		// prepare an http connector to upload
		AsyncHttpClient client = new AsyncHttpClient();
		// Posts to the mpict_url resource plus /Uploads, and the response goes to UploadCallback.
		client.post(mainActivity.getString(R.string.mpict_url) + "/Uploads", params, new UploadCallback(this));
	}
}
