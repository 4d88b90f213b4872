/*
 * Shows one list row per uid with the app's label and its traffic total, largest total first. The
 * constructor sorts the caller's list in place, and getView later reads rows from that same list
 * by position. getView reuses row views through a ViewHolder kept in each view's tag. It then
 * resolves the uid to a package name and a label through the PackageManager, and formats the KB
 * total with a unit string.
 */
package com.zalmetix.datausage;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmetix.netspeedmeterprime.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists per-uid traffic entries. Each long[] holds {uid, total KB} at indexes 0 and 1.
 */
class AppTrafficAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final List<long[]> entries;
	private final PackageManager packageManager;
	private final Context context;

	public AppTrafficAdapter(Context context, List<long[]> entries) {
		this.entries = entries;
		this.inflater = LayoutInflater.from(context);
		this.packageManager = context.getPackageManager();
		this.context = context;

		// An ascending sort on entry[1] followed by a reverse gives descending traffic: totals 5,
		// 900, 40 end up as 900, 40, 5. Collections.sort is stable, so after the reverse, entries
		// with equal totals appear in the opposite of their input order.
		Collections.sort(entries, new Comparator<long[]>() {
			@Override
			public int compare(long[] lhs, long[] rhs) {
				return compareByTraffic(lhs, rhs);
			}

			int compareByTraffic(long[] lhs, long[] rhs) {
				if (lhs[1] <= rhs[1])
					return lhs[1] == rhs[1] ? 0 : -1;
				else
					return 1;
			}
		});
		Collections.reverse(entries);
	}

	@Override
	public int getCount() {
		return entries.size();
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
		ViewHolder viewHolder;

		// A null convertView means there is no recycled row, so a new one is inflated and its
		// TextViews are looked up once. Recycled rows skip findViewById by reading the holder back
		// from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = inflater.inflate(R.layout.applist_item, null);
			viewHolder.nameView = (TextView) convertView
					.findViewById(R.id.textView1_applist);
			viewHolder.trafficView = (TextView) convertView
					.findViewById(R.id.textView2_applist);
			viewHolder.lastUpdated = new Time();
			viewHolder.lastUpdated.setToNow();

			// attach the view holder to the view
			convertView.setTag(viewHolder);
		} else {
			// get the view holder back out of the view
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The uid is stored as a long and narrowed to int for this lookup.
		String appPackageName = packageManager.getNameForUid((int) entries.get(position)[0]);

		String appName = "(unknown)";
		ApplicationInfo appInfo = null;
		// Any exception from the lookup leaves appInfo null, so the row shows "(unknown)" instead
		// of failing.
		try {
			appInfo = packageManager.getApplicationInfo(appPackageName, 0);
		} catch (Exception ignore) {
		}
		if (appInfo != null) {
			appName = packageManager.getApplicationLabel(appInfo).toString();
		}
		// set label
		viewHolder.nameView.setText(appName);
		// count
		long totalRxTx = entries.get(position)[1];
		String rxText = "";
		// entry[1] is scaled and labelled with R.string.kb, mb and gb. Example: 2048 gives "2.00"
		// plus mb, and 3145728 gives "3.00" plus gb. A value of exactly 1024 stays in kb.
		if (totalRxTx > 1024L && totalRxTx < 1048576L) {
			rxText = String.format("%.02f",
					(float) totalRxTx / 1024.0f)+context.getString(R.string.mb);
		} else if (totalRxTx >= 1048576L) {
			// Dividing by 1048576 turns KB into GB, so 1572864 gives "1.50". String.format uses
			// the default locale, so the decimal separator may be a comma.
			rxText = String.format("%.02f",
					(float) totalRxTx / 1048576.0f)+context.getString(R.string.gb);
		} else {
			// Totals up to 1024, including zero, are shown unscaled with two decimals: 512 gives
			// "512.00" plus kb.
			rxText = String.format(
							"%.02f",
							(float) totalRxTx)+context.getString(R.string.kb);
		}
		viewHolder.trafficView.setText(rxText);

		return convertView;
	}

	static class ViewHolder {
		TextView nameView;
		TextView trafficView;
		Time lastUpdated;
	}
}
