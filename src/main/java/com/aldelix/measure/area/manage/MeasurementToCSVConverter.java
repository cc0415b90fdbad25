/*
 * Turns a Measurement into tab-separated text held in memory and returned as a UTF-8 stream. It
 * writes two header lines and a blank line, then one row per sample: the x value, then each
 * channel's value reformatted with a fixed number of decimals. The x column is the file's own x
 * value when the sample rate parses as an integer, otherwise the sample index. Decimal separators
 * are adjusted between the file's convention and the default locale before parsing.
 */
package com.aldelix.measure.area.manage;

import com.aldelix.measure.MainApplication;
import com.aldelix.measure.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Locale;

/**
 * Parser of measurement files used to convert measurements to CSV format.
 */
public class MeasurementToCSVConverter {
	/**
	 * Per-channel payload entries, refilled on each parse call; each entry is a ";"-separated
	 * record whose field 1 is the x value and field 2 the measured value.
	 */
	private String[][] payloads;

	/**
	 * Expects at least one channel and one payload entry, since payloads[0][0] is read
	 * unconditionally; each channel needs at least as many entries as channel 0.
	 */
	public InputStream parse(final Measurement m, final int decimals) throws IOException, ParseException {
		final DecimalFormat f = new DecimalFormat("#0.00");
		// Overrides the pattern's two decimals, so decimals=3 formats 1.5 as "1.500" (or "1,500"
		// under a comma locale).
		f.setMinimumFractionDigits(decimals);
		f.setMaximumFractionDigits(decimals);

		// True when the default locale writes decimals with a comma.
		final boolean lang = new DecimalFormatSymbols(Locale.getDefault()).getDecimalSeparator() == ',';
		final int nc = m.getChannels().length;
		payloads = new String[nc][];

		final StringBuilder b = new StringBuilder();

		boolean time = false;

		// A sample rate that parses as an integer selects the x-axis column; any other value is
		// printed and falls back to sample numbering.
		try {
			Integer.parseInt(m.getSampleRate());
			time = true;
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}


		if(time){
			b.append(m.getXAxisName());
		}else{
			b.append(MainApplication.getMainActivity().getApplication().getString(R.string.messwertnummerAbk));
		}
		for (int c = 0; c < nc; ++c) {
			payloads[c] = m.getChannels()[c].getPayload();

			b.append("	"); //tab!
			b.append(m.getChannels()[c].getID());
		}
		b.append("\r\n");

		if(time) {
			b.append(m.getXAxisID());
			b.append("(");
			b.append(m.getXAxisMUnit());
			b.append(")");
		}
		// Without an x axis this line starts with a tab and no label, so the units still line up
		// under the channel columns.
		for (int c = 0; c < nc; ++c) {
			b.append("	"); //tab!
			b.append(m.getChannels()[c].getID());
			b.append("(");
			b.append(m.getChannels()[c].getMUnit());
			b.append(")");
		}

		b.append("\r\n" +
				 "\r\n");

		//test if first value contains , (from .xml file)
		final boolean fileUsesComma = payloads[0][0].split(";")[2].contains(",");

		//copy payloads to character data
		final int np = payloads[0].length;
		// Rows are driven by channel 0's length.
		for (int p = 0; p < np; ++p) {
			String ch = "";
			if(time){
				// The x value is only given the locale's separator, not reparsed or reformatted.
				ch = payloads[0][p].split(";")[1];
				// Only a mismatch between the file's separator and the locale's is rewritten: a
				// file value "2,5" under a dot locale becomes "2.5"; a file value "2.5" under a
				// comma locale becomes "2,5".
				if(fileUsesComma) {
					if(!lang){
						ch = ch.replace(',','.');
					}
				}else{
					if(lang) {
						ch = ch.replace('.', ',');
					}
				}

			}else{
				ch = String.valueOf(p);
			}
			b.append(ch);
			String v = "";
			for (int c = 0; c < nc; ++c) {
				v = payloads[c][p].split(";")[2];
				if(fileUsesComma) {
					if(!lang){
						v = v.replace(',','.');
					}
				}else{
					if(lang) {
						v = v.replace('.', ',');
					}
				}
				// Parsing uses the default locale's symbols, which is why the separator was
				// aligned first; an unparsable value throws ParseException out of parse.
				Number n = f.parse(v);
					b.append("	"); //tab!
					b.append(f.format(n.doubleValue()));
			}
			b.append("\r\n");
		}
		return new ByteArrayInputStream(b.toString().getBytes(Charset.forName("UTF-8")));
	}
}
