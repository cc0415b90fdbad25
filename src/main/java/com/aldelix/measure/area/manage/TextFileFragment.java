/*
 * Shows a file's whole contents as text: reads it into a byte array sized to the file and decodes
 * it with the platform default charset into a TextView. Read errors are printed and leave the view
 * empty.
 */
package com.aldelix.measure.area.manage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldelix.measure.R;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Shows text driven file.
 */
public final class TextFileFragment extends FileFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.manage_text, container, false);
		final TextView tv = (TextView) layout.findViewById(R.id.manage_text);
		try {
			FileInputStream fis = new FileInputStream(getFile());
            try {
                // The buffer is sized from the file channel's current size, so the whole file is
                // requested in one read.
                byte[] bytes = new byte[(int) fis.getChannel().size()];
                fis.read(bytes);
                tv.setText(new String(bytes));
            } finally{
                fis.close();
            }
		} catch (IOException e) {
			e.printStackTrace();
		}
		return layout;
	}
}
