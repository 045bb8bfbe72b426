/*
 * Grid adapter for picking images from one folder and deleting the picked files. The picked set is
 * the static list mSelectedImage of full paths, shared by every instance. convert reads that list
 * to draw the selected look, and each tap toggles the path in it and then reports the new state
 * and count to an OnImageSelectedListener. selectAll rebuilds the list from this folder's items.
 * delete removes each picked file, plus its database row and ".pre.png" preview when mDBAssociate
 * is set, then clears the selection and refreshes the grid.
 */
package cc.welrinex.selector.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import cc.welrinex.R;
import cc.welrinex.download.AsyncTaskDownload;
import cc.welrinex.selector.utils.CommonAdapter;
import cc.welrinex.selector.utils.ViewHolder;
import cc.welrinex.toolkit.FileUtil;
import cc.welrinex.welrinex.MoestApp;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class ImageSelectAdapter extends CommonAdapter<String>
{

	/**
	 * 用户选择的图片，存储为图片的完整路径
	 */
	public static List<String> mSelectedImage = new LinkedList<String>();

	/**
	 * 文件夹路径
	 */
	private String mDirPath;
	Context mContext;
	/**
	 * Thread id put into the database delete filter when mDBAssociate is true.
	 */
	int mTid;
	/**
	 * When true, delete also removes each image's database row and its ".pre.png" preview file.
	 */
	boolean mDBAssociate;
	public ImageSelectAdapter(Context context, boolean dbAssociate, int tid,List<String> mDatas, int itemLayoutId,
			String dirPath)
	{
		super(context, mDatas, itemLayoutId);
		mContext=context;
		init(dbAssociate,tid,dirPath);
	}
	
	void init(boolean dbAssociate,int tid,String dirPath){
		
		this.mDirPath = dirPath;
		mDBAssociate=dbAssociate;
		mTid=tid;
	}
	/**
	 * Counts the shared static list, so the count includes paths picked through any instance.
	 */
	public int getSelectedImageCount(){
		return mSelectedImage.size();
	}
	
	public int getTotalImageCount(){
		return mDatas.size();
	}
	
	@Override
	public void convert(final ViewHolder helper, final String item)
	{
		//设置no_pic
		helper.setImageResource(R.id.id_item_image, R.drawable.pictures_no);
		// Both views are reset to the unselected look first; the check at the end of convert
		// re-applies the selected look only for paths in mSelectedImage.
		helper.setImageResource(R.id.id_item_select,
				R.drawable.picture_unselected);
		//设置图片
		if(item.endsWith("svg")){//对svg类型设置预览图片
			// Items whose name ends in "svg" get a preview bitmap from AsyncTaskDownload instead
			// of being loaded by path.
			Bitmap preview=AsyncTaskDownload.getPreviewBitmap(mContext, mDirPath + "/" + item);
			helper.setImageBitmap(R.id.id_item_image, preview);
		}else
			helper.setImageByUrl(R.id.id_item_image, mDirPath + "/" + item);

		final ImageView mImageView = helper.getView(R.id.id_item_image);
		final ImageView mSelect = helper.getView(R.id.id_item_select);

		// Clears the selection tint for the same reason the views are reset above.
		mImageView.setColorFilter(null);
		//设置ImageView的点击事件
		mImageView.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// 已经选择过该图片
				Boolean selectFlag=false;
				// Membership is tested on the full path, the same form that selectAll adds and
				// delete reads.
				if (mSelectedImage.contains(mDirPath + "/" + item))
				{
					selectFlag=false;
					mSelectedImage.remove(mDirPath + "/" + item);
					mSelect.setImageResource(R.drawable.picture_unselected);
					mImageView.setColorFilter(null);
				} else
				// 未选择该图片
				{
					selectFlag=true;
					mSelectedImage.add(mDirPath + "/" + item);
					mSelect.setImageResource(R.drawable.pictures_selected);
					// "#77ffffff" is white with 0x77 alpha, a translucent overlay that marks the
					// image as selected.
					mImageView.setColorFilter(Color.parseColor("#77ffffff"));
				}	
				// Reports the state after the toggle and the size of the shared list; picking a
				// third image, for example, gives selFlag true and count 3.
				if(mImageSelectedListener!=null)
					mImageSelectedListener.selected(v,selectFlag,mSelectedImage.size());
			}
		});
		/**
		 * 已经选择过的图片，显示出选择过的效果
		 */
		if (mSelectedImage.contains(mDirPath + "/" + item))
		{
			mSelect.setImageResource(R.drawable.pictures_selected);
			mImageView.setColorFilter(Color.parseColor("#77ffffff"));
		}
	}

	/**
	 * Clears the shared selection and, when selAll is true, adds every item of this folder as a
	 * full path. This method does not call notifyDataSetChanged, so the caller must refresh the
	 * grid.
	 */
	public void selectAll(Boolean selAll) {
		mSelectedImage.clear();
		if(selAll){
			for(int i=0;i<mDatas.size();i++){
				mSelectedImage.add(mDirPath + "/" + mDatas.get(i));
			}
		}
	}

	public void delete(){
		for(String path: mSelectedImage){
			File file=new File(path);
			// The database row and mDatas hold bare file names, so the name is taken from the full
			// path.
			String fileName=file.getName();
			if(mDBAssociate){
				File preFile=new File(path+".pre.png");
				MoestApp.getDb().deleteItem("tid=? and filename=?", new String[]{String.valueOf(mTid),fileName});
				FileUtil.deleteFile(preFile);
			}				
			FileUtil.deleteFile(file);
			// Removes the first entry equal to the file name, by value.
			mDatas.remove(fileName);
		}
		// Cleared only after the loop, because the loop is iterating over this same list.
		mSelectedImage.clear();
		notifyDataSetChanged();
	}

	private OnImageSelectedListener mImageSelectedListener;
	public void setOnImageSelectedListener(OnImageSelectedListener l) {
		mImageSelectedListener=l;					
	}

}
