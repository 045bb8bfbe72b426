/*
 * Shows one page of a grid of picture items on the edit screen, and applies a tapped item to views
 * that belong to the hosting activity rather than to this fragment. newInstance stores the page
 * data and item type in the arguments, and onCreateView reads them back to build the grid adapter.
 * onCreate takes the main image, the background frame, the accessory image and the dialog view
 * from the activity, so the host must be an ActivityEdit whose layout already holds those views.
 * The click listener picks the target view from the item's type. It then loads the bitmap from the
 * app's assets for default items, or from a file path for any other item.
 */
package cc.welrinex.util.pageindicator;

import android.annotation.SuppressLint;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import cc.welrinex.R;
import cc.welrinex.toolkit.DlgView;
import cc.welrinex.util.gridview.GridViewAdapter;
import cc.welrinex.util.gridview.GridViewItem;
import cc.welrinex.util.gridview.PageData;
import cc.welrinex.welrinex.ActivityEdit;
import cc.welrinex.welrinex.MoestApp;

import java.io.IOException;
import java.io.InputStream;

public class EditFragment extends Fragment {
    /**
     * Key under which mContent is saved and restored; IntroductionFragment uses the same string.
     */
    private static final String KEY_CONTENT = "Introduction:Content";

    ImageView mImageView;//目标显示图片
    ImageView mPeishiView;//配饰显示
    FrameLayout mFrameLayoutPicArea;//背景图片
    /**
     * Dialog view taken from ActivityEdit; DIALOG items change its background.
     */
    DlgView mDlgView;
    MoestApp.ItemType itemType;

