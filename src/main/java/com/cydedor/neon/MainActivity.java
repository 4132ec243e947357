/*
 * Runs a landscape drawing screen: onCreate lays out a drawing view, a collapsible tool menu,
 * color and eraser buttons and a stroke seekbar, then wires each control to the drawing view or to
 * save, load, share and upload actions. Pen color and width live in the drawing view, while
 * selectedIndex and strokeWidth here remember the last pick so that a repeated color press can
 * widen the pen. Saving writes the canvas to a timestamped PNG, and sharing and uploading reuse
 * that same step. startUpload shows a progress dialog and starts a worker thread, which hands off
 * to UploadHandler on the main thread to save and post the image.
 */
package com.cydedor.neon;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.Media;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.util.Linkify;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.cydedor.colorpicker.ColorPickerDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Also acts as the SubmitHandler passed to SendDialog and as the Runnable for the upload thread,
 * where run() only waits and then posts to uploadHandler.
 */
public class MainActivity extends Activity implements SubmitHandler, Runnable {

	private RelativeLayout menuLayout;
	private RelativeLayout menuTopLayout;
	private LinearLayout rootLayout;
	
	/**
	 * Whether the two menu bars are shown; only the onoff button toggles it, and the button moves
	 * itself to match.
	 */
	private boolean menuVisible = true;
	
	/**
	 * Links the ACTION_PICK intents from the load button and menu4 to onActivityResult, which
	 * ignores any other request code.
	 */
	private int pickRequestCode = 110100;

	private MyView drawView;

	/**
	 * Same object as this, kept so anonymous listeners can pass the activity to ScreenScaler and
	 * findViewById.
	 */
	private MainActivity activity;

	/**
	 * Raw display size, read at the end of onCreate; onActivityResult fits loaded pictures to it.
	 */
	private int screenWidth;
	private int screenHeight;

	/**
	 * colorList holds parseable color strings and widthList holds integer strings; both are read
	 * by position, and entry 0 is the default pen.
	 */
	private String[] colorList;
	private String selectedColor;

	private String[] widthList;
	/**
	 * Pen width before density scaling; color buttons compare it with 10 to detect a repeated
	 * press, and the seekbar overwrites it with its progress.
	 */
	private int strokeWidth;
	
	/**
	 * Position of the last chosen color button, or -1 after the eraser, so the next color press is
	 * never taken as a repeat.
	 */
	private int selectedIndex;

	/**
	 * This array and the four below are parallel: position i gives the button, its normal, pressed
	 * and widened-pen drawables, and its pen color, so all five must keep six entries.
	 */
	private int[] colorButtonIds = new int[] { R.id.e_1, R.id.e_2, R.id.e_3,
			R.id.e_4, R.id.e_5, R.id.e_6 };

	private int[] colorDrawables = new int[] { R.drawable.c_white,
			R.drawable.c_red, R.drawable.c_yellow, R.drawable.c_green,
			R.drawable.c_blue, R.drawable.c_purple };

	private int[] colorPressedDrawables = new int[] { R.drawable.c_white2,
			R.drawable.c_red2, R.drawable.c_yellow2, R.drawable.c_green2,
			R.drawable.c_blue2, R.drawable.c_purple2 };

	private int[] colorSelectedDrawables = new int[] { R.drawable.c_white3,
			R.drawable.c_red3, R.drawable.c_yellow3, R.drawable.c_green3,
			R.drawable.c_blue3, R.drawable.c_purple3 };

	private String[] colorHexValues = new String[] { "#ffffffff", "#ffff4444",
			"#ffffff44", "#ff44ff44", "#ff0000ff", "#ffd604bc" };

	/**
	 * Maps a color button's view id back to its array position for the shared click logic.
	 */
	private Map<Integer, Integer> buttonIndexMap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		activity = this;

		rootLayout = (LinearLayout) findViewById(R.id.layout);
		MobileAds.initialize(this, "ca-app-pub-0000000000000000/0000000000");
		
		// Sizes and positions passed to ScreenScaler below use this 960 by 640 design space.
		ScreenScaler.designWidth = 960;
		ScreenScaler.designHeight = 640;

