/*
 * Settings screen fragment that inflates its layout and routes taps from a back arrow and three
 * rows through one shared click listener. One row opens an image selector and passes the public
 * picture directory under the "dir" extra. The other two rows open a file manager and an app info
 * screen. The back arrow asks the hosting main activity to show its left tab.
 */
package cc.welrinex.welrinex;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import cc.welrinex.R;
import cc.welrinex.base.MoestFragment;
import cc.welrinex.toolkit.FileUtil;

import java.io.IOException;

public class FragmentSetting extends MoestFragment{
	
	public static final String KEY_DB_ASSOCIATE = "db_associate";
	public static final String KEY_PATH = "dir";
	public static final String KEY_TID = "tid";
	
	RelativeLayout mRelativeManageTietu;
	RelativeLayout mRelativeManageSucai;
	RelativeLayout mRelativeContact;
	ImageButton btn_back;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_setting, container, false);
		// Listeners are attached here, so this must run on the freshly inflated view before it is
		// returned.
		bindViews(rootView);
		return rootView;
	}
	
	void bindViews(View rootView){
		btn_back = (ImageButton) rootView.findViewById(R.id.actionbar_left_arrow);
		mRelativeManageTietu = (RelativeLayout) rootView.findViewById(R.id.relative_manage_tietu);
		mRelativeManageSucai = (RelativeLayout) rootView.findViewById(R.id.relative_manage_sucai);
		mRelativeContact = (RelativeLayout) rootView.findViewById(R.id.relative_contact);
		
		// All four views share one listener, which dispatches on the clicked view's id.
		btn_back.setOnClickListener(clickListener);
		mRelativeManageTietu.setOnClickListener(clickListener);
		mRelativeManageSucai.setOnClickListener(clickListener);
		mRelativeContact.setOnClickListener(clickListener);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.relative_manage_tietu:{
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				try {
					// If resolving the canonical path throws, the trace is printed and the intent
					// is still sent, just without the "dir" extra.
					bundle.putString(KEY_PATH, FileUtil.getAlbumExtPublicPicDir().getCanonicalPath());
				} catch (IOException e) {
					e.printStackTrace();
				}
				intent.putExtras(bundle);
				intent.setClass(mApp, ActivityImageSelector.class);
				startActivity(intent);
				break;
			}
			case R.id.relative_manage_sucai:{
				Intent intent = new Intent(mApp, ActivityFileManage.class);
				startActivity(intent);
				break;
			}
			case R.id.relative_contact:{
				startActivity(new Intent(mApp, ActivityAppInfo.class));
				break;
			}
			// The cast assumes the host is ActivityMain; any other host activity would throw
			// ClassCastException here.
			case R.id.actionbar_left_arrow:
				((ActivityMain)getActivity()).show(R.id.left_tab);
				break;
			default:
				break;
			}
		}
	};
}
