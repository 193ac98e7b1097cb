/*
 * Hosts the app's screens and the grid of built-in themes. On first creation it puts MainFragment
 * into the container. It takes the result of a file chooser and hands a chosen TTF file to the
 * properties page. It also supplies a DetailFragment and a single shared ImageAdapter. The adapter
 * lists twelve fixed theme zips, and each cell loads its screenshot on a background task. That
 * screenshot is cached as a PNG in the cache directory, and a Holder on each view tracks its
 * current task so recycled views show the right image.
 */
package com.rey.torquetheme;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.ipaulpro.afilechooser.utils.FileUtils;
import com.rey.torquethemefree2.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MainActivity extends FragmentActivity {
	/**
	 * Request code that onActivityResult matches to recognize the chooser's result.
	 */
	public static final int REQUEST_CHOOSER = 1234;
	private FragmentManager mFragmentManager;
	private MainFragment mMainFragment;
	private ImageAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mFragmentManager = getSupportFragmentManager();
		// Only on first creation; after recreation the fragment manager restores MainFragment
		// itself.
		if (savedInstanceState == null) {
			showFragment(getMainFragment(), MainFragment.TAG, true);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CHOOSER && resultCode == RESULT_OK) {
			Uri selectedUri = data.getData();
			File f = FileUtils.getFile(selectedUri);
			// The name is lower-cased before the check, so "Font.TTF" is accepted too.
			if (!f.getName().toLowerCase().endsWith(".ttf")) Toast.makeText(this, "Error! Please select a TTF file", Toast.LENGTH_SHORT).show();
			else {
				if (getMainFragment().getPropertiesFragment().setFont(f)) Toast.makeText(this, "Font saved! Please restart Torque app!", Toast.LENGTH_SHORT).show();
				else Toast.makeText(this, "Error! Cannot set the font!", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	public void showFragment(Fragment f, String tag, boolean firstTime) {
		// A fragment already on screen is left alone. The first call adds it; later calls replace
		// the container's content and push to the back stack, so Back returns to the previous
		// screen.
		if (!f.isVisible()) {
			FragmentTransaction ft = mFragmentManager.beginTransaction();
			if (firstTime) ft.add(R.id.main_fl_container, f, tag);
			else {
				ft.replace(R.id.main_fl_container, f, tag);
				ft.addToBackStack(null);
			}
			ft.commit();
		}
	}
	
	public void showDialog(Fragment f) {
		try {
			FragmentTransaction ft = mFragmentManager.beginTransaction();
			// Added without a container, as dialog fragments show in their own window; any
			// exception, such as committing after state is saved, is ignored and nothing shows.
			ft.add(f, "");
			ft.commit();
		} catch (Exception e) {}
	}
	
	/**
	 * Created lazily and cached on the activity, so every caller gets the same instance.
	 */
	public MainFragment getMainFragment() {
		if (mMainFragment == null) {
			mMainFragment = MainFragment.newInstance();
		}
		return mMainFragment;
	}
	
	public DetailFragment getDetailFragment(String file) {
		// An existing fragment under DetailFragment.TAG is reused and repointed at the new file;
		// otherwise a new one is built.
		DetailFragment fragment = (DetailFragment) mFragmentManager.findFragmentByTag(DetailFragment.TAG);
		if (fragment == null) fragment = DetailFragment.newInstance(file);
		else fragment.setFile(file);
		return fragment;
	}
	
	public ImageAdapter getImageAdapter() {
		if (adapter == null) adapter = new ImageAdapter(this);
		return adapter;
	}
	
	class ImageAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;
		private String[] themeFiles = {
			"theme1.zip", "theme2.zip", "theme3.zip", "theme4.zip", "theme5.zip", "theme6.zip",
			"theme7.zip", "theme8.zip", "theme9.zip", "theme10.zip", "theme11.zip", "theme12.zip"
		};
		
		public ImageAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}
		
		public String getFile(int position) {
			return themeFiles[position];
		}
		
		@Override
		public int getCount() {
			return themeFiles.length;
		}
		
		public File getCacheFile(String fileName) {
			// For example "theme3.zip" maps to "screenshot_theme3.png" in the app cache directory.
			String s = "screenshot_" + fileName.replace(".zip", ".png");
			return new File(mContext.getCacheDir(), s);
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			Holder holder;
			if (v == null) {
				// The card layout's root must itself be an ImageView, as the cast below needs.
				v = mInflater.inflate(R.layout.card_img, null);
				holder = new Holder();
				holder.iv = (ImageView) v;
				v.setTag(holder);
			} else holder = (Holder) v.getTag();
			// A null task means either a new view or a view whose last load finished, so a fresh
			// load starts; a cached preview makes that cheap.
			if (holder.task == null) {
				GetPreviewImageTask task = new GetPreviewImageTask(position, (ImageView) v);
				task.start();
				holder.task = task;
				// Clears the old image so a recycled cell does not show another theme while
				// loading.
				holder.iv.setImageResource(0);
			} else {
				// A recycled view now showing another position cancels its stale load and starts
				// one for the new position; a view still loading the same position is left alone.
				if (holder.task.getIndex() != position) {
					holder.task.cancel(true);
					GetPreviewImageTask task = new GetPreviewImageTask(position, (ImageView) v);
					task.start();
					holder.task = task;
					holder.iv.setImageResource(0);
				}
			}
			return v;
		}
		
		class GetPreviewImageTask extends AsyncTask<Void, Void, Bitmap> {
			private int mIndex;
			private ImageView mView;
			
			public GetPreviewImageTask(int index, ImageView view) {
				mIndex = index;
				mView = view;
			}
			
			public int getIndex() { return mIndex; }
			
			public void start() { execute(); }
			
			private Bitmap loadPreviewImage(int index) {
				Bitmap result = null;
				try {
					ZipInputStream zis = new ZipInputStream(mContext.getAssets().open(themeFiles[index]));
					ZipEntry ze;
					boolean isDone = false;
					// Stops at the first screenshot PNG entry, unlike the scan in DetailFragment.
					while (!isDone && (ze = zis.getNextEntry()) != null) {
						if (!ze.isDirectory() && ze.getName().endsWith(".png") && ze.getName().toLowerCase().startsWith("screenshot")) {
							result = BitmapFactory.decodeStream(zis);
							zis.closeEntry();
							isDone = true;
						} else zis.closeEntry();
					}
					zis.close();
				} catch (IOException e) {}
				if (result != null && mView != null) {
					int width = mView.getMeasuredWidth();
					if (width > 0 && result.getWidth() > width) {
						Bitmap unscaled = result;
						// Scaled down to the view width keeping the aspect ratio; e.g. 1080x1920
						// into 540 wide gives 540x960. Before layout the width is 0 and the image
						// is kept whole.
						result = Bitmap.createScaledBitmap(result, width, result.getHeight() * width / result.getWidth(), false);
						unscaled.recycle();
					}
				}
				return result;
			}
			
			@Override
			protected Bitmap doInBackground(Void... params) {
				Bitmap result = null;
				File f = getCacheFile(themeFiles[mIndex]);
				if (!f.exists()) {
					try {
						result = loadPreviewImage(mIndex);
						// The first load writes the preview to cache; later calls decode the
						// cached file. A null result writes no cache file, so a later load retries.
						if (result != null) {
							FileOutputStream fos = new FileOutputStream(f);
							result.compress(Bitmap.CompressFormat.PNG, 90, fos);
							fos.close();
						}
					} catch (Exception e) {}
				} else {
					try {
						result = BitmapFactory.decodeFile(f.getAbsolutePath());
					} catch (Exception e) {}
				}
				return result;
			}
			
			@Override
			protected void onPostExecute(Bitmap result) {
				if (result != null && mView != null) {
					Holder holder = (Holder) mView.getTag();
					// Applied only if this task is still the view's current one; a stale result is
					// recycled. Clearing the task marks the cell as loaded.
					if (holder.task == this) {
						holder.iv.setImageBitmap(result);
						holder.task = null;
					} else result.recycle();
				}
			}
		}
		
		class Holder {
			ImageView iv;
			GetPreviewImageTask task;
		}
	}
}
