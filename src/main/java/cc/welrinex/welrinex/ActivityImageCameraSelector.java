/*
 * Lets the user pick a picture for the face clip screen, either from a grid of one folder's
 * pictures or from a new camera shot. onCreate chooses the folder and wires the grid and the
 * take-photo button. onResume refills the name list from ActivityImageSelector.listPictures each
 * time the screen comes back. A grid tap goes straight to startFaceClip. A camera shot goes
 * through onActivityResult, which reads the mCapturePath stored before the camera started. Both
 * paths give ActivityFaceClip one file path under the "CAPTURE_PATH" extra.
 */
package cc.welrinex.welrinex;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import cc.welrinex.R;
import cc.welrinex.base.MoestActivity;
import cc.welrinex.selector.main.ImageClickAdapter;
import cc.welrinex.selector.main.OnImageClickListener;
import cc.welrinex.toolkit.FileUtil;
import cc.welrinex.toolkit.ViewUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 萌拍拍 photo choice: a tap on a picture of the folder, or a new camera photo, opens the face clip.
 */
public class ActivityImageCameraSelector extends MoestActivity {
	/**
	 * Request code that onActivityResult matches, so only the camera's answer starts the face
	 * clip.
	 */
	static final int REQUEST_CAPTURE = 1;
	String mDir;
	/**
	 * Path of the file the camera was told to write. It is set on each button tap and read when
	 * the result arrives.
	 */
	String mCapturePath;
	/**
	 * Names the grid shows. onResume changes this same list in place and then notifies the
	 * adapter.
	 */
	List<String> mNames = new ArrayList<String>();
	ImageClickAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_camera_selector);
		initActionBar();

		// The detail and author screens start it with no extras: the album folder then.
		mDir = getIntent().getStringExtra(FragmentSetting.KEY_PATH);
		if (mDir == null)
			mDir = FileUtil.getAlbumExtPublicPicDir().getPath();
		// Built with the still empty list; it is first filled in onResume, which runs after
		// onCreate.
		mAdapter = new ImageClickAdapter(this, mNames, R.layout.grid_item_image, mDir);
		mAdapter.setOnImageClickListener(new OnImageClickListener() {
			@Override
			public void click(View v, String path) {
				startFaceClip(path);
			}
		});
		((GridView) findViewById(R.id.grid_images)).setAdapter(mAdapter);

		findViewById(R.id.btn_take_photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Named IMG_ plus the millisecond clock plus .jpg. It is always placed in the
				// album folder, even when mDir is another folder.
				File file = new File(FileUtil.getAlbumExtPublicPicDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
				mCapturePath = file.getPath();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// EXTRA_OUTPUT asks the camera app to write the full image to this file rather
				// than return a thumbnail.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				startActivityForResult(intent, REQUEST_CAPTURE);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every return, so new photos and saved pictures show.
		mNames.clear();
		mNames.addAll(ActivityImageSelector.listPictures(mDir));
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled shot comes back with another result code and leaves the screen as it is.
		if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK)
			startFaceClip(mCapturePath);
	}

	void startFaceClip(String path) {
		Intent intent = new Intent(this, ActivityFaceClip.class);
		intent.putExtra("CAPTURE_PATH", path);
		startActivity(intent);
	}

	void initActionBar() {
		View actionBarView = ViewUtil.initActionBar(this);
		// With no action bar view there is nothing to title or wire, so setup stops here.
		if (actionBarView == null)
			return;
		((TextView) actionBarView.findViewById(R.id.actionbar_titile)).setText("萌拍拍");
		((ImageButton) actionBarView.findViewById(R.id.actionbar_left_arrow)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
