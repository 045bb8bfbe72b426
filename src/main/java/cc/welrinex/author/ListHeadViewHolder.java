/*
 * Holds the views of an author page header: picture, counts, introduction, and a text, row and
 * copy button for each contact channel.
 */
package cc.welrinex.author;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class ListHeadViewHolder {
	public ImageView img_author;
	public TextView txt_product_count, txt_DLs, txt_praise;
	public TextView txt_introduce;
	public TextView txt_sinaweibo;
	public TextView txt_weixin;
	public TextView txt_taobao;
	public TextView txt_zhanku;
	public TextView txt_qq;
	public ViewGroup viewgroup_sinaweibo, viewgroup_weixin, viewgroup_taobao, viewgroup_zhanku, viewgroup_qq;
	public Button btn_copy_weixin, btn_copy_taobao, btn_copy_zhanku, btn_copy_qq, btn_copy_sinaweibo;
}
