/*
 * Shows the active channel's latest reading as text and as a needle on a gauge chart. updateChart
 * throttles incoming values and posts them to the UI thread, where loadAnimation sets the gauge
 * scale and needle position. The scale range for a channel comes from needleDimensions, which
 * points to either the auto map or the manual map, and falls back to the application's channel
 * min/max when that map has no entry. The gauge is built by createZeiger only after the chart
 * view's first layout pass, so needle_1 stays null until then and loadAnimation skips the gauge.
 * The scale buttons switch between the two maps or step the manual range. Tapping the manual
 * button or the chart opens a dialog that writes a range into whichever map is current.
 */
package com.aldelix.measure.area.measure;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldelix.measure.R;
import com.aldelix.measure.Utils;
import com.talverex.teechart.TChart;
import com.talverex.teechart.drawing.Color;
import com.talverex.teechart.styles.Gauges;
import com.talverex.teechart.styles.HandStyle;

import java.util.HashMap;

public class New_Main_main_panel_measure_Analog extends DisplaySuper {
	/**
	 * Created lazily by getInst; once set, later calls return this same object and ignore their
	 * parent argument.
	 */
	private static DisplaySuper instance = null;
	private View autoButton;
	/**
	 * Refers to either needleDimensionsAuto or needleDimensionsManu, and identity (==) against
	 * those two fields is how the code tells which mode is on. Key is channel index; x is the
	 * scale start and y the scale end.
	 */
	private HashMap<Integer, PointF> needleDimensions;
	/**
	 * Null until createZeiger has run after the first layout pass.
	 */
	private Gauges needle_1;
	enum ManuSet {INC, DEC}

