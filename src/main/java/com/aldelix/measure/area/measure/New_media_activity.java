/*
 * Hosts one recording fragment, chosen by an int extra (audio, text or location), above a save and
 * abort bar. On first creation the fragment is added to the container. After a restore, the
 * existing fragment is looked up instead and the one just built in the switch is discarded. Save
 * or abort calls the fragment, sets the result with the starting intent and finishes. Back presses
 * do nothing.
 */
package com.aldelix.measure.area.measure;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.aldelix.measure.R;
import com.aldelix.measure.area.measure.media.AbstractMediaFragment;
import com.aldelix.measure.area.measure.media.AudioRecordingFragment;
import com.aldelix.measure.area.measure.media.LocationRecordingFragment;
import com.aldelix.measure.area.measure.media.TextRecordingFragment;

import utils.ResizeViews;

public class New_media_activity extends AppCompatActivity
{
	AbstractMediaFragment cont = null;

	/**
	 * Key of the intent extra; its value must be one of the three constants below.
	 */
	static final String MEDIA_ACTIVITY_SELECTION = "com.aldelix.measure.area.measure.New_media_activity.media_activity_Selection";

	static final int AUDIO = 0, TEXT = 1, LOCATION = 2;

	private ResizeViews resizeViews = new ResizeViews();

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_media_fragmentcontainer);

		// A missing extra yields -1, which, like any unknown value, leaves cont null and finishes
		// the activity at once.
		int selection = getIntent().getIntExtra(MEDIA_ACTIVITY_SELECTION, -1);

		switch (selection)
		{
		case AUDIO:
			cont = new AudioRecordingFragment();
			break;
		case TEXT:
			cont = new TextRecordingFragment();
			break;
		case LOCATION:
			cont = new LocationRecordingFragment();
			break;
		}

		if (cont == null)
		{
			finish();
			return;
		}

		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction().add(R.id.media_frag_cont, cont).commit();
		else
			cont = (AbstractMediaFragment)getSupportFragmentManager().findFragmentById(R.id.media_frag_cont);

		findViewById(R.id.abort).setOnClickListener(onClickListener);
		findViewById(R.id.save).setOnClickListener(onClickListener);

		resizeViews.addTextViewToResize((TextView)findViewById(R.id.save));
		resizeViews.addTextViewToResize((TextView)findViewById(R.id.abort));
		//measure the layout containing the text views to adjust the size of the text views
		resizeViews.addResizeListener(findViewById(R.id.saveAbortWrapper));
	}

	View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Any other id matches neither case but still finishes the activity.
			switch (v.getId())
			{
			case R.id.abort:
				cont.abort();
				setResult(RESULT_CANCELED, getIntent());
				break;
			case R.id.save:
				cont.save();
				setResult(RESULT_OK, getIntent());
				break;
			}
			finish();
		}
	};

	@Override
	public void onBackPressed()
	{
		//dont allow back-press
	}
}
