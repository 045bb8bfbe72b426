/*
 * Plain container of public references to one list row's image, text, layout and progress-bar
 * views, plus an int tid; it has no behaviour of its own.
 */
package cc.welrinex.StickNavLayout;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.TextRoundCornerProgressStateBar;

public class ListItemViewHolder
{
	public ImageView cover;
    public ImageView overView;
    public ImageView title;
    public ImageView icon_views;
    public TextView views;
    public TextView subject;
    public TextView copyright;
    public TextView DLs;
    public TextRoundCornerProgressStateBar stateProgress;
    public ImageView icon_DLs;
    public RelativeLayout bottom_info;
    public ImageView author;
    public ImageView gender;
    public TextView author_name;
    public ImageView icon_praise;
    public TextView praise;
    public TextView detail;
    public int tid;
}