		ScreenScaler.setViewSizeById(this, R.id.container, 960, 640);

		// Asks for storage write access at start; the answer comes back in
		// onRequestPermissionsResult with request code 1.
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			ActivityCompat
					.requestPermissions(
							this,
							new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
							1);
		}

		menuLayout = (RelativeLayout) findViewById(R.id.menu);
		ScreenScaler.setViewSize(this, menuLayout, 960, 170);
		ScreenScaler.setViewPosition(this, menuLayout, 0, 470);

		menuTopLayout = (RelativeLayout) findViewById(R.id.menuTop);
		ScreenScaler.setViewSize(this, menuTopLayout, 960, 100);
		ScreenScaler.setViewPosition(this, menuTopLayout, 0, 0);

		Button onoff = (Button) findViewById(R.id.onoff);
		onoff.setBackgroundResource(R.drawable.down);
		ScreenScaler.setViewSize(this, onoff, 50, 50);
		// At y 421 the 50-unit button sits just above the menu bar, which starts at 470; when the
		// menus hide, it moves to 591 so its bottom reaches the 640 edge.
		ScreenScaler.setViewPosition(this, onoff, 0, 421);
	
		onoff.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Button b = (Button)findViewById(R.id.onoff);
				if(menuVisible){
					menuLayout.setVisibility(View.INVISIBLE);
					menuTopLayout.setVisibility(View.INVISIBLE);
					menuVisible = false;
					ScreenScaler.setViewPosition(activity, b, 0, 591);
					b.setBackgroundResource(R.drawable.up);
				}else{
					menuLayout.setVisibility(View.VISIBLE);
					menuTopLayout.setVisibility(View.VISIBLE);
					menuVisible = true;
					ScreenScaler.setViewPosition(activity, b, 0, 421);
					b.setBackgroundResource(R.drawable.down);
				}
			}
		});
		
		// Ad area on the right of the top bar; the ad view in it is shown and the web view in the
		// same area is hidden.
		RelativeLayout admobLayout = (RelativeLayout) findViewById(R.id.admobLayout);
		ScreenScaler.setViewSize(this, admobLayout, 578, 100);
		ScreenScaler.setViewPosition(this, admobLayout, 384, 0);

		AdView av = (AdView) findViewById(R.id.adView);
		WebView w = (WebView) findViewById(R.id.webview);
		av.loadAd(new AdRequest.Builder().build());
		ScreenScaler.setViewPosition(this, av, 0, 0);
		av.setVisibility(View.VISIBLE);
		w.setVisibility(View.INVISIBLE);
		
		colorList = getResources().getStringArray(R.array.color_list);
		widthList = getResources().getStringArray(R.array.width_list);

		drawView = (MyView) findViewById(R.id.myview);
		// Starts with the first resource color and width; both are replaced a few lines below when
		// button e_3 is preselected.
		drawView.setColor(Color.parseColor(colorList[0]));
		drawView.setStrokeWidth(Integer.parseInt(widthList[0]));
		ScreenScaler.setViewSize(this, drawView, 960, 640);
		drawView.setPowder(rootLayout);

		
		SeekBar seekBar = (SeekBar) findViewById(R.id.seekbar);
		ScreenScaler.setViewPosition(this, seekBar, 490, 105);

		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Progress is stored unscaled and multiplied by screen density for the view, so
				// progress 10 at density 2.0 draws 20 pixels.
				float density = getResources().getDisplayMetrics().density;
				strokeWidth = progress;
				drawView.setStrokeWidth((int) (strokeWidth * density));
			}
		});

		buttonIndexMap = new HashMap<Integer, Integer>();
		// Each color button sits at x = i*50 and is 60 wide, so neighbours overlap by 10 units and
		// the last one spans 250 to 310.
		for (int i = 0; i < colorButtonIds.length; i++) {
			Button button = (Button) findViewById(colorButtonIds[i]);
			buttonIndexMap.put(colorButtonIds[i], i);
			button.setBackgroundResource(colorDrawables[i]);
			ScreenScaler.setViewSize(this, button, 60, 100);
			ScreenScaler.setViewPosition(this, button, i*50, 70);
			button.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

					// 全部のボタンをクリア
					for (int j = 0; j < colorButtonIds.length; j++) {
						// Resets every color button, and then the eraser, to the unpressed look
						// before the pressed button is marked.
						Button b = (Button) activity
								.findViewById(colorButtonIds[j]);
						b.setBackgroundResource(colorDrawables[j]);
					}
					Button b = (Button) findViewById(R.id.eraser);
					b.setBackgroundResource(R.drawable.eraser);

					// Only ids that were put in buttonIndexMap reach this listener, so the
					// unboxing get never sees null.
					int index = buttonIndexMap.get(v.getId());
					v.setBackgroundResource(colorPressedDrawables[index]);
					drawView.setColor(Color.parseColor(colorHexValues[index]));

					// もし２回連続押されたら幅を変える
					if (selectedIndex == index && strokeWidth == 10) {
						// A second press on the same color while the pen is 10 widens it to 30; a
						// third press finds 30 and drops back to 10.
						strokeWidth = 30;
						v.setBackgroundResource(colorSelectedDrawables[index]);
					} else {
						strokeWidth = 10;
					}

					drawView.setStrokeWidth(strokeWidth);

					selectedIndex = index;

					float density = getResources().getDisplayMetrics().density;
					// The width sent to the view last is density-scaled and replaces the unscaled
					// value set a few lines above.
					drawView.setStrokeWidth((int) (strokeWidth * density));

					selectedIndex = index;

					// シークバーの値を変える
					SeekBar seekBar = (SeekBar) findViewById(R.id.seekbar);
					// Keeps the seekbar in step with the chosen width; a changed progress also
					// fires onProgressChanged, which sets the same scaled width again.
					seekBar.setProgress(strokeWidth);

				}
			});
		}

		// Starts with position 2 selected at width 10, so the first tap on e_3 counts as a repeat
		// and widens the pen to 30.
		Button e3 = (Button) activity.findViewById(R.id.e_3);
		e3.setBackgroundResource(colorPressedDrawables[2]);
		drawView.setColor(Color.parseColor(colorHexValues[2]));
		strokeWidth = 10;
		drawView.setStrokeWidth(strokeWidth);
		selectedIndex = 2;

		Button eraser = (Button) findViewById(R.id.eraser);
		eraser.setBackgroundResource(R.drawable.eraser);
		ScreenScaler.setViewSize(this, eraser, 60, 100);
		ScreenScaler.setViewPosition(this, eraser, 308, 70);
		eraser.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// 全部のボタンをクリア
				for (int j = 0; j < colorButtonIds.length; j++) {
					Button b = (Button) activity.findViewById(colorButtonIds[j]);
					b.setBackgroundResource(colorDrawables[j]);
				}

				v.setBackgroundResource(R.drawable.eraser2);
				// The eraser draws in opaque black at width 50, passed without density scaling,
				// and resets selectedIndex to -1.
				drawView.setColor(Color.parseColor("#ff000000"));

				strokeWidth = 50;
				drawView.setStrokeWidth(strokeWidth);
				selectedIndex = -1;
			}
		});

		Button back = (Button) findViewById(R.id.back);
		back.setBackgroundResource(R.drawable.back);
		ScreenScaler.setViewSize(this, back, 64, 64);
		ScreenScaler.setViewPosition(this, back, 385, 10);
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				drawView.undo();
			}
		});

		Button clear = (Button) findViewById(R.id.clear);
		clear.setBackgroundResource(R.drawable.i_clear);
		ScreenScaler.setViewSize(this, clear, 64, 64);
		ScreenScaler.setViewPosition(this, clear, 470, 12);
		clear.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				drawView.clear();
			}
		});

		Button save = (Button) findViewById(R.id.save);
		save.setBackgroundResource(R.drawable.i_save);
		ScreenScaler.setViewSize(this, save, 64, 64);
		ScreenScaler.setViewPosition(this, save, 550, 10);
		save.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Mode 1 makes saveImage show a toast with the saved path.
				saveImage(1);
			}
		});

		Button load = (Button) findViewById(R.id.load);
		load.setBackgroundResource(R.drawable.i_load);
		ScreenScaler.setViewSize(this, load, 64, 64);
		ScreenScaler.setViewPosition(this, load, 630, 10);
		load.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				startActivityForResult(intent, pickRequestCode);
			}
		});
		

		Button share = (Button) findViewById(R.id.share);
		share.setBackgroundResource(R.drawable.i_share);
		ScreenScaler.setViewSize(this, share, 64, 64);
		ScreenScaler.setViewPosition(this, share, 710, 10);
		share.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Mode 0 saves without a toast; a null path means storage was not mounted or the
				// write failed, so nothing is shared.
				String path = saveImage(0);
				if (path == null) {
					return;
				}

				File file = new File(path);
				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				shareIntent.setType("image/png");
				// The saved file is passed as a file-scheme Uri built from its path.
				shareIntent.putExtra(android.content.Intent.EXTRA_STREAM,
						Uri.fromFile(file));
				shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
						getString(R.string.app_name));
				shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(Intent.createChooser(shareIntent,
						getString(R.string.select_share)));
			}
		});

		Button dx = (Button) findViewById(R.id.dx);
		dx.setBackgroundResource(R.drawable.i_dx);
		ScreenScaler.setViewSize(this, dx, 64, 64);
		ScreenScaler.setViewPosition(this, dx, 790, 10);
		dx.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Uri uri = Uri.parse("https://market.android.com/details?id=com.cydedor.neon.dx");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				// If no app can open the store link, the exception is swallowed and the tap does
				// nothing.
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
				}
			}
		});
		
		Button wv = (Button) findViewById(R.id.wv);
		wv.setBackgroundResource(R.drawable.i_wv);
		ScreenScaler.setViewSize(this, wv, 80,80);
		ScreenScaler.setViewPosition(this, wv, 18, 10);
		wv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
				startActivity(intent);

			}
		});


		Button setting = (Button) findViewById(R.id.setting);
		setting.setBackgroundResource(R.drawable.i_setting);
		ScreenScaler.setViewSize(this, setting, 64,64);
		ScreenScaler.setViewPosition(this, setting, 880, 10);
		setting.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// The about text goes in a ScrollView so long content can scroll, and its web and
				// email links become clickable.
				TextView tv = new TextView(MainActivity.this);
				tv.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
				tv.setText(getString(R.string.aboutas));

				ScrollView sv = new ScrollView(MainActivity.this);
				sv.addView(tv);

				AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this)
						.setTitle(R.string.app_name).setView(sv);
				alertDialog.setPositiveButton("OK",	new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setResult(RESULT_OK); // ok is pushed.
					}
				});
				alertDialog.create().show();
			}
		});


		Button send = (Button) findViewById(R.id.send);
		send.setBackgroundResource(R.drawable.i_send);
		ScreenScaler.setViewSize(this, send, 80,80);
		ScreenScaler.setViewPosition(this, send, 128, 16);
		send.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Prefills the send dialog with the name UploadHandler stored after the last
				// upload, or with an empty string; the dialog is kept in sendDialog so
				// UploadCallback can dismiss it.
				SharedPreferences sharedPreferences = 
						getSharedPreferences(getPackageName(), Activity.MODE_PRIVATE);

				String name = sharedPreferences.getString("name", "");

				sendDialog = new SendDialog(activity, activity, name);
				sendDialog.show();
			}
		});

		ImageView ipicker = (ImageView) findViewById(R.id.picker);
		ipicker.setBackgroundResource(R.drawable.i_picker);
		ScreenScaler.setViewSize(this, ipicker, 80,80);
		ScreenScaler.setViewPosition(this, ipicker, 390, 95);
		ipicker.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker opens on the current pen color.
				int color = drawView.getColor();
				ColorPickerDialog picker = new ColorPickerDialog(MainActivity.this, color);
				picker.setAlphaSliderVisible(true);
				picker.setHexValueEnabled(true);
				picker.setOnColorChangedListener(new ColorPickerDialog.ColorListener() {
					@Override
					public void onColorChanged(int color) {

						// 全部のボタンをクリア
						for (int j = 0; j < colorButtonIds.length; j++) {
							// A picked color matches no preset, so every color button shows
							// unpressed; strokeWidth and selectedIndex keep their values, so a
							// later tap on the last preset can still count as a repeat.
							Button b = (Button) activity.findViewById(colorButtonIds[j]);
							b.setBackgroundResource(colorDrawables[j]);
						}
						drawView.setColor(color);
					}
				});

				picker.show();
			}
		});

		getPackageManager().getInstalledApplications(0);

		// Loaded pictures are fitted to these raw display values, not to the 960 by 640 design
		// size.
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
	}

	/**
	 * Returns the factor that fits a picture to the screen. When the screen and the picture share
	 * an orientation, it scales along the width (landscape) or height (portrait) and shrinks to
	 * the other side if that overflows; otherwise it fits the picture's long side to the screen's
	 * short side. A square size counts as landscape. On a 1280x720 screen an 800x600 picture would
	 * get 1280/800 = 1.6 and be 960 tall, so 720/600 = 1.2 is used; a 600x800 picture gets 720/800
	 * = 0.9. A zero picture size yields an infinite or NaN float rather than an exception.
	 */
	public static float computeFitScale(int screenWidth, int screenHeight,
			int pictureWidth, int pictureHeight) {
		float scale;
		if (screenWidth < screenHeight) {
			if (pictureWidth < pictureHeight) {
				scale = (float) screenHeight / (float) pictureHeight;
				if ((float) pictureWidth * scale > (float) screenWidth) {
					scale = (float) screenWidth / (float) pictureWidth;
				}
				return scale;
			} else {
				return (float) screenWidth / (float) pictureWidth;
			}
		} else if (pictureWidth >= pictureHeight) {
			scale = (float) screenWidth / (float) pictureWidth;
			if ((float) pictureHeight * scale > (float) screenHeight) {
				scale = (float) screenHeight / (float) pictureHeight;
			}
			return scale;
		} else {
			return (float) screenHeight / (float) pictureHeight;
		}
	}

	/**
	 * Walks a view tree recursively and detaches drawables: buttons lose their background, image
	 * views their image, seekbars their progress drawable and thumb, and every view its
	 * background.
	 */
	public static final void cleanupView(View view) {

		if (view instanceof Button) {
			((Button) view).setBackgroundDrawable(null);
		} else if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(null);
		} else if (view instanceof SeekBar) {
			((SeekBar) view).setProgressDrawable(null);
			((SeekBar) view).setThumb(null);
		}

		view.setBackgroundDrawable(null);

		if (view instanceof ViewGroup) {
			final ViewGroup viewGroup = (ViewGroup) view;
			final int childCount = viewGroup.getChildCount();
			for (int i = 0; i < childCount; i++) {
				cleanupView(viewGroup.getChildAt(i));
			}
		}

	}

	/**
	 * Acts on pickRequestCode only when both the intent and its Uri are non-null, whatever
	 * resultCode holds.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent returnedIntent) {
		super.onActivityResult(requestCode, resultCode, returnedIntent);

		if (requestCode == pickRequestCode && returnedIntent != null) {

			Uri uri = returnedIntent.getData();
			ContentResolver contentResolver = getContentResolver();
			if (uri != null) {
				try {
					Bitmap picture = Media.getBitmap(contentResolver, uri);

					int width = picture.getWidth();
					int height = picture.getHeight();
					// The scaled copy, built with filtering, replaces the canvas bitmap, and the
					// pen then resets to the first color and width.
					float fitScale = computeFitScale(screenWidth, screenHeight,
							width, height);
					Matrix matrix = new Matrix();
					matrix.postScale(fitScale, fitScale);
					Bitmap fittedPicture = Bitmap.createBitmap(picture, 0, 0,
							width, height, matrix, true);
					drawView.setmBitmap(fittedPicture);
					drawView.setColor(Color.parseColor(colorList[0]));
					drawView.setStrokeWidth(Integer.parseInt(widthList[0]));
				} catch (Exception e) {
					// Any exception from reading, scaling or applying the picture is printed and
					// otherwise ignored.
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Writes the canvas as PNG into a folder named after the package on external storage,
	 * registers it in MediaStore, and returns the path. If storage is not mounted, it shows a
	 * dialog and returns null; if the file cannot be written, it returns null.
	 */
	public String saveImage(int mode) {

		// Stays null when storage is not mounted, so that branch returns null after showing the
		// dialog.
		String filename = null;
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			File dir = new File(Environment.getExternalStorageDirectory(),
					getPackageName());
			// The result of mkdirs is not checked; if the folder is missing, opening the stream
			// fails and the method returns null.
			dir.mkdirs();
			Date date = new Date();
			filename = dir.getAbsolutePath() + "/";
			// Date getters count years from 1900 and months from 0, hence the offsets; names have
			// one-second resolution, so two saves in the same second write to the same file.
			filename += String.format("%4d%02d%02d-%02d%02d%02d.png",
					date.getYear() + 1900, date.getMonth() + 1, date.getDate(),
					date.getHours(), date.getMinutes(), date.getSeconds());

			// 保存
			try (FileOutputStream fos = new FileOutputStream(filename)) {
				Bitmap saveBitmap = drawView.getmBitmap();
				// A false return from compress becomes an IOException, so the catch below returns
				// null.
				if (!saveBitmap.compress(CompressFormat.PNG, 100, fos)) {
					throw new IOException();
				}
				fos.flush();

				// Only mode 1 shows a toast; sharing passes 0 and UploadHandler passes 2.
				if (mode == 1) {
					Toast.makeText(getApplicationContext(),
							filename + getString(R.string.save_ok),
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				// A failed write returns before the MediaStore insert, so only files that were
				// written get registered.
				return null;
			}

			// Registers the PNG in the external images table, with its path in the _data column
			// and its size on disk, so gallery apps can list it.
			ContentValues values = new ContentValues();
			values.put(Images.Media.MIME_TYPE, "image/png");
			values.put("_data", filename);
			values.put(Images.Media.SIZE, new File(filename).length());
			values.put(Images.Media.TITLE, filename);
			values.put(Images.Media.LATITUDE, 0.0d);
			values.put(Images.Media.LONGITUDE, 0.0d);
			getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI,
					values);
		} else {
			new AlertDialog.Builder(this).setMessage(R.string.no_sdcard)
					.setPositiveButton("OK", null).show();
		}
		return filename;
	}

	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled on
	 * that thread.
	 */
	private Handler uploadHandler = new UploadHandler(this);
	
	/**
	 * startUpload sets these fields and UploadHandler reads them; UploadCallback dismisses and
	 * nulls sendDialog and progressDialog when the upload ends.
	 */
	String userName;	
	String comment;
	SendDialog sendDialog;
	ProgressDialog progressDialog;

	private Thread uploadThread;

	/**
	 * Shows a spinner, stores the name and comment for UploadHandler, and runs this activity's
	 * run() on a new thread; progressDialog must stay set until UploadHandler or UploadCallback
	 * dismisses it.
	 */
	@Override
	public void startUpload(String name, String comment) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(getString(R.string.communication));
		progressDialog.setMessage(getString(R.string.submitted));
		progressDialog.setIndeterminate(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();

		this.userName = name;
		this.comment = comment;

		uploadThread = new Thread(this);
		uploadThread.start();
	}

	@Override
	public void run() {
		try {
			// Waits 100 ms off the main thread, then posts an empty message so the save and the
			// post happen in UploadHandler on the main thread; an interrupt only ends the wait
			// early.
			Thread.sleep(100);
		} catch (InterruptedException e) {
		}
		// ここでUIスレッドのメッセージキューにメッセージを追加する
		uploadHandler.sendEmptyMessage(0);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	/**
	 * Mirrors the toolbar: menu1 picks a pen from a list, and the other items clear, save, load,
	 * share or open a store page; an unknown id shows a toast, and every path returns true.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		switch (item.getItemId()) {
		case R.id.menu1:
			new AlertDialog.Builder(MainActivity.this)
					.setTitle(R.string.select)
					.setItems(R.array.item_list,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									// 全部のボタンをクリア
									for (int j = 0; j < colorButtonIds.length; j++) {
										Button b = (Button) activity
												.findViewById(colorButtonIds[j]);
										b.setBackgroundResource(colorDrawables[j]);
									}

									// List position 5 is the eraser, drawn in its own color at
									// width 50; positions 0 to 4 index the six-entry button
									// arrays.
									if (which == 5) { // eraser

										Button b = (Button) findViewById(R.id.eraser);
										b.setBackgroundResource(R.drawable.eraser2);
										drawView.setColor(Color
												.parseColor("#20015000"));

										strokeWidth = 50;
										drawView.setStrokeWidth(strokeWidth);
										selectedIndex = -1;

									} else {

										Button b = (Button) findViewById(R.id.eraser);
										b.setBackgroundResource(R.drawable.eraser);

										Button btn = (Button) findViewById(colorButtonIds[which]);
										btn.setBackgroundResource(colorPressedDrawables[which]);

										drawView.setColor(Color
												.parseColor(colorHexValues[which]));

										// もし２回連続押されたら幅を変える
										if (selectedIndex == which
												&& strokeWidth == 10) {
											strokeWidth = 30;
											btn.setBackgroundResource(colorSelectedDrawables[which]);

										} else {
											strokeWidth = 10;
										}

										drawView.setStrokeWidth(strokeWidth);

										selectedIndex = which;

									}

									// These last calls replace the color and width set above with
									// the entries of color_list and width_list at the chosen
									// position, so both arrays need an entry for every list item,
									// the eraser included.
									selectedColor = colorList[which];

									drawView.setColor(Color
											.parseColor(selectedColor));
									drawView.setStrokeWidth(Integer
											.parseInt(widthList[which]));
								}
							}).show();
			break;
		case R.id.menu2:
			drawView.clear();
			break;
		case R.id.menu3:
			saveImage(1);
			break;
		case R.id.menu4:
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			startActivityForResult(intent, pickRequestCode);
			break;
		case R.id.menu5:
			// Same as the share button: the image is saved without a toast, and a null path skips
			// sharing.
			String path = saveImage(0);
			if (path == null) {
				break;
			}

			File file = new File(path);
			Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			shareIntent.setType("image/png");
			shareIntent.putExtra(android.content.Intent.EXTRA_STREAM,
					Uri.fromFile(file));
			shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
					getString(R.string.app_name));
			shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent.createChooser(shareIntent,
					getString(R.string.select_share)));
			break;
		case R.id.menu6:
			Uri uri = Uri.parse("market://details?id=com.cydedor.kokuban.dx");
			intent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
			}
			break;
		default:
			Toast.makeText(getApplicationContext(), "menu error",
					Toast.LENGTH_SHORT).show();
			break;
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks for confirmation: Yes finishes the activity and No only closes the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setMessage(getString(R.string.end_check));
			alertDialog.setPositiveButton(getString(R.string.yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							MainActivity.this.finish();
						}
					});
			alertDialog.setNegativeButton(getString(R.string.no),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							return;
						}
					});
			alertDialog.create();
			alertDialog.show();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		if (requestCode == 1) {
			// An empty result, as when the request is cancelled, counts as a denial and is
			// explained in a dialog; the activity keeps running either way.
			if (grantResults.length <= 0
					|| grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				// 許諾されなかった時の処理

				new AlertDialog.Builder(this)
						.setTitle("")
						// タイトルを空白に
						.setMessage(R.string.NoPermission)
						// 本文
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// OK button pressed
									}
								}).create().show();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Drops drawable references across the whole container tree once the activity is
		// destroyed.
		this.cleanupView(findViewById(R.id.container));
	}
}
