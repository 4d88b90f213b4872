/*
 * Shows one month of daily data usage as a three-line chart next to a list, with an overall stored
 * total as the title. onCreateView first reads how many days the current month has. drawChart then
 * turns the running totals from UsageStore into per-day arrays through computeDailyUsage, plots
 * them and keeps them in fields. updateViewport sizes the chart from those fields, and the list
 * adapter receives the same arrays. Selecting a chart point scrolls the list to the matching row,
 * so daysInMonth must be set before drawChart, and drawChart must run before updateViewport and
 * the adapter.
 */
package com.zalmetix.datausage;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmetix.util.UsageStore;
import com.zalmetix.netspeedmeterprime.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

/**
 * Fragment that pairs a zoomable line chart with a list; every field below is rebuilt each time
 * the view is created.
 */
public class DataUsageFragment extends Fragment {
	private ListView					listView;
	/**
	 * Per-day values for the current month, with index 0 for day 1, filled by drawChart from the
	 * store's total and base lists; each has daysInMonth entries.
	 */
	private int[]						totalUsage, baseUsage;
	private UsageStore					usageStore;
	/**
	 * One shape shared by all three lines so their points look alike.
	 */
	private final ValueShape			pointShape	= ValueShape.SQUARE;
	/**
	 * The chart of this fragment's view, set in onCreateView.
	 */
	private LineChartView				chartView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.datausage, container, false);
		final Context mContext = v.getContext();
		// A fresh store per view creation; computeDailyUsage reads both of its lists through this
		// field.
		usageStore = new UsageStore(mContext);
		chartView = (LineChartView) v.findViewById(R.id.chart1);
		listView = (ListView) v.findViewById(R.id.list_view_datausage);
		chartView.setOnValueTouchListener(new ChartSelectListener());
		// With automatic fitting off, the chart shows only the bounds that updateViewport sets by
		// hand below.
		chartView.setViewportCalculationEnabled(false);
		chartView.setValueSelectionEnabled(true);
		chartView.setZoomEnabled(true);
		chartView.setZoomType(ZoomType.HORIZONTAL_AND_VERTICAL);
		chartView.requestFocus();
		final Time time = new Time();
		time.setToNow();
		// Number of days in the current month, such as 28 in a non-leap February or 31 in March;
		// it sizes every per-day array and sets the last x value.
		daysInMonth = time.getActualMaximum(Time.MONTH_DAY);
		drawChart();
		updateViewport();
		// The adapter is given the arrays that drawChart stored, so list rows and chart points
		// come from the same numbers.
		final DataUsageAdapter mAdapter = new DataUsageAdapter(mContext, totalUsage, baseUsage);
		listView.setAdapter(mAdapter);
		final TextView table_title = (TextView) v.findViewById(R.id.textView_datausage);
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
		// When nothing is stored under the key, getLong returns 0 and the title reads 0.00
		// followed by the KB string.
		String usage = "";
		// The stored total is read from the "yg" key and shown in kilobytes, so the thresholds are
		// 1024 for MB and 1048576 for GB. Example: 2048 is shown as 2.00 plus the MB string. A
		// value of exactly 1024 stays in KB.
		long totalUsageBytes = sp.getLong("yg", 0);
		if ((totalUsageBytes > 1024) && (totalUsageBytes < 1048576)) usage = String.format("%.02f", totalUsageBytes / 1024f) + mContext.getString(R.string.mb);
		else if (totalUsageBytes >= 1048576) usage = String.format("%.02f", totalUsageBytes / (1024f * 1024)) + mContext.getString(R.string.gb);
		else usage = String.format("%.02f", (float) totalUsageBytes) + mContext.getString(R.string.kb);
		table_title.setText("" + usage);
		return v;
	}
	/**
	 * Links chart selection to the list. pointIndex counts from 0 along a line, so it equals the
	 * day number minus one, which is also the array index. lineIndex is ignored, so a point on any
	 * of the three lines selects the same row.
	 */
	private class ChartSelectListener implements LineChartOnValueSelectListener {
		@Override
		public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
			listView.setSelection(pointIndex);
		}
		@Override
		public void onValueDeselected() {
			// Clearing the selection scrolls the list back to its first row.
			listView.setSelection(0);
		}
	}
	/**
	 * Loads both per-day arrays into the fields, derives their difference, and builds three filled
	 * lines with x running from 1 to daysInMonth. Each point starts at y 0 and targets its value
	 * divided by 1024 using integer division, so the animation grows the lines from zero. For
	 * example, 3000 plots as 2, and anything below 1024 plots as 0.
	 */
	private void drawChart() {
		final List<Line> lines = new ArrayList<Line>();
		final List<PointValue> uploadValues = new ArrayList<PointValue>();
		final List<PointValue> downloadValues = new ArrayList<PointValue>();
		final List<PointValue> mergedValues = new ArrayList<PointValue>();
		// These assignments replace the fields that updateViewport and the adapter read
		// afterwards, so this must run first.
		totalUsage = computeDailyUsage(true);
		baseUsage = computeDailyUsage(false);
		final int[] mergedUsage = new int[baseUsage.length];
		for (int i = 0; i < baseUsage.length; i++) {
			// Total minus base for the same day; each side was clamped at zero on its own, so the
			// result can be negative, for example total 0 and base 500 gives -500.
			mergedUsage[i] = totalUsage[i] - baseUsage[i];
		}
		for (int i = 1; i <= daysInMonth; i++) {
			// The point at list position i - 1 takes array index i - 1, which keeps pointIndex in
			// the selection listener aligned with days.
			uploadValues.add(new PointValue(i, 0).setTarget(i, totalUsage[i - 1] / 1024));
			downloadValues.add(new PointValue(i, 0).setTarget(i, baseUsage[i - 1] / 1024));
			mergedValues.add(new PointValue(i, 0).setTarget(i, mergedUsage[i - 1] / 1024));
		}
		final Line uploadLine = new Line(uploadValues);
		final Line downloadLine = new Line(downloadValues);
		final Line mergedLine = new Line(mergedValues);
		// Each line gets its own colour but shares shape, radius and label rules; labels appear
		// only for the selected point.
		uploadLine.setColor(Color.parseColor("#448AFF"));
		uploadLine.setShape(pointShape);
		uploadLine.setPointRadius(3);
		uploadLine.setFilled(true);
		uploadLine.setHasLabels(true);
		uploadLine.setHasLabelsOnlyForSelected(true);
		uploadLine.setHasLines(true);
		uploadLine.setHasPoints(true);
		downloadLine.setColor(Color.parseColor("#FFA000"));
		downloadLine.setShape(pointShape);
		downloadLine.setPointRadius(3);
		downloadLine.setFilled(true);
		downloadLine.setHasLabels(true);
		downloadLine.setHasLabelsOnlyForSelected(true);
		downloadLine.setHasLines(true);
		downloadLine.setHasPoints(true);
		mergedLine.setColor(Color.parseColor("#009688"));
		mergedLine.setShape(pointShape);
		mergedLine.setPointRadius(3);
		mergedLine.setFilled(true);
		mergedLine.setHasLabels(true);
		mergedLine.setHasLabelsOnlyForSelected(true);
		mergedLine.setHasLines(true);
		mergedLine.setHasPoints(true);
		// List order fixes the lineIndex reported on selection: 0 for the base line, 1 for the
		// difference, 2 for the total line.
		lines.add(downloadLine);
		lines.add(mergedLine);
		lines.add(uploadLine);
		final LineChartData data = new LineChartData(lines);
		final Axis axisX = new Axis().setHasLines(true);
		final Axis axisY = new Axis().setHasLines(true);
		axisX.setName("<- " + getString(R.string.data_usage_days) + " ->");
		axisY.setName("<- " + getString(R.string.data_usage_mb) + " ->");
		axisX.setTextColor(Color.BLACK);
		axisY.setTextColor(Color.BLACK);
		data.setAxisXBottom(axisX);
		data.setAxisYLeft(axisY);
		// Negative infinity as the base value lies below any plotted value, so filled areas use it
		// as their lower reference.
		data.setBaseValue(Float.NEGATIVE_INFINITY);
		chartView.setLineChartData(data);
		// Animates each point over 1000 ms from y 0 to the target set above.
		chartView.startDataAnimation(1000);
	}
	/**
	 * Fixes both the maximum and the current viewport to days 1 through daysInMonth, and from 0 up
	 * to just above the busiest day in totalUsage. It relies on drawChart having filled
	 * totalUsage. Because both viewports are set to the same area, the chart starts fully zoomed
	 * out.
	 */
	private void updateViewport() {
		final Viewport v;
		v = new Viewport(chartView.getMaximumViewport());
		v.bottom = 0;
		// totalUsage has daysInMonth entries, at least 28, so Collections.max always has values to
		// compare. For a largest day of 51200 the top becomes 51200 / 1024 + 10 = 60.
		final List<Integer> ln = new ArrayList<Integer>();
		for (int i = 0; i < totalUsage.length; i++)
			ln.add(totalUsage[i]);
		// The top edge sits 10 units above the largest day, in the same divide-by-1024 units as
		// the plotted points.
		v.top = (Collections.max(ln) / 1024) + 10;
		// The x range matches the first and last point x values from drawChart.
		v.left = 1;
		v.right = daysInMonth;
		chartView.setMaximumViewport(v);
		chartView.setCurrentViewport(v);
	}
	/**
	 * Set in onCreateView before drawChart; computeDailyUsage sizes its result with it, and
	 * drawChart and updateViewport use it as the last x value.
	 */
	private int daysInMonth;
	// Turns the stored running totals into per-day values, clamped at zero
	private int[] computeDailyUsage(Boolean isTotal) {
		// true reads the store's total list and false its base list; a null Boolean would throw
		// NullPointerException on unboxing.
		final ArrayList<String> usageToday;
		if (isTotal) usageToday = usageStore.getTotalUsage();
		else usageToday = usageStore.getBaseUsage();
		// This local array shadows the field of the same name; drawChart assigns the returned
		// array to the field.
		final int[] totalUsage = new int[daysInMonth];
		// For each day i, the code subtracts the sum of the already clamped values for days 0 to
		// i-1 from stored entry i. Stored 100, 250, 400 gives 100, 150, 150. Stored 100, 50, 300
		// gives 100, 0 (clamped from -50) and 200, because the clamped 0, not -50, enters the
		// later sum. The cases run from 0 to 30, which covers a 31-day month.
		for (int i = 0; i <= (daysInMonth - 1); i++) {
			switch (i) {
				case 0:{
					// The store list needs at least daysInMonth entries, each a decimal integer
					// string. Otherwise get throws IndexOutOfBoundsException or Integer.valueOf
					// throws NumberFormatException.
					totalUsage[0] = Integer.valueOf(usageToday.get(0));
					if (totalUsage[0] < 0) totalUsage[0] = 0;
					break;
				}
				case 1:{
					// Every later case repeats this rule with one more term in the sum of earlier
					// days.
					totalUsage[1] = Integer.valueOf(usageToday.get(1)) - totalUsage[0];
					if (totalUsage[1] < 0) totalUsage[1] = 0;
					break;
				}
				case 2:{
					totalUsage[2] = Integer.valueOf(usageToday.get(2)) - (totalUsage[0] + totalUsage[1]);
					if (totalUsage[2] < 0) totalUsage[2] = 0;
					break;
				}
				case 3:{
					totalUsage[3] = Integer.valueOf(usageToday.get(3)) - (totalUsage[0] + totalUsage[1] + totalUsage[2]);
					if (totalUsage[3] < 0) totalUsage[3] = 0;
					break;
				}
				case 4:{
					totalUsage[4] = Integer.valueOf(usageToday.get(4)) - (totalUsage[0] + totalUsage[1] + totalUsage[2] + totalUsage[3]);
					if (totalUsage[4] < 0) totalUsage[4] = 0;
					break;
				}
				case 5:{
					totalUsage[5] = Integer.valueOf(usageToday.get(5)) - (totalUsage[0] + totalUsage[1] + totalUsage[2] + totalUsage[3] + totalUsage[4]);
					if (totalUsage[5] < 0) totalUsage[5] = 0;
					break;
				}
				case 6:{
					totalUsage[6] = Integer.valueOf(usageToday.get(6)) - (totalUsage[0] + totalUsage[1] + totalUsage[2] + totalUsage[3] + totalUsage[4] + totalUsage[5]);
					if (totalUsage[6] < 0) totalUsage[6] = 0;
					break;
				}
				case 7:{
					totalUsage[7] = Integer.valueOf(usageToday.get(7)) - (totalUsage[0] + totalUsage[1] + totalUsage[2] + totalUsage[3] + totalUsage[4] + totalUsage[5] + totalUsage[6]);
					if (totalUsage[7] < 0) totalUsage[7] = 0;
					break;
				}
				case 8:{
					totalUsage[8] = Integer.valueOf(usageToday.get(8)) - (totalUsage[0] + totalUsage[1] + totalUsage[2] + totalUsage[3] + totalUsage[4] + totalUsage[5] + totalUsage[6] + totalUsage[7]);
					if (totalUsage[8] < 0) totalUsage[8] = 0;
					break;
				}
				case 9:{
					totalUsage[9] = Integer.valueOf(usageToday.get(9)) - (totalUsage[0] + totalUsage[1] + totalUsage[2] + totalUsage[3] + totalUsage[4] + totalUsage[5] + totalUsage[6] + totalUsage[7] + totalUsage[8]);
					if (totalUsage[9] < 0) totalUsage[9] = 0;
					break;
				}
				case 10:{
					totalUsage[10] = Integer.valueOf(usageToday.get(10)) - (totalUsage[0] + totalUsage[1] + totalUsage[2] + totalUsage[3] + totalUsage[4] + totalUsage[5] + totalUsage[6] + totalUsage[7] + totalUsage[8] + totalUsage[9]);
					if (totalUsage[10] < 0) totalUsage[10] = 0;
					break;
				}
				case 11:{
					totalUsage[11] = Integer.valueOf(usageToday.get(11)) - (totalUsage[0] + totalUsage[1] + totalUsage[2] + totalUsage[3] + totalUsage[4] + totalUsage[5] + totalUsage[6] + totalUsage[7] + totalUsage[8] + totalUsage[9] + totalUsage[10]);
					if (totalUsage[11] < 0) totalUsage[11] = 0;
					break;
				}
				case 12:{
					totalUsage[12] = Integer.valueOf(usageToday.get(12)) - (totalUsage[0] + totalUsage[1] + totalUsage[2] + totalUsage[3] + totalUsage[4] + totalUsage[5] + totalUsage[6] + totalUsage[7] + totalUsage[8] + totalUsage[9] + totalUsage[10] + totalUsage[11]);
					if (totalUsage[12] < 0) totalUsage[12] = 0;
					break;
				}
				case 13:{
					totalUsage[13] = Integer.valueOf(usageToday.get(13)) - (totalUsage[0] + totalUsage[1] + totalUsage[2] + totalUsage[3] + totalUsage[4] + totalUsage[5] + totalUsage[6] + totalUsage[7] + totalUsage[8] + totalUsage[9] + totalUsage[10] + totalUsage[11] + totalUsage[12]);
					if (totalUsage[13] < 0) totalUsage[13] = 0;
					break;
				}
				case 14:{
					totalUsage[14] = Integer.valueOf(usageToday.get(14)) - (totalUsage[0] + totalUsage[1] + totalUsage[2] + totalUsage[3] + totalUsage[4] + totalUsage[5] + totalUsage[6] + totalUsage[7] + totalUsage[8] + totalUsage[9] + totalUsage[10] + totalUsage[11] + totalUsage[12] + totalUsage[13]);
					if (totalUsage[14] < 0) totalUsage[14] = 0;
					break;
				}
				case 15:{
					totalUsage[15] = Integer.valueOf(usageToday.get(15)) - (totalUsage[0] + totalUsage[1] + totalUsage[2] + totalUsage[3] + totalUsage[4] + totalUsage[5] + totalUsage[6] + totalUsage[7] + totalUsage[8] + totalUsage[9] + totalUsage[10] + totalUsage[11] + totalUsage[12] + totalUsage[13] + totalUsage[14]);
					if (totalUsage[15] < 0) totalUsage[15] = 0;
					break;
				}
				case 16:{
					totalUsage[16] = Integer.valueOf(usageToday.get(16)) - (totalUsage[0] + totalUsage[1] + totalUsage[2] + totalUsage[3] + totalUsage[4] + totalUsage[5] + totalUsage[6] + totalUsage[7] + totalUsage[8] + totalUsage[9] + totalUsage[10] + totalUsage[11] + totalUsage[12] + totalUsage[13] + totalUsage[14] + totalUsage[15]);
					if (totalUsage[16] < 0) totalUsage[16] = 0;
					break;
				}
				case 17:{
					totalUsage[17] = Integer.valueOf(usageToday.get(17)) - (totalUsage[0] + totalUsage[1] + totalUsage[2] + totalUsage[3] + totalUsage[4] + totalUsage[5] + totalUsage[6] + totalUsage[7] + totalUsage[8] + totalUsage[9] + totalUsage[10] + totalUsage[11] + totalUsage[12] + totalUsage[13] + totalUsage[14] + totalUsage[15] + totalUsage[16]);
					if (totalUsage[17] < 0) totalUsage[17] = 0;
					break;
				}
				case 18:{
					totalUsage[18] = Integer.valueOf(usageToday.get(18)) - (totalUsage[0] + totalUsage[1] + totalUsage[2] + totalUsage[3] + totalUsage[4] + totalUsage[5] + totalUsage[6] + totalUsage[7] + totalUsage[8] + totalUsage[9] + totalUsage[10] + totalUsage[11] + totalUsage[12] + totalUsage[13] + totalUsage[14] + totalUsage[15] + totalUsage[16] + totalUsage[17]);
					if (totalUsage[18] < 0) totalUsage[18] = 0;
					break;
				}
				case 19:{
					totalUsage[19] = Integer.valueOf(usageToday.get(19)) - (totalUsage[0] + totalUsage[1] + totalUsage[2] + totalUsage[3] + totalUsage[4] + totalUsage[5] + totalUsage[6] + totalUsage[7] + totalUsage[8] + totalUsage[9] + totalUsage[10] + totalUsage[11] + totalUsage[12] + totalUsage[13] + totalUsage[14] + totalUsage[15] + totalUsage[16] + totalUsage[17] + totalUsage[18]);
					if (totalUsage[19] < 0) totalUsage[19] = 0;
					break;
				}
				case 20:{
					totalUsage[20] = Integer.valueOf(usageToday.get(20)) - (totalUsage[0] + totalUsage[1] + totalUsage[2] + totalUsage[3] + totalUsage[4] + totalUsage[5] + totalUsage[6] + totalUsage[7] + totalUsage[8] + totalUsage[9] + totalUsage[10] + totalUsage[11] + totalUsage[12] + totalUsage[13] + totalUsage[14] + totalUsage[15] + totalUsage[16] + totalUsage[17] + totalUsage[18] + totalUsage[19]);
					if (totalUsage[20] < 0) totalUsage[20] = 0;
					break;
				}
				case 21:{
					totalUsage[21] = Integer.valueOf(usageToday.get(21)) - (totalUsage[0] + totalUsage[1] + totalUsage[2] + totalUsage[3] + totalUsage[4] + totalUsage[5] + totalUsage[6] + totalUsage[7] + totalUsage[8] + totalUsage[9] + totalUsage[10] + totalUsage[11] + totalUsage[12] + totalUsage[13] + totalUsage[14] + totalUsage[15] + totalUsage[16] + totalUsage[17] + totalUsage[18] + totalUsage[19] + totalUsage[20]);
					if (totalUsage[21] < 0) totalUsage[21] = 0;
					break;
				}
				case 22:{
					totalUsage[22] = Integer.valueOf(usageToday.get(22)) - (totalUsage[0] + totalUsage[1] + totalUsage[2] + totalUsage[3] + totalUsage[4] + totalUsage[5] + totalUsage[6] + totalUsage[7] + totalUsage[8] + totalUsage[9] + totalUsage[10] + totalUsage[11] + totalUsage[12] + totalUsage[13] + totalUsage[14] + totalUsage[15] + totalUsage[16] + totalUsage[17] + totalUsage[18] + totalUsage[19] + totalUsage[20] + totalUsage[21]);
					if (totalUsage[22] < 0) totalUsage[22] = 0;
					break;
				}
				case 23:{
					totalUsage[23] = Integer.valueOf(usageToday.get(23)) - (totalUsage[0] + totalUsage[1] + totalUsage[2] + totalUsage[3] + totalUsage[4] + totalUsage[5] + totalUsage[6] + totalUsage[7] + totalUsage[8] + totalUsage[9] + totalUsage[10] + totalUsage[11] + totalUsage[12] + totalUsage[13] + totalUsage[14] + totalUsage[15] + totalUsage[16] + totalUsage[17] + totalUsage[18] + totalUsage[19] + totalUsage[20] + totalUsage[21] + totalUsage[22]);
					if (totalUsage[23] < 0) totalUsage[23] = 0;
					break;
				}
				case 24:{
					totalUsage[24] = Integer.valueOf(usageToday.get(24)) - (totalUsage[0] + totalUsage[1] + totalUsage[2] + totalUsage[3] + totalUsage[4] + totalUsage[5] + totalUsage[6] + totalUsage[7] + totalUsage[8] + totalUsage[9] + totalUsage[10] + totalUsage[11] + totalUsage[12] + totalUsage[13] + totalUsage[14] + totalUsage[15] + totalUsage[16] + totalUsage[17] + totalUsage[18] + totalUsage[19] + totalUsage[20] + totalUsage[21] + totalUsage[22] + totalUsage[23]);
					if (totalUsage[24] < 0) totalUsage[24] = 0;
					break;
				}
				case 25:{
					totalUsage[25] = Integer.valueOf(usageToday.get(25)) - (totalUsage[0] + totalUsage[1] + totalUsage[2] + totalUsage[3] + totalUsage[4] + totalUsage[5] + totalUsage[6] + totalUsage[7] + totalUsage[8] + totalUsage[9] + totalUsage[10] + totalUsage[11] + totalUsage[12] + totalUsage[13] + totalUsage[14] + totalUsage[15] + totalUsage[16] + totalUsage[17] + totalUsage[18] + totalUsage[19] + totalUsage[20] + totalUsage[21] + totalUsage[22] + totalUsage[23] + totalUsage[24]);
					if (totalUsage[25] < 0) totalUsage[25] = 0;
					break;
				}
				case 26:{
					totalUsage[26] = Integer.valueOf(usageToday.get(26)) - (totalUsage[0] + totalUsage[1] + totalUsage[2] + totalUsage[3] + totalUsage[4] + totalUsage[5] + totalUsage[6] + totalUsage[7] + totalUsage[8] + totalUsage[9] + totalUsage[10] + totalUsage[11] + totalUsage[12] + totalUsage[13] + totalUsage[14] + totalUsage[15] + totalUsage[16] + totalUsage[17] + totalUsage[18] + totalUsage[19] + totalUsage[20] + totalUsage[21] + totalUsage[22] + totalUsage[23] + totalUsage[24] + totalUsage[25]);
					if (totalUsage[26] < 0) totalUsage[26] = 0;
					break;
				}
				case 27:{
					totalUsage[27] = Integer.valueOf(usageToday.get(27)) - (totalUsage[0] + totalUsage[1] + totalUsage[2] + totalUsage[3] + totalUsage[4] + totalUsage[5] + totalUsage[6] + totalUsage[7] + totalUsage[8] + totalUsage[9] + totalUsage[10] + totalUsage[11] + totalUsage[12] + totalUsage[13] + totalUsage[14] + totalUsage[15] + totalUsage[16] + totalUsage[17] + totalUsage[18] + totalUsage[19] + totalUsage[20] + totalUsage[21] + totalUsage[22] + totalUsage[23] + totalUsage[24] + totalUsage[25] + totalUsage[26]);
					if (totalUsage[27] < 0) totalUsage[27] = 0;
					break;
				}
				case 28:{
					totalUsage[28] = Integer.valueOf(usageToday.get(28)) - (totalUsage[0] + totalUsage[1] + totalUsage[2] + totalUsage[3] + totalUsage[4] + totalUsage[5] + totalUsage[6] + totalUsage[7] + totalUsage[8] + totalUsage[9] + totalUsage[10] + totalUsage[11] + totalUsage[12] + totalUsage[13] + totalUsage[14] + totalUsage[15] + totalUsage[16] + totalUsage[17] + totalUsage[18] + totalUsage[19] + totalUsage[20] + totalUsage[21] + totalUsage[22] + totalUsage[23] + totalUsage[24] + totalUsage[25] + totalUsage[26] + totalUsage[27]);
					if (totalUsage[28] < 0) totalUsage[28] = 0;
					break;
				}
				case 29:{
					totalUsage[29] = Integer.valueOf(usageToday.get(29)) - (totalUsage[0] + totalUsage[1] + totalUsage[2] + totalUsage[3] + totalUsage[4] + totalUsage[5] + totalUsage[6] + totalUsage[7] + totalUsage[8] + totalUsage[9] + totalUsage[10] + totalUsage[11] + totalUsage[12] + totalUsage[13] + totalUsage[14] + totalUsage[15] + totalUsage[16] + totalUsage[17] + totalUsage[18] + totalUsage[19] + totalUsage[20] + totalUsage[21] + totalUsage[22] + totalUsage[23] + totalUsage[24] + totalUsage[25] + totalUsage[26] + totalUsage[27] + totalUsage[28]);
					if (totalUsage[29] < 0) totalUsage[29] = 0;
					break;
				}
				case 30:{
					// Last case, day 31, reached only in 31-day months; shorter months stop the
					// loop before it.
					totalUsage[30] = Integer.valueOf(usageToday.get(30)) - (totalUsage[0] + totalUsage[1] + totalUsage[2] + totalUsage[3] + totalUsage[4] + totalUsage[5] + totalUsage[6] + totalUsage[7] + totalUsage[8] + totalUsage[9] + totalUsage[10] + totalUsage[11] + totalUsage[12] + totalUsage[13] + totalUsage[14] + totalUsage[15] + totalUsage[16] + totalUsage[17] + totalUsage[18] + totalUsage[19] + totalUsage[20] + totalUsage[21] + totalUsage[22] + totalUsage[23] + totalUsage[24] + totalUsage[25] + totalUsage[26] + totalUsage[27] + totalUsage[28] + totalUsage[29]);
					if (totalUsage[30] < 0) totalUsage[30] = 0;
					break;
				}
			}
		}
		// Every entry is zero or more after the clamps, in day order starting from day 1.
		return totalUsage;
	}
}
