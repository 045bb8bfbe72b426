/*
 * Shows a full-screen help image on a single button that closes the screen when tapped. The image
 * is chosen from the help_type extra.
 */
package cc.welrinex.welrinex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import cc.welrinex.R;
import cc.welrinex.base.MoestActivity;

public class ActivityHelp extends MoestActivity {

	ImageButton btnClose;
	public static final String HELP_TYPE = "help_type";
	int mType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_help);
		
		// Has to come before the type check, which sets the image on btnClose.
		initViews();
		
		
		Intent intent = getIntent();
		// A missing extra reads as 0. Any type other than the two handled keeps the layout's
		// default image.
		mType = intent.getIntExtra(HELP_TYPE,0);
		if(mType == MoestApp.START_TYPE_MENGTIETU)
			btnClose.setImageResource(R.drawable.help_mengtucao);
		else if(mType == MoestApp.START_TYPE_MENGPAIPAI)
			btnClose.setImageResource(R.drawable.help_mengpaipai);
		
	}
	
	void initViews(){
		btnClose = (ImageButton)findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
}