    /**
     * Both values must be Serializable; onCreateView reads them back under the adapter's keys, so
     * a fragment built without this factory has no arguments and fails there.
     */
    public static EditFragment newInstance(PageData content, MoestApp.ItemType type) {
        EditFragment fragment = new EditFragment();
        Bundle args = new Bundle();
        args.putSerializable(IntroductionFragmentAdapter.CONTENT_DIR, content);
        args.putSerializable(IntroductionFragmentAdapter.CONTENT_TYPE,type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mContent keeps its "???" default unless a saved state holds the key.
        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = savedInstanceState.getString(KEY_CONTENT);
        }

        // These lookups search the activity's layout, not this fragment's view, so the ids must
        // exist there; a missing id gives null, which the click handler's null checks skip.
        mImageView = (ImageView)getActivity().findViewById(R.id.img_pic);
        mFrameLayoutPicArea = (FrameLayout)getActivity().findViewById(R.id.frame_pic_area);
        // The cast requires the host to be ActivityEdit; any other activity throws
        // ClassCastException here.
        mDlgView = ((ActivityEdit)getActivity()).getDlgView();
        mPeishiView = (ImageView)getActivity().findViewById(R.id.img_peishi);
    }

    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @SuppressLint("NewApi")
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Relies on each grid cell's tag holding its GridViewItem; a cell without one leaves
            // gridViewItem null and the log line throws.
            GridViewItem gridViewItem = (GridViewItem)view.getTag();
            Log.i("gridview","picpath: "+gridViewItem.mPicPath);
            // PIC and PAIPAI items both replace the main image.
            if (gridViewItem.mType == MoestApp.ItemType.PIC || gridViewItem.mType == MoestApp.ItemType.PAIPAI) {
                if (mImageView != null) {
                    // Items whose tid equals DEFAULT_IMAGE keep an asset path bundled with the
                    // app; all others are read as file-system paths.
                    if (gridViewItem.mTid == ActivityEdit.DEFAULT_IMAGE){
                        AssetManager assetManager = getActivity().getAssets();

                        try {
                            InputStream is = assetManager.open(gridViewItem.mPicPath);
                            // decodeStream returns null for undecodable data, and
                            // setImageBitmap(null) then clears the image.
                            Bitmap bitmap = BitmapFactory.decodeStream(is);
                            mImageView.setImageBitmap(bitmap);
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }else {
                        // decodeFile returns null if the file is missing or cannot be decoded,
                        // which likewise clears the image.
                        mImageView.setImageBitmap(BitmapFactory.decodeFile(gridViewItem.mPicPath));
                    }
                }
            }else if (gridViewItem.mType == MoestApp.ItemType.BG) {
                if (mFrameLayoutPicArea != null) {
                    if (gridViewItem.mTid == ActivityEdit.DEFAULT_IMAGE){
                        AssetManager assetManager = getActivity().getAssets();
                        try {
                            InputStream is = assetManager.open(gridViewItem.mPicPath);
                            Bitmap bitmap = BitmapFactory.decodeStream(is);
                            is.close();
                            // setBackground exists only from API 16, so older devices use
                            // setBackgroundDrawable; this guard is why the listener suppresses the
                            // NewApi lint check.
                            if (Build.VERSION.SDK_INT < 16) {
                                mFrameLayoutPicArea.setBackgroundDrawable(new BitmapDrawable(bitmap));
                            } else {
                                mFrameLayoutPicArea.setBackground(new BitmapDrawable(bitmap));
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }else {
                        if (Build.VERSION.SDK_INT < 16) {
                            mFrameLayoutPicArea.setBackgroundDrawable(new BitmapDrawable(getResources(), BitmapFactory.decodeFile(gridViewItem.mPicPath)));
                        } else {
                            mFrameLayoutPicArea.setBackground(new BitmapDrawable(getResources(), BitmapFactory.decodeFile(gridViewItem.mPicPath)));
                        }
                    }
                }
            }else if (gridViewItem.mType == MoestApp.ItemType.DIALOG) {
                if (mDlgView != null) {
                    if (gridViewItem.mTid == ActivityEdit.DEFAULT_IMAGE){
                        // The flag tells the dialog view whether the path is an asset (true,
                        // default item) or a file path (false).
                        mDlgView.setBackground(gridViewItem.mPicPath, true);
                    }else {
                        mDlgView.setBackground(gridViewItem.mPicPath, false);
                    }
                }
            }else if (gridViewItem.mType == MoestApp.ItemType.TRICK) {
                // TRICK items set the overlay image found by R.id.img_peishi, following the same
                // asset-or-file rule as the main image.
                if (mPeishiView != null) {
                    if (gridViewItem.mTid == ActivityEdit.DEFAULT_IMAGE){
                        AssetManager assetManager = getActivity().getAssets();
                        try {
                            InputStream is = assetManager.open(gridViewItem.mPicPath);
                            Bitmap bitmap = BitmapFactory.decodeStream(is);
                            mPeishiView.setImageBitmap(bitmap);
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }else {
                        mPeishiView.setImageBitmap(BitmapFactory.decodeFile(gridViewItem.mPicPath));
                    }
                }
            }


        }
    };

    private String mContent = "???";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_edit, container, false);

        GridView mGridView = (GridView) rootView.findViewById(R.id.gridView);

        // If the layout has no grid, the fragment still shows its layout but has no items to tap.
        if (mGridView != null) {
            GridViewAdapter mGridViewAdapter = new GridViewAdapter(this.getActivity(),
                    (PageData)this.getArguments().getSerializable(IntroductionFragmentAdapter.CONTENT_DIR),
                    (MoestApp.ItemType)this.getArguments().getSerializable(IntroductionFragmentAdapter.CONTENT_TYPE));

            mGridView.setAdapter(mGridViewAdapter);

            mGridView.setOnItemClickListener(mOnItemClickListener);
            // ColorDrawable(0) is fully transparent, which hides the grid's default press and
            // selection highlight.
            mGridView.setSelector(new ColorDrawable(0));

        }
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves mContent so that onCreate can restore it after the fragment is recreated.
        outState.putString(KEY_CONTENT, mContent);
    }
}