	/**
	 * After any of the three buttons is handled, the auto button is tinted green when the auto map
	 * is current and in the normal button colour otherwise.
	 */
	View.OnClickListener onClickScaleButtons = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imageViewSkalaauto:
				// Only the reference is swapped and neither map is cleared, so switching back to
				// manual restores the range the manual map last held.
				if (needleDimensions == needleDimensionsManu)
					needleDimensions = needleDimensionsAuto;
				else
					needleDimensions = needleDimensionsManu;
				break;
			case R.id.imageViewSkalaminus:
				// Minus and plus always leave the panel in manual mode before stepping the range.
				needleDimensions = needleDimensionsManu;
				calcNeedleDimensionsManu(ManuSet.DEC);
				break;
			case R.id.imageViewSkalaplus:
				needleDimensions = needleDimensionsManu;
				calcNeedleDimensionsManu(ManuSet.INC);
				break;
			}
			if (needleDimensions == needleDimensionsAuto)
				((ImageView) autoButton).setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(android.R.color.holo_green_dark)));
			else
				((ImageView) autoButton).setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.buttoncolor)));
		}
	};
	/**
	 * Seeds the dialog with the stored range for the active channel, or with the channel's default
	 * min/max when none is stored. defMax is taken from the default max before any override. For
	 * example, defaults 0..50 give actMin 0 and defMax 50.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int actMin = (int) app.getMin(getActiveChannel());
			int min = actMin;
			int max = (int) app.getMax(getActiveChannel());
			int defMax = max - actMin;
			if (needleDimensions.get(getActiveChannel()) != null) {
				min = (int) needleDimensions.get(getActiveChannel()).x;
				max = (int) needleDimensions.get(getActiveChannel()).y;
			}

			AnalogRangeSelectionDialog dialog = new AnalogRangeSelectionDialog(getActivity(),
					min,
					max,
					actMin,
					defMax,
					new AnalogRangeSelectionDialog.AnalogRangeListener() {
						@Override
						public void onRangeSet(PointF result) {
							// The channel and the target map are read when the dialog reports
							// back, not when it opened, so in auto mode the result lands in the
							// auto map.
							needleDimensions.put(getActiveChannel(), result);
						}
					});
			dialog.show(getActivity().getFragmentManager(), "rangeSelection");
		}
	};
	/**
	 * Opens the same range dialog as onClickListener when the gauge chart is touched.
	 */
	View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getActionMasked() != MotionEvent.ACTION_DOWN)
				return false;
			int actMin = (int) app.getMin(getActiveChannel());
			int min = actMin;
			int max = (int) app.getMax(getActiveChannel());
			int defMax = max - actMin;
			if (needleDimensions.get(getActiveChannel()) != null) {
				min = (int) needleDimensions.get(getActiveChannel()).x;
				max = (int) needleDimensions.get(getActiveChannel()).y;
			}

			AnalogRangeSelectionDialog dialog = new AnalogRangeSelectionDialog(getActivity(),
					min,
					max,
					actMin,
					defMax,
					new AnalogRangeSelectionDialog.AnalogRangeListener() {
						@Override
						public void onRangeSet(PointF result) {
							needleDimensions.put(getActiveChannel(), result);
						}
					});
			dialog.show(getActivity().getFragmentManager(), "rangeSelection");
			// Returning false leaves the event unconsumed; a dialog is opened only when the
			// gesture starts.
			return false;
		}
	};
	/**
	 * Auto scaling will not shrink the upper end until 3000 ms have passed since this time.
	 */
	long lastRangeSet = System.currentTimeMillis();



	public New_Main_main_panel_measure_Analog() {
			that = this;
		}

	public static DisplaySuper getInst(AbstractFragment parent) {
			if (instance == null) {
				New_Main_main_panel_measure_Analog tmpInstance = new New_Main_main_panel_measure_Analog();
				instance = tmpInstance.setParentFragmentETC(parent);
			}
			return instance;
		}
	/**
	 * Time of the last accepted update, used for the 100 ms throttle in updateChart.
	 */
	private long lastupdate = 0;
	private boolean expectingClose = false;

	@Override
	public void updateChart(double vout, Integer[] binary, boolean forceUpdate, double... values) {
		// Values that arrive within 100 ms of the previous accepted update are dropped unless
		// forceUpdate is set. Nothing is shown while mainActivity is null.
		if (mainActivity != null && (lastupdate + 100 < System.currentTimeMillis() || forceUpdate)) {
			lastupdate = System.currentTimeMillis();
			mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Checked inside the posted Runnable because the fragment can detach between
					// posting and running.
					if (activityAttached) {
						// When values holds no entry for the active channel, the text and the
						// needle keep their old state.
						if (values.length > getActiveChannel()) {
							((TextView) layout.findViewById(R.id.CurrentChannelValue)).setText(app.getDecimalValue(values[getActiveChannel()]) + " " + app.getSensorUnit(getActiveChannel()));
							((TextView) layout.findViewById(R.id.CurrentChannelValue)).setTextColor(getResources().getColor(color_aldelix[getActiveChannel()]));
							loadAnimation((float) values[getActiveChannel()], getActiveChannel());
						}

					}
				}
			});
		}
	}
	private HashMap<Integer, PointF> needleDimensionsAuto = new HashMap<>();
	private HashMap<Integer, PointF> needleDimensionsManu = new HashMap<>();
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		app = getMainApplication();
		mainActivity = getMainActivity();
		layout = createLayout(inflater, R.layout.new_main_main_panel_measure_analog, container, false);

		// The chart's size is unknown until it has been laid out. The listener removes itself, so
		// the gauge is built once per created view.
		final View needle2 = layout.findViewById(R.id.needle2);
		ViewTreeObserver vto = needle2.getViewTreeObserver();
		if (vto.isAlive()) {
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					needle2.getViewTreeObserver().

							removeOnGlobalLayoutListener(this);

					Rect vr = new Rect();
					needle2.getGlobalVisibleRect(vr);
					createZeiger(needle2.getWidth(), needle2.getHeight(), vr.top, vr.bottom);
				}
			});
		}
		// Expects at least five entries in digital_ids and digital_button.
		for (int i = 0; i < 5; i++){
			digital_button[i] = (CompoundButton) layout.findViewById(digital_ids[i]);
			digital_button[i].setOnCheckedChangeListener(onCheckedChangeListener);
		}
		layout.findViewById(R.id.imageViewSkalaManuel).setOnClickListener(onClickListener);
		autoButton = layout.findViewById(R.id.imageViewSkalaauto);
		autoButton.setOnClickListener(onClickScaleButtons);
		((ImageView) autoButton).setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.buttoncolor)));
		// Each newly created view starts in manual mode, which matches the button tint set just
		// above.
		needleDimensions = needleDimensionsManu;
		layout.findViewById(R.id.imageViewSkalaminus).setOnClickListener(onClickScaleButtons);
		layout.findViewById(R.id.imageViewSkalaplus).setOnClickListener(onClickScaleButtons);

		highlightValue(selectedChannel);
		updateToolbarChannelSelVisi(toolVisibility, channelSelectionVisibility, false);

		return layout;
	}

	private void createZeiger(int viewWidth, int viewHeigh, int y, int y2) {
		// Sizes scale with screen height relative to 1200 px. For example, a 2400 px screen gives
		// 2.0, which puts the chart rect's top at 600 and its bottom at 2140.
		float scalefactor = ((float) getResources().getDisplayMetrics().heightPixels) / ((float)1200);

		final TChart needle = (TChart) layout.findViewById(R.id.needle2);
		needle.getPanel().setColor(Color.WHITE);

        needle.getChart().setCustomChartRect(true);
        needle.getChart().getChartRect().setTop(Math.round(300 * scalefactor));
        needle.getChart().getChartRect().setBottom(Math.round(1070 * scalefactor));

		needle.getHeader().setVisible(false);
		Gauges needle1 = new CustomGauges(needle.getChart());

		needle1.setTotalAngle(-90);
		needle1.setRotationAngle(45);
		// In landscape the radius is 600 × scalefactor. In portrait it is the smaller view side
		// divided by 1.7, so a 1080 × 1500 view gets 635.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			int rad = Math.round(600 * scalefactor);
			needle1.setCustomXRadius(rad);
			needle1.setCustomYRadius(rad);
		} else {
			int radius = viewWidth < viewHeigh ? viewWidth : viewHeigh;
			needle1.setCustomXRadius((int) (radius / 1.7));
			needle1.setCustomYRadius((int) (radius / 1.7));
		}
		needle1.setHandDistance(0);
		needle1.setHandStyle(HandStyle.TRIANGLE);
		needle1.getBrush().setColor(Color.DARK_GRAY);
		needle1.getVertAxis().getAxisPen().setWidth(Math.round(11 * scalefactor));
		needle1.getVertAxis().getMinorTicks().setLength(Math.round(-20 * scalefactor));
		needle1.getVertAxis().getMinorTicks().setWidth(Math.round(2 * scalefactor));
		needle1.getVertAxis().getMinorTicks().setColor(Color.BLACK);
		needle1.getVertAxis().getTicks().setLength(Math.round(-25 * scalefactor));
		needle1.getVertAxis().getTicks().setWidth(Math.round(3 * scalefactor));
		needle1.getVertAxis().getTicks().setColor(Color.BLACK);

		needle1.getVertAxis().getLabels().getFont().setSize(Math.round(20 * scalefactor));
		needle1.getVertAxis().setMinorTickCount(0);
		needle_1 = needle1;

		// Touching the gauge opens the range dialog through onTouchListener.
		needle.setOnTouchListener(onTouchListener);
	}
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Each created view clears any stored auto and manual ranges.
		resetMeasures();
	}
	@Override
	protected void resetMeasures() {
		needleDimensionsManu.clear();
		needleDimensionsAuto.clear();
				// Draws the needle at 0 on channel 0's range.
				loadAnimation(0, 0);
				refreshButtons();
	}

	/**
	 * In auto mode the auto range is first updated from the new value. The axis increment is the
	 * integer range size divided by 10, so a range of 0..250 gives an increment of 25.
	 */
	private void loadAnimation(float mittel, int channel) {
		if (needleDimensions == needleDimensionsAuto)
			calcNeedleDimensionsAuto(mittel, channel);
		double strart = app.getMin(channel);
		double ende = app.getMax(channel);
		app.getIncrement(channel);
		if (needleDimensions.get(channel) != null) {
			strart = needleDimensions.get(channel).x;
			ende = needleDimensions.get(channel).y;
		}
		double endInput = ende - strart;
		int size = (int) endInput;
		int step = 1;
		for (int i = size / 2; i > 0; i--) {
			if (size % i == 0) {
				step = i;
			}
		}
		int itc = size / 10;
		double maxAnalog = ende;
		double minAnalog = strart;
		if (minAnalog < 0 && maxAnalog > 0 && Math.abs(minAnalog) != Math.abs(maxAnalog)) {
			double minMinus = Math.signum(minAnalog);
			double maxMinus = Math.signum(maxAnalog);
			double bevorzugtMinMax = Math.max(Math.abs(minAnalog), Math.abs(maxAnalog));
		}
		// On a range of 0..100 the needle is clamped to 0..110: a value of 130 shows as 110, and
		// -5 shows as 0.
		if (needle_1 != null) {
			needle_1.setMinimum(minAnalog);
			needle_1.setMaximum(maxAnalog);
			needle_1.getVertAxis().setIncrement(itc);
			// the needle may overshoot the scale end by at most 10 % of the range
			if (mittel > maxAnalog + (ende - strart) * 0.1)
				mittel = (float) (maxAnalog + (ende - strart) * 0.1);
			else if (mittel < minAnalog) {
				mittel = (float) minAnalog;
			}
			needle_1.setValue(mittel);
		}
	}

	/**
	 * Starts from the stored auto range, or from the channel defaults, which forces a
	 * recalculation. The range widens to include the value. When the value lies in the lower
	 * quarter and more than 3 s have passed, the upper end drops to the value. Example: with
	 * 0..100 stored and a value of 20 after 3 s, the end becomes 20, size 20 rounds up by 10, and
	 * the result is 0..30. A value of 150 gives size 150 and the result 0..200.
	 */
	private void calcNeedleDimensionsAuto(float admin, int activeChan) {
		double admCalc;
		double admCalc2;
		PointF pp = needleDimensionsAuto.get(activeChan);
		boolean recalc = false;
		if (pp == null) {
			recalc = true;
			admCalc = app.getMin(activeChan);
			admCalc2 = app.getMax(activeChan);
		} else {
			admCalc = pp.x;
			admCalc2 = pp.y;
		}
		if (admin < admCalc) {
			admCalc = admin;
			recalc = true;
		}
		if (admin > admCalc2) {
			admCalc2 = admin;
			recalc = true;
		}
		if (admin < ((admCalc2 - admCalc) / 4) + admCalc && System.currentTimeMillis() - lastRangeSet > 3000) {
			recalc = true;
			admCalc2 = admin;
		}
		double size = admCalc2 - admCalc;
		// Restarting the timer here means the lower-quarter shrink check can fire at most about
		// once every 3 s.
		if (System.currentTimeMillis() - lastRangeSet > 3000) {
			lastRangeSet = System.currentTimeMillis();
		}
		if (recalc) {
			lastRangeSet = System.currentTimeMillis();
			// A size of zero or less leaves the stored auto range as it was.
			if (size > 0) {
				// round the upper end up to the next step of the range's leading decimal digit
				int lz = (int) Math.log10(size);
				double incs = (Math.floor((size / Math.pow(10, lz)) + 1) * Math.pow(10, lz)) - size;
				PointF pointF = new PointF();
				pointF.x = (float) admCalc;
				pointF.y = (float) (admCalc2 + incs);
				needleDimensionsAuto.put(activeChan, pointF);
			}
		}
	}

	/**
	 * The step is 10^(whole digits of the default span minus 1). For defaults 0..1000 the step is
	 * 100: INC gives -100..1100, while DEC from the default would give 100..900 and is rejected.
	 */
	private void calcNeedleDimensionsManu(ManuSet set) {
		int activeChan = getActiveChannel();
		PointF pp = needleDimensionsManu.get(activeChan);
		// On first use the manual map gets the channel's default range, so it holds an entry even
		// when the step is rejected.
		if (pp == null) {
			pp = new PointF();
		    pp.x = (float) app.getMin(activeChan);
           	pp.y = (float) app.getMax(activeChan);
		    needleDimensionsManu.put(activeChan, pp);
		}
			double admCalc = pp.x;
			double admCalc2 = pp.y;
		int lz = (int) Math.log10(app.getMax(activeChan) - app.getMin(activeChan)) - 1;
		double incs = Math.pow(10, lz);
		if (set == ManuSet.INC) {
			admCalc -= incs;
			admCalc2 += incs;
		} else {
			admCalc += incs;
			admCalc2 -= incs;
		}
		// The new range is kept only while it is ordered and still contains the full default
		// range. It can therefore widen, and narrow back, but never go inside the defaults.
		if (admCalc < admCalc2 && admCalc <= app.getMin(activeChan) &&
				admCalc2 >= app.getMax(activeChan)) {
			needleDimensionsManu.put(activeChan,new PointF((float) admCalc, (float) admCalc2));
		}
	}

	@Override
	public void setStatus(String status) {
	}

	@Override
	protected void setActiveChannel(int activeChannel) {
		super.setActiveChannel(activeChannel);
	}

	@Override
	public void updateToolbarChannelSelVisi(int toolBarVisibility, int channelSelectionVisibilit, boolean manual) {
		// In landscape the call is ignored. When manual is true the values are stored but the
		// views are left unchanged.
		if (!Utils.isLandscape()) {
			this.toolVisibility = toolBarVisibility;
			this.channelSelectionVisibility = channelSelectionVisibilit;
			if (!manual) {
				layout.findViewById(R.id.toolGroup).setVisibility(toolBarVisibility);
				layout.findViewById(R.id.channel_selection_layout).setVisibility(channelSelectionVisibilit);
			}
		}
	}
}
