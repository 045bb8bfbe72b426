/*
 * Shows the pictures of one folder in a selectable grid. The user can select all, select none or
 * delete the selected ones, and a selected/total counter follows. onCreate reads the folder, the
 * database flag and the tid from the intent and clears the selection that ImageSelectAdapter holds
 * statically. It then gives the adapter the sorted names from listPictures. Every button tap and
 * every selection change ends in showCount, and the buttons also refresh the grid. listPictures is
 * static and is also used by ActivityImageCameraSelector.
 */
package cc.welrinex.welrinex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import cc.welrinex.R;
import cc.welrinex.base.MoestActivity;
import cc.welrinex.selector.main.ImageSelectAdapter;
import cc.welrinex.selector.main.OnImageSelectedListener;
import cc.welrinex.toolkit.ViewUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Grid of the pictures in one folder (the album or a material's folder) with select all / none and
 * delete of the selected ones.
 */
public class ActivityImageSelector extends MoestActivity {
	ImageSelectAdapter mAdapter;
	TextView mTextCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_selector);
		initActionBar();

		Intent intent = getIntent();
		String dir = intent.getStringExtra(FragmentSetting.KEY_PATH);
		// The selection set is static on the adapter class, so it lives beyond any one screen.
		// Clearing it before the adapter is built starts this grid with nothing selected.
		ImageSelectAdapter.mSelectedImage.clear();
		// A missing KEY_DB_ASSOCIATE reads as false and a missing KEY_TID as 0.
		mAdapter = new ImageSelectAdapter(this, intent.getBooleanExtra(FragmentSetting.KEY_DB_ASSOCIATE, false),
				intent.getIntExtra(FragmentSetting.KEY_TID, 0), listPictures(dir), R.layout.grid_item_image, dir);
		mAdapter.setOnImageSelectedListener(new OnImageSelectedListener() {
			@Override
			public void selected(View v, Boolean selFlag, int selectCount) {
				showCount();
			}
		});
		((GridView) findViewById(R.id.grid_images)).setAdapter(mAdapter);
		mTextCount = (TextView) findViewById(R.id.text_select_count);

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_select_all:
					mAdapter.selectAll(true);
					break;
				case R.id.btn_select_none:
					mAdapter.selectAll(false);
					break;
				case R.id.btn_delete:
					mAdapter.delete();
					break;
				}
				// Runs after any of the three buttons, so the grid redraws its checks or its
				// shrunken list, and the counter is recomputed.
				mAdapter.notifyDataSetChanged();
				showCount();
			}
		};
		findViewById(R.id.btn_select_all).setOnClickListener(listener);
		findViewById(R.id.btn_select_none).setOnClickListener(listener);
		findViewById(R.id.btn_delete).setOnClickListener(listener);
		// Sets the counter once before any tap, e.g. 0/12 for a folder of twelve pictures.
		showCount();
	}

	void initActionBar() {
		View actionBarView = ViewUtil.initActionBar(this);
		if (actionBarView == null)
			return;
		((TextView) actionBarView.findViewById(R.id.actionbar_titile)).setText("管理贴图");
		((ImageButton) actionBarView.findViewById(R.id.actionbar_left_arrow)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	void showCount() {
		// Shows selected/total as the adapter reports them, e.g. 3/12.
		mTextCount.setText(mAdapter.getSelectedImageCount() + "/" + mAdapter.getTotalImageCount());
	}

	/**
	 * Names of the files in dir, sorted, leaving out the ".pre.png" previews and the "icon.png" tab icon.
	 */
	static List<String> listPictures(String dir) {
		List<String> names = new ArrayList<String>();
		// dir must not be null, because new File(null) throws. listFiles gives null when dir is
		// not a readable folder, for instance when it does not exist, and an empty list is
		// returned then.
		File[] files = new File(dir).listFiles();
		if (files == null)
			return names;
		for (File f : files) {
			String name = f.getName();
			// Subfolders are skipped. For example, of a.png, a.png.pre.png and icon.png, only
			// a.png is kept.
			if (f.isFile() && !name.endsWith(".pre.png") && !name.equals("icon.png"))
				names.add(name);
		}
		// Natural String order compares char codes, so IMG_10.jpg sorts before IMG_9.jpg and upper
		// case before lower case.
		Collections.sort(names);
		return names;
	}
}
