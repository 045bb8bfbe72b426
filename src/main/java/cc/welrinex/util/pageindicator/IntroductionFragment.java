/*
 * Shows one page of the introduction slideshow as a drawable scaled to the screen width. On the
 * page flagged as last, a tap on the page layout opens ActivityMain and finishes the host
 * activity, so Back does not return to the introduction. newInstance stores the drawable id and
 * the last-page flag in the arguments, and onCreateView reads them.
 */
package cc.welrinex.util.pageindicator;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cc.welrinex.R;
import cc.welrinex.base.MoestFragment;
import cc.welrinex.toolkit.BitmapUtil;
import cc.welrinex.welrinex.ActivityMain;

public class IntroductionFragment extends MoestFragment {
	private static final String KEY_CONTENT = "Introduction:Content";
    
	/**
	 * content is a drawable resource id taken from IntroductionFragmentAdapter.CONTENT, not a page
	 * index.
	 */
	public static IntroductionFragment newInstance(int content, boolean isLastPage) {
        IntroductionFragment fragment = new IntroductionFragment();
        Bundle args = new Bundle();
        args.putInt(IntroductionFragmentAdapter.PAGE_NUM, content);
        args.putBoolean(IntroductionFragmentAdapter.IS_LAST_PAGE, isLastPage);
        fragment.setArguments(args);
        return fragment;
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = savedInstanceState.getString(KEY_CONTENT);
        }
    }
    
    private String mContent = "???";   
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {    	
        View rootView = inflater.inflate(R.layout.fragment_introduction, container, false);        
        // Falls back to 0 when the argument is missing.
        int resid = this.getArguments().getInt(IntroductionFragmentAdapter.PAGE_NUM, 0);
        ImageView mImageView = (ImageView)rootView.findViewById(R.id.imageView1);
        
        // Asks BitmapUtil for a bitmap sampled to the app's default screen width, with 0 passed as
        // the height.
        mImageView.setImageBitmap(BitmapUtil.decodeSampledBitmapFromResource(this.getResources(), resid, mApp.getDefaultScreenWidth(),0));

        boolean isLastPage = this.getArguments().getBoolean(IntroductionFragmentAdapter.IS_LAST_PAGE,false);
        if(isLastPage){
        	
        	View.OnClickListener listener = new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// The intent is built from the application context; the fragment then starts
					// it and finishes its activity.
					final Intent mainIntent = new Intent(getActivity().getApplicationContext(),ActivityMain.class);
		            IntroductionFragment.this.startActivity(mainIntent);
		            IntroductionFragment.this.getActivity().finish();
					
				}
        		
        	};
        	View linearlayout = rootView.findViewById(R.id.fragment_linear);
        	
        	// Only layouts that contain fragment_linear get the tap handler; otherwise the last
        	// page cannot be tapped through.
        	if(linearlayout!=null){
        		linearlayout.setOnClickListener(listener);
        	}
        }
        
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_CONTENT, mContent);
    } 
}
