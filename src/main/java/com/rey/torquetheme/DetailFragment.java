/*
 * Shows a dialog with the screenshot of one theme zip asset and a single button. A background task
 * scans the zip, decodes any screenshot PNG entry into the preview, and reads the first line of a
 * package text entry into mPackageName. When the button is pressed, a package name means the
 * theme's store page is opened. Otherwise the whole zip is unpacked into a theme folder on
 * external storage, replacing what was there. mPackageName is written by the background task and
 * read by the click handler.
 */
package com.rey.torquetheme;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.rey.torquethemefree2.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DetailFragment extends DialogFragment {
	public static final String TAG = DetailFragment.class.getSimpleName();
	private static final String ARG_FILE = "file";
	/**
	 * Relative path, resolved against the external storage root in set().
	 */
	private static final String DIR_PATH = ".torque/themeDir/";
	private MainActivity activity;
	private ImageView iv;
	private FrameLayout fl_loading;
	private Button bt_set;
	/**
	 * mFile is the asset name of the theme zip; mPackageName stays null unless the zip has a
	 * package text entry.
	 */
	private String mFile, mPackageName;
	
	
	public static DetailFragment newInstance(String file) {
		DetailFragment fragment = new DetailFragment();
		Bundle args = new Bundle();
		args.putString(ARG_FILE, file);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state wins over the arguments, so a file name given later through setFile survives
		// recreation.
		if (savedInstanceState != null) mFile = savedInstanceState.getString(ARG_FILE);
		else mFile = getArguments().getString(ARG_FILE);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background leaves only the layout's own drawing visible.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		return dialog;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_detail, container, false);
		// The host must be MainActivity or this cast throws.
		activity = (MainActivity) getActivity();
		fl_loading =(FrameLayout) v.findViewById(R.id.detail_fl_loading);
		iv = (ImageView) v.findViewById(R.id.detail_iv);
		bt_set = (Button) v.findViewById(R.id.detail_bt_set);
		// get previewed image
		AsyncTask<Void, Void, Bitmap> task = new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected void onPreExecute() {
				fl_loading.setVisibility(View.VISIBLE);
				iv.setVisibility(View.GONE);
			};
			
			@Override
			protected Bitmap doInBackground(Void... params) {
				Bitmap result = null;
				try {
					ZipInputStream zis = new ZipInputStream(activity.getAssets().open(mFile));
					ZipEntry ze;
					while((ze = zis.getNextEntry()) != null) {
						// The prefix test ignores case but the ".png" suffix does not:
						// "Screenshot_a.png" matches, "screenshot.PNG" does not. The loop goes on
						// after a match, so a later matching entry replaces the bitmap.
						if (!ze.isDirectory() && ze.getName().endsWith(".png") && ze.getName().toLowerCase().startsWith("screenshot")) {
							result = BitmapFactory.decodeStream(zis);
							zis.closeEntry();
						} else if (!ze.isDirectory() && ze.getName().endsWith(".txt") && ze.getName().toLowerCase().startsWith("package")) {
							BufferedReader br = new BufferedReader(new InputStreamReader(zis));
							// The reader is not closed: that would close the zip stream and end the loop.
							mPackageName = br.readLine();
							zis.closeEntry();
						} else zis.closeEntry();
					}
					zis.close();
				} catch (IOException e) {}
				// Null when no screenshot entry was found or reading failed; the spinner is then
				// hidden and the image stays gone.
				return result;
			}
			
			@Override
			protected void onPostExecute(Bitmap result) {
				fl_loading.setVisibility(View.GONE);
				if (result != null && iv != null) {
					iv.setImageBitmap(result);
					iv.setVisibility(View.VISIBLE);
				}
			}
		};
		task.execute();
		bt_set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Whether the zip has a package entry decides between the store page and
				// installing the theme files.
				if (mPackageName != null) openPlayStore(mPackageName);
				else set();
				dismiss();
			}
		});
		return v;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(ARG_FILE, mFile);
	}
	
	@Override
    public void onResume() {
        super.onResume();
        Dialog dialog = getDialog();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		// Copies the current attributes so only width and height change; this is done once the
		// dialog's window exists.
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(lp);
    }

	/**
	 * Lets MainActivity reuse an existing fragment for another theme file.
	 */
	public void setFile(String file) { this.mFile = file; }
	
	// remove a file or a folder with all its content
	private void removeFile(File file) {
		// Children are deleted first because File.delete does not remove a directory that still
		// has contents.
		if (file.isDirectory()) {
			File[] list = file.listFiles();
			if (list != null) {
				for (File f : list) removeFile(f);
			}
		}
		file.delete();
	}
	
	// unzip the theme asset file to sdcard
	private void set() {
		File themeFolder = new File(Environment.getExternalStorageDirectory(), DIR_PATH);
		// The old theme folder is removed entirely, so no file from a previous theme is left
		// behind.
		if (themeFolder.exists()) removeFile(themeFolder);
		themeFolder.mkdirs();
		try {
			ZipInputStream zis = new ZipInputStream(getActivity().getAssets().open(mFile));
			ZipEntry ze;
			while ((ze = zis.getNextEntry()) != null) {
				if (ze.isDirectory()) {
					File f = new File(themeFolder, ze.getName());
					if (!f.isDirectory()) f.mkdirs();
				} else {
					FileOutputStream fos = new FileOutputStream(new File(themeFolder, ze.getName()));
					byte[] buffer = new byte[1024];
					int length;
					while ((length = zis.read(buffer)) > 0) fos.write(buffer, 0, length);
					zis.closeEntry();
					fos.close();
				}
			}
			zis.close();
			// Shown only after every entry has been written; an IOException skips it and just
			// prints the trace.
			Toast.makeText(getActivity(), "Theme set! Please restart Torque app!", Toast.LENGTH_SHORT).show();
		} catch (IOException e) { e.printStackTrace(); }
	}
	
	private void openPlayStore(String packageName) {
		try {
			// Tries the market URI first; if no app can handle it, opens the same details page as
			// a web URL.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		} catch (ActivityNotFoundException e) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
		}
	}
}
