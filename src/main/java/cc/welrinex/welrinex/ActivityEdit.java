/*
 * Builds the editor screen from the start type, then lets the user switch among four material
 * types and save the picture area. onCreate reads the start type, sizes the grid from the screen
 * width, creates the speech bubble, shows the face for the paipai start, wires the type buttons,
 * pager and buttons, and then shows the first type. showType loads the downloaded pages of a type,
 * puts the assets page in front, and rebuilds the adapter and a row of icon tabs that select keeps
 * in step with the pager. save renders mPicArea into a bitmap, writes it to the album and hands it
 * to the app for sharing.
 */
package cc.welrinex.welrinex;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.welrinex.R;
import cc.welrinex.base.MoestFragmentActivity;
import cc.welrinex.toolkit.DlgView;
import cc.welrinex.toolkit.FileUtil;
import cc.welrinex.toolkit.ViewUtil;
import cc.welrinex.util.gridview.PageData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The editor: the picture area (picture or template with the face, background, accessory, speech
 * bubble) above one material pager, rebuilt for the chosen item type: a built-in page from assets
 * followed by the downloaded pages of that type.
 */
public class ActivityEdit extends MoestFragmentActivity {
	/**
	 * Marks the page built from assets, as opposed to a downloaded page with its own tid.
	 */
	public static final int DEFAULT_IMAGE = -1;// tid of the built-in pages
	public static int GRID_VIEW_ITEM_WIDTH;
	static final int GRID_COLUMNS = 4;
	// built-in page folders in assets, by type code (MoestApp.INDEX_*)
	static final String[] ASSET_DIRS = { "edit/pic", "edit/paipai", "edit/bg", "edit/dialog", "edit/trick" };
	/**
	 * Indexed by the same type code as ASSET_DIRS, so the two arrays must stay in the same order.
	 */
	static final MoestApp.ItemType[] ITEM_TYPES = { MoestApp.ItemType.PIC, MoestApp.ItemType.PAIPAI,
			MoestApp.ItemType.BG, MoestApp.ItemType.DIALOG, MoestApp.ItemType.TRICK };
	static final String DEFAULT_DLG = "edit/dialog/dlg1.svg";

