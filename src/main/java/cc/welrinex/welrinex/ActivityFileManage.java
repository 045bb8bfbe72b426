/*
 * Lists every stored material item from the database, grouped under five section headers, in a
 * drag-sort list. SectionFileManageAdapter handles drop, remove and click. SectionController
 * supplies the floating drag view and touch handling. The headers and items must be fully built
 * before the adapter is created from them.
 */
package cc.welrinex.welrinex;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cc.welrinex.R;
import cc.welrinex.base.MoestListActivity;
import cc.welrinex.toolkit.SQLiteDBHelperWrapper;
import cc.welrinex.toolkit.ViewUtil;
import cc.welrinex.util.dragsortlistview.SectionController;
import cc.welrinex.util.dragsortlistview.SectionFileManageAdapter;
import cc.welrinex.util.dragsortlistview.SectionTitle;
import cc.welrinex.util.gridview.PageData;

import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

public class ActivityFileManage extends MoestListActivity {
    ArrayList<PageData> mData;
    List<SectionTitle> mDivTitles;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_manage);
        initActionBar();

        // Creates the lists that getAllData fills, so it has to run first.
        init();
        getAllData();

        // get dragSortListView
        DragSortListView listView = (DragSortListView) getListView();

        // The one adapter serves as the drop, remove and item-click listener.
        SectionFileManageAdapter adapter = new SectionFileManageAdapter(ActivityFileManage.this, R.layout.list_item_file_manage, R.layout.section_div, mData, mDivTitles);
        listView.setDropListener(adapter);
        listView.setRemoveListener(adapter);
        listView.setOnItemClickListener(adapter);

        SectionController<PageData> c = new SectionController<PageData>(this, listView, adapter);
        listView.setFloatViewManager(c);
        listView.setOnTouchListener(c);
        setListAdapter(adapter);
	}

    void initActionBar(){
        View mActionBarView = ViewUtil.initActionBar(this);
        if(mActionBarView == null)
            return;

        TextView title = (TextView)mActionBarView.findViewById(R.id.actionbar_titile);
        title.setText("我的素材");

        ImageButton btnBack = (ImageButton)mActionBarView.findViewById(R.id.actionbar_left_arrow);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    void init(){
        mDivTitles = new ArrayList<SectionTitle>();
        mData = new ArrayList<PageData>();
    }

    /**
     * 得到所有数据
     * */
    void getAllData(){
        // The first argument is the header's index in the combined list of headers and items. The
        // first header is always at 0.
        mDivTitles.add(new SectionTitle(0,"萌吐槽",MoestApp.INDEX_TIETU));
        getTypeData(MoestApp.INDEX_TIETU);

        // Counts are read before this section's items are added. For example, 3 items in the first
        // section put this header at 3 + 1 = 4, after header 0 and items 1 to 3.
        mDivTitles.add(new SectionTitle(mData.size() + mDivTitles.size(),"萌拍拍",MoestApp.INDEX_PAIPAI));
        getTypeData(MoestApp.INDEX_PAIPAI);
        mDivTitles.add(new SectionTitle(mData.size() + mDivTitles.size(),"背景",MoestApp.INDEX_BACKGROUND));
        getTypeData(MoestApp.INDEX_BACKGROUND);
        mDivTitles.add(new SectionTitle(mData.size() + mDivTitles.size(),"对话框",MoestApp.INDEX_DIALOG));
        getTypeData(MoestApp.INDEX_DIALOG);
        mDivTitles.add(new SectionTitle(mData.size() + mDivTitles.size(),"配饰",MoestApp.INDEX_TRICK));
        getTypeData(MoestApp.INDEX_TRICK);
    }

    /**
     * 得到某一类的分类图片信息
     * */
    void getTypeData(int type){
        mData.addAll(getPageDatas(type));
    }

    ArrayList<PageData> getPageDatas(int type){
        // One database query per type, returned in the order the helper gives.
        SQLiteDBHelperWrapper dbHelper = MoestApp.getDb();
        return dbHelper.queryItemsByType(type);
    }
}
