package com.aldelix.measure.area.manage;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.aldelix.measure.R;
import com.aldelix.measure.Utils;

/**
 * Fragment class that is used whenever an image gets shown in Manage Fragment
 *
 */
public final class ImageFileFragment extends FileFragment {

	/**
	 * Loads an Image into a Bitmap bounded by the display size
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.manage_image, container, false);
        ImageView image = (ImageView) layout.findViewById(R.id.manage_image);
        String path = getFile().getPath();
        
        // extract bitmap nicely from file
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Scaled to the screen size so large photos are decoded without loading their full
        // resolution.
        Bitmap pic = Utils.loadHugeBitmapCorrectlyOrientated(path, metrics.widthPixels, metrics.heightPixels);

        image.setImageBitmap(pic);
		return layout;
	}

}