	int mStartType;
	/**
	 * The index is the button position; the value is the type code used for ASSET_DIRS, ITEM_TYPES
	 * and the database query.
	 */
	int[] mTypes;// type codes of the four type buttons
	DlgView mDlgView;
	FrameLayout mPicArea;
	LinearLayout mTypeBar;
	LinearLayout mTabs;
	ViewPager mPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit);
		// The int is read from a Bundle that is itself stored as an extra under the same key.
		mStartType = getIntent().getBundleExtra(MoestApp.ACTIVITYEDIT_START_TYPE).getInt(MoestApp.ACTIVITYEDIT_START_TYPE);
		boolean paipai = mStartType == MoestApp.START_TYPE_MENGPAIPAI;
		int screenWidth = mApp.getDefaultScreenWidth();
		// Static, so every grid page reads the width set by the last editor created: a 1080 px
		// screen gives 270 px cells.
		GRID_VIEW_ITEM_WIDTH = screenWidth / GRID_COLUMNS;

		View actionBar = ViewUtil.initActionBar(this);
		if (actionBar != null) {
			((TextView) actionBar.findViewById(R.id.actionbar_titile)).setText(paipai ? R.string.editor_title_paipai : R.string.editor_title_tucao);
			actionBar.findViewById(R.id.actionbar_left_arrow).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}

		mPicArea = (FrameLayout) findViewById(R.id.frame_pic_area);
		// The bubble starts with the default asset SVG at a third of the screen width.
		mDlgView = new DlgView(this, (FrameLayout) findViewById(R.id.editor_dlg_root), screenWidth / 3, DEFAULT_DLG, true);
		if (paipai) {
			ImageView face = (ImageView) findViewById(R.id.editor_img_face);
			face.setImageBitmap(mApp.getFaceBitmap());
			face.setVisibility(View.VISIBLE);
		}

		mTypes = new int[] { paipai ? MoestApp.INDEX_PAIPAI : MoestApp.INDEX_TIETU, MoestApp.INDEX_BACKGROUND,
				MoestApp.INDEX_DIALOG, MoestApp.INDEX_TRICK };
		mTypeBar = (LinearLayout) findViewById(R.id.editor_types);
		if (paipai)
			((TextView) mTypeBar.getChildAt(0)).setText(R.string.editor_type_paipai);
		for (int i = 0; i < mTypes.length; i++) {
			final int index = i;
			mTypeBar.getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showType(index);
				}
			});
		}

		mTabs = (LinearLayout) findViewById(R.id.editor_tabs);
		mPager = (ViewPager) findViewById(R.id.editor_pager);
		// Room for two rows of cells: 270 px cells give a 540 px pager.
		mPager.getLayoutParams().height = GRID_VIEW_ITEM_WIDTH * 2;
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Keeps the icon tabs in step when the user swipes between pages.
				select(mTabs, position);
			}
		});

		findViewById(R.id.editor_btn_help).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityEdit.this, ActivityHelp.class);
				intent.putExtra(ActivityHelp.HELP_TYPE, mStartType);
				startActivity(intent);
			}
		});
		findViewById(R.id.editor_btn_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});

		// Comes after mTabs and mPager are assigned, because showType uses both.
		showType(0);
	}

	public DlgView getDlgView() {
		return mDlgView;
	}

	/** Fills the pager and its icon tabs with the pages of the type of button index. */
	void showType(int index) {
		select(mTypeBar, index);
		int type = mTypes[index];
		ArrayList<PageData> pages = MoestApp.getDb().queryItemsByType(type);
		// The assets page goes in front, so tab 0 is the built-in page and downloaded pages
		// follow.
		pages.add(0, getAssetPage(type));
		ActivityEditPageViewAdapter adapter = new ActivityEditPageViewAdapter(this, getSupportFragmentManager(), pages, ITEM_TYPES[type]);
		mPager.setAdapter(adapter);

		mTabs.removeAllViews();
		// Tab side is half a cell, with an eighth of that as padding: 270 gives 135 px tabs with
		// 16 px padding.
		int size = GRID_VIEW_ITEM_WIDTH / 2;
		for (int i = 0; i < adapter.getCount(); i++) {
			final int page = i;
			ImageView tab = new ImageView(this);
			tab.setImageDrawable(adapter.getTabIcon(i));
			tab.setBackgroundResource(R.drawable.editor_select_bg);
			tab.setPadding(size / 8, size / 8, size / 8, size / 8);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(page);
				}
			});
			mTabs.addView(tab, new LinearLayout.LayoutParams(size, size));
		}
		// A new adapter starts on page 0, so tab 0 is marked to match.
		select(mTabs, 0);
	}

	/** The built-in page of a type: the files of its assets folder, less previews and the tab icon. */
	PageData getAssetPage(int type) {
		PageData data = new PageData();
		data.setTid(DEFAULT_IMAGE);
		data.setType(type);
		data.setDir(ASSET_DIRS[type]);
		data.setTabIcon("icon.png");
		try {
			for (String name : getAssets().list(ASSET_DIRS[type])) {
				if (!name.endsWith(".pre.png") && !name.equals("icon.png"))
					data.getFileNames().add(name);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A plain string sort, so dlg10.svg comes before dlg2.svg.
		Collections.sort(data.getFileNames());
		return data;
	}

	/**
	 * Marks exactly one child selected; an index out of range clears them all.
	 */
	static void select(ViewGroup group, int index) {
		for (int i = 0; i < group.getChildCount(); i++)
			group.getChildAt(i).setSelected(i == index);
	}

	/** Draws the picture area, without the mirror button and cursor, into a PNG of the album. */
	void save() {
		View mirror = findViewById(R.id.imageViewMirror);
		EditText input = (EditText) findViewById(R.id.editInput);
		// The mirror button and cursor are hidden only while drawing and then restored, which
		// keeps them out of the saved image.
		mirror.setVisibility(View.INVISIBLE);
		input.setCursorVisible(false);
		// Needs the area laid out, since createBitmap throws on a zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(mPicArea.getWidth(), mPicArea.getHeight(), Bitmap.Config.ARGB_8888);
		mPicArea.draw(new Canvas(bitmap));
		mirror.setVisibility(View.VISIBLE);
		input.setCursorVisible(true);

		// A millisecond timestamp gives each save its own file name.
		File file = new File(FileUtil.getAlbumExtPublicPicDir(), "moe_" + System.currentTimeMillis() + ".png");
		FileUtil.saveToPng(bitmap, file);
		Toast.makeText(this, getString(R.string.editor_saved, file.getName()), Toast.LENGTH_SHORT).show();
		// The same bitmap is kept for sharing, so it is not recycled here.
		mApp.setSharePic(bitmap);
	}
}
