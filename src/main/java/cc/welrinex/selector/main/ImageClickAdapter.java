/*
 * Grid adapter that shows each file name of one folder as an image and reports taps with the
 * file's full path. convert sets a placeholder image and then loads the image from mDirPath joined
 * with the item. It then attaches a click handler that passes that same path to the registered
 * OnImageClickListener, if there is one.
 */
package cc.welrinex.selector.main;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import cc.welrinex.R;
import cc.welrinex.selector.utils.CommonAdapter;
import cc.welrinex.selector.utils.ViewHolder;

import java.util.LinkedList;
import java.util.List;

public class ImageClickAdapter extends CommonAdapter<String>
{

	/**
	 * 用户选择的图片，存储为图片的完整路径
	 */
	public static List<String> mSelectedImage = new LinkedList<String>();

	/**
	 * 文件夹路径
	 */
	private String mDirPath;
    
    /**
     * Read at click time, so it can be set or replaced after items are bound; taps do nothing
     * while it is null.
     */
    private OnImageClickListener mImageClickListener;
    
    public void setOnImageClickListener(OnImageClickListener l) {
    	mImageClickListener = l;
	}

	public ImageClickAdapter(Context context, List<String> mDatas, int itemLayoutId,
			String dirPath)
	{
		super(context, mDatas, itemLayoutId);
		this.mDirPath = dirPath;
	}

	@Override
	public void convert(final ViewHolder helper, final String item)
	{
		//设置no_pic
		helper.setImageResource(R.id.id_item_image, R.drawable.pictures_no);
		//设置图片
		helper.setImageByUrl(R.id.id_item_image, mDirPath + "/" + item);
		
		final ImageView mImageView = helper.getView(R.id.id_item_image);
		mImageView.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if (mImageClickListener!=null)
				{
					mImageClickListener.click(v, mDirPath + "/" + item);
				}

			}
		});
	}
}
