/*
 * Loads a measurement file on a worker thread and shows it as one scrolling list: the first row is
 * a header view with the metadata and two charts, and each later row is one sample in a table.
 * onCreateView builds the header and both charts, starts run() on a new thread and attaches a
 * touch listener that auto-scrolls the list during long vertical drags. run() parses the channel
 * payloads into timeVals and chart series, posting every view change through runOnUiThread, and
 * installs the adapter last. The adapter then reads the first chart's series and timeVals to fill
 * the rows.
 */
package com.aldelix.measure.area.manage;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelix.measure.MainApplication;
import com.aldelix.measure.R;
import com.aldelix.measure.area.measure.Channel;
import com.talverex.teechart.TChart;
import com.talverex.teechart.drawing.Color;
import com.talverex.teechart.styles.Line;
import com.talverex.teechart.styles.Points;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

public final class MeasurementFileFragment extends FileFragment implements
		Runnable {
	public static final String LINES = "Lines";
	public static final String POINTS = "Points";
	private Activity activity;

	private static final String TAG = "MeasurementFileFragment";
	private LayoutInflater inflater;
	private LinearLayout chartBacking;
	private ArrayList<Double> timeVals;
	/**
	 * Each extreme starts at the opposite limit so the first sample sets it; the values then
	 * accumulate over every channel and both charts, so the axes span all plotted series.
	 */
	private double miny = Double.MAX_VALUE, maxy = -Double.MAX_VALUE, minx = Double.MAX_VALUE, maxx = -Double.MAX_VALUE;
	/**
	 * Drag distances are in pixels along the Y axis; auto-scroll only starts once a drag goes more
	 * than 500 pixels from its start.
	 */
	private final float scrollThreshold = 500, scrollAccelerator = 19;
	/**
	 * -1 means no drag is in progress.
	 */
	private float dragStart = -1;
	private int scroll = 0;
	private MainApplication app;
	View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getActionMasked();
			float touch = event.getAxisValue(MotionEvent.AXIS_Y);
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				dragStart = touch;
				break;
			case MotionEvent.ACTION_UP:
				// Clearing handler and scroll ends the repost loop in runnable, which checks both
				// before scrolling again.
				handler = null;
				scroll = 0;
				dragStart = -1;
				break;
			case MotionEvent.ACTION_MOVE:
				// A move with no recorded start, such as when the down event went elsewhere, takes
				// the current point as the start.
				if (dragStart == -1) {
					dragStart = touch;
				}
				float difference = dragStart - touch;
				if (Math.abs(difference) > scrollThreshold) {
					// Speed grows with the distance past the threshold: 501 px gives 19^0 = 1, 510
					// px gives 19^1 = 19 and 600 px gives 19^2 = 361 pixels per tick; the sign
					// follows the drag direction.
					scroll = (int) (Math.signum(difference) * Math.pow(scrollAccelerator, Math.log10(Math.abs(difference)
							- scrollThreshold)));
					// Only one loop starts per drag; later moves only change scroll, which the
					// running loop reads on its next tick.
					if (handler == null) {
						handler = new Handler();
						handler.post(runnable);
					}
					// Consuming the event keeps the ListView's own drag scrolling from acting at
					// the same time.
					return true;
				}
				break;
			}
			return false;
		}
	};
	ReentrantLock lock = new ReentrantLock();

	private Handler handler = null;
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			lock.lock();
			// The loop reposts itself every 10 ms while a nonzero speed and a handler are both
			// set.
			if (scroll != 0 && handler != null) {
				list.scrollListBy(scroll);
				handler.postDelayed(runnable, 10);
			}
			lock.unlock();
		}
	};
	private static final int[] measurementChannelViewIds = new int[]{R.id.manage_measurement_channel1,
			R.id.manage_measurement_channel2,
			R.id.manage_measurement_channel3,
			R.id.manage_measurement_channel4,
			R.id.manage_measurement_channel5};

	private static final int[] channelViewIds = new int[]{R.id.channel_1,R.id.channel_2,R.id.channel_3,
			R.id.channel_4,R.id.channel_5};
	private ListView list;
	private int selectedXAxis;
	/**
	 * Set to false by run() when the sample rate is not an integer; rows then hide the time column
	 * and samples are plotted against their index.
	 */
	final boolean[] isNumber = {true};

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity=getActivity();
		app = (MainApplication) activity.getApplication();
		this.inflater = inflater;
		layout = inflater.inflate(R.layout.manage_measurement_listview_shit,
				null);
		// a view created anew (back from another panel) gets its own charts only
		chartArrayList.clear();
		// The header and both charts must exist before the worker starts, because run() looks up
		// views in reallayout and iterates chartArrayList.
		firstLineLayout();
		// runOnUiThread calls from the worker are queued behind this method, so list is assigned
		// before the queued setAdapter runs.
		new Thread(this).start();
		list = (ListView) layout.findViewById(R.id.listview_manage_measurement_cont);
		list.setOnTouchListener(onTouchListener);
		return layout;
	}

	private BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			TChart chart = chartArrayList.get(0);
			// One header row plus one row per point of the first chart's first series, e.g. 100
			// samples give 101 rows; before any series is added, only the header is counted.
			return (reallayout == null ? 0 : 1) + (chart == null || chart.getSeriesCount() == 0 ? 0
					: chart.getSeries(0).getCount());
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (reallayout != null) {
				if (position == 0) {
					return reallayout;
				}
				// Shifts past the header so position indexes samples from 0.
				position--;
			}
			// A recycled header view has a different layout, so a new table row is inflated
			// instead.
			if (convertView == null || convertView == reallayout) {
				convertView = inflater.inflate(R.layout.table_row, null);
			}
			TChart chart = chartArrayList.get(0);

			//Zahlen in separatoren (.,)  umwandeln

			final String time = app.getDecimalValue(3, timeVals.get(position));
			final String timeKommaSeparatedValue = app.kommaPunktReplacer(time);

			((TextView) convertView.findViewById(R.id.index)).setText(position + "");
			if(isNumber[0]) {
				((TextView) convertView.findViewById(R.id.time)).setText(timeKommaSeparatedValue);
			} else {
				((TextView) convertView.findViewById(R.id.time)).setVisibility(View.GONE);
			}


			// Each channel owns a line series and a points series with the same values, so the
			// loop steps by 2 and series/2 picks the column, e.g. series 4 fills channel_3.
			for (int series = 0; series < chart.getSeriesCount(); series+=2) {
				final String channelValueDecimal = app.getDecimalValue(chart
									.getSeries(series).getYValues().getValue(
											position));
				final String channelValueKommaSeperatedValue = app.kommaPunktReplacer(channelValueDecimal);
				((TextView) convertView
						.findViewById(channelViewIds[series/2]))
						.setText(channelValueKommaSeperatedValue);
			}
			int color = (position % 2 == 0 ? R.color.lightgrey_alternating_viewcolor
					: R.color.white);
			convertView.setBackgroundColor(getContext().getResources().getColor(color));
			return convertView;
		}
	};

	private ArrayList<TChart> chartArrayList = new ArrayList<TChart>();

	private View firstLineLayout() {
		reallayout = inflater.inflate(R.layout.manage_measurement, null);
		chartBacking = (LinearLayout) reallayout.findViewById(R.id.chart_backing);
		chartBacking.setDrawingCacheEnabled(true);
		// Index 0 is the chart whose series feed the table; index 1 is the export chart, which
		// receives identical series.
		chartArrayList.add(createChart(R.id.chart));
		chartArrayList.add(createChart(R.id.chartExport));
		return reallayout;
	}

	private TChart createChart(int chartid) {
		TChart chart = (TChart) reallayout.findViewById(chartid);
		chart.getAspect().setView3D(false);
		chart.getLegend().setVisible(false);
		chart.getZoom().setAllow(false);
		chart.getWalls().getBack().setVisible(false);
		chart.getPanel().setColor(Color.WHITE);
		chart.getHeader().setVisible(false);
		chart.getAxes().getLeft().getTitle().getFont().setSize(activity.getResources().getDimensionPixelSize(R.dimen.measurement_diagram_text));
		chart.getAxes().getLeft().getLabels().getFont().setSize(activity.getResources().getDimensionPixelSize(R.dimen.measurement_diagram_text));
		chart.getAxes().getLeft().getLabels().setValueFormat("#,##0.00");
		
		chart.getAxes().getBottom().getTitle().getFont().setSize(
				activity.getResources().getDimensionPixelSize(R.dimen.measurement_diagram_text)
		);
		chart.getAxes().getBottom().getLabels().getFont().setSize(
				activity.getResources().getDimensionPixelSize(R.dimen.measurement_diagram_text)
		);
		return chart;
	}

	@Override
	public void run() {
		try {
			final Measurement m = new Measurement(getFile());
			// Selects an index into valueLists in run(): 0 to 4 pick a channel's values, 5 picks
			// the shared time column.
			selectedXAxis = Integer.valueOf(m.getxAxisChannelID());
			final Channel[] channels = m.getChannels();
			final String[] rate = {""};
			rate[0] = m.getSampleRate();
			final String linesOrPoints = m.getLinesOrPoints();

			timeVals = new ArrayList<Double>();
			// Show the measurement number if the rate is not an integer
			try {
				// Only the parse result matters; a failure switches the view to sample-index mode.
				Integer.parseInt(rate[0]);
			} catch (NumberFormatException ex) {
				ex.printStackTrace();
				isNumber[0] = false;
			}

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((TextView) reallayout
							.findViewById(R.id.manage_measurement_author))
							.setText(m.getAuthor());
					((TextView) reallayout
							.findViewById(R.id.manage_measurement_title))
							.setText(m.getTitle());
					((TextView) reallayout
							.findViewById(R.id.manage_measurement_device))
							.setText(m.getDevice());
					((TextView) reallayout
							.findViewById(R.id.manage_measurement_sensor))
							.setText(m.getSensorId());
					((TextView) reallayout
							.findViewById(R.id.manage_measurement_date))
							.setText(m.getDate());
					String xAxisText = m.getXAxisName();
					final String xAxisUnit = m.getXAxisMUnit();
					String leftAxisText = "";
					// The unit is appended in parentheses only when one is set.
					if (!xAxisUnit.equals("")) {
						xAxisText += " (" + m.getXAxisMUnit() + ")";
					}

					if (isNumber[0]) {
						((TextView) reallayout.findViewById(R.id.manage_measurement_xaxis)).setText(xAxisText);
					} else {
						((TextView) reallayout.findViewById(R.id.manage_measurement_xaxis)).setVisibility(View.GONE);
					}

					boolean first = true;
					for (int i = 0; i < channels.length; i++) {
						if (i != selectedXAxis) {
							if (!first) {
								leftAxisText += ", ";
							}
							leftAxisText += channels[i].getID();
							// A single space is the marker for a channel without a unit, here and
							// in the labels below.
							if (!channels[i].getMUnit().equals(" ")) {
								leftAxisText += " in "
										+ channels[i].getMUnit();
							}
							first = false;
						}
					}
					for (TChart singleChart : chartArrayList) {
						singleChart.getAxes().getLeft().getTitle().setText(leftAxisText);
					}

					String xAxisDesc;
					if (isNumber[0]) {
						rate[0] += " Hz";
						// Slot 5 is the time column rather than a channel, so its name and unit
						// come from the measurement itself.
						if (5 == selectedXAxis) {
							xAxisDesc = m.getXAxisID()
									+ " in " + m.getXAxisMUnit();
						} else {
							xAxisDesc = channels[selectedXAxis].getName()
								+ " in "
								+ channels[selectedXAxis].getMUnit();
						}
					} else {
						xAxisDesc  = app.getString(R.string.messwertnummerAbk);
						((TextView) reallayout.findViewById(R.id.IndexColumn)).setText(app.getString(R.string.messwertnummerAbk));
					}

					for (TChart singleChart : chartArrayList) {
						singleChart.getAxes().getBottom().getTitle().setText(xAxisDesc);
					}
					((TextView) reallayout
							.findViewById(R.id.manage_measurement_samplerate))
							.setText(rate[0]);
				}
			});

			// Slots 0 to 4 receive each channel's third payload field; slot 5 receives the second
			// field, filled only until it reaches the current channel's payload length, so mostly
			// from the first channel.
			ArrayList<Double>[] valueLists = new ArrayList[6];
			valueLists[5] = new ArrayList<Double>();
			int i = 0;
			for (Channel c : channels) {
				valueLists[i++] = new ArrayList<Double>();
				final int payloadLength = c.getPayload().length;
				for (String v : c.getPayload()) {
					// Each payload entry is a semicolon-separated record; fields 1 and 2 are
					// parsed as doubles.
					String[] data = v.split(";");
					if (valueLists[5].size() < payloadLength) {
						valueLists[5].add(Double.parseDouble(data[1]));
					}
					valueLists[i - 1].add(Double.parseDouble(data[2]));
				}
			}

			i = 0;
			for (Channel c : channels) {

				final TextView view = (TextView) reallayout
						.findViewById(measurementChannelViewIds[i]);
				final String inHelpfulUnit = c.getMUnit().equals(" ")?"":" (" + c.getMUnit() + ")";
				final String finalLabel = c.getID() + inHelpfulUnit;
				for (final TChart chart : chartArrayList) {

					final Line lineSeries = new Line();
					final Points pointSeries = new Points();
					lineSeries.getLinePen().setWidth(2);
					pointSeries.getLinePen().setWidth(2);
					lineSeries.setColor(new Color(c.getColor()));
					pointSeries.setColor(new Color(c.getColor()));
					int split = 0;
					for (String t : c.getPayload()) {
						// timeVals is filled only on the first pass, so later channels and the
						// second chart add nothing.
						if (timeVals.size() <= split) {
							timeVals.add(valueLists[5].get(split));
						}
						double x = valueLists[selectedXAxis].get(split);
						double y = valueLists[i].get(split);
						// In index mode, sample 0 is plotted at x = 0, sample 1 at x = 1, and so
						// on.
						if (!isNumber[0]) {
							x = split;
						}
						lineSeries.add(x, y);
						pointSeries.add(x, y);
						split++;
						if (x > maxx) {
							maxx = x;
						}
						if (x < minx) {
							minx = x;
						}
						if (y > maxy) {
							maxy = y;
						}
						if (y < miny) {
							miny = y;
						}
					}
					view.setTextColor(c.getColor());
					// Copies i because the loop keeps changing it after the runnable is queued.
					final int finalIndex = i;
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							view.setText(finalLabel);
							if (linesOrPoints.equals(LINES)) {
								lineSeries.setVisible(true);
								pointSeries.setVisible(false);
							} else {
								lineSeries.setVisible(false);
								pointSeries.setVisible(true);
							}

							// The x-axis channel plotted against itself is hidden but still added,
							// keeping series in line/points pairs per channel for the adapter's
							// indexing.
							if (finalIndex == selectedXAxis) {
								lineSeries.setVisible(false);
								pointSeries.setVisible(false);
							}

							chart.addSeries(lineSeries);
							chart.addSeries(pointSeries);

							// Adds a 2% margin on each side, e.g. a y range of 0 to 10 gives axis
							// limits of -0.2 and 10.2.
							final double mirrorOffsetY = (maxy-miny)*0.02d;
							final double mirrorOffsetX = (maxx-minx)*0.02d;
							
							chart.getAxes().getBottom().setAutomatic(false);
							chart.getAxes().getBottom().setMaximum(maxx+mirrorOffsetX);
							chart.getAxes().getBottom().setMinimum(minx-mirrorOffsetX);
							chart.getAxes().getLeft().setAutomatic(false);
							chart.getAxes().getLeft().setMaximum(maxy+mirrorOffsetY);
							chart.getAxes().getLeft().setMinimum(miny-mirrorOffsetY);
						}
					});

				}
				i++;
			}
			
			
			// Queued after every series-adding runnable, so the adapter first counts rows once the
			// series exist.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					list.setAdapter(adapter);
				}
			});
		} catch (IOException ex) {
			ex.printStackTrace();
			Log.e(TAG, "measurement open error", ex);
			// When the file cannot be read, the fragment is popped from the back stack.
			getFragmentManager().popBackStack();
		}
	}
}
