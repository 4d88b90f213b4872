/*
 * Binds one list row per entry of two parallel int arrays, showing a date label, the received
 * value, the sent value and their difference, each as a scaled string. getView reuses rows through
 * a ViewHolder stored in the row's tag, so the findViewById lookups run only when a row is first
 * inflated. Every value column uses the same bands: up to 1024 it is shown as it is with the kb
 * string, above 1024 and below 1048576 it is divided by 1024 with the mb string, and from 1048576
 * up it is divided by 1048576 with the gb string.
 */
package com.zalmetix.datausage;

import android.content.Context;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmetix.netspeedmeterprime.R;

/**
 * The constructor keeps references to the caller's arrays without copying them, so any later
 * change to them shows when a row is next bound.
 */
class DataUsageAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final int[] rxBytes;
    private final int[] txBytes;
    private final Context context;

    /**
     * Both arrays are indexed by position, so txBytes must be at least as long as rxBytes, whose
     * length gives the row count.
     */
    public DataUsageAdapter(Context context, int[] rxBytes,
                            int[] txBytes) {
        this.rxBytes = rxBytes;
        this.txBytes = txBytes;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        // The row count comes from rxBytes alone, so an empty array gives an empty list and
        // getView is never called.
        return rxBytes.length;

    }

    @Override
    public Object getItem(int position) {
        // The item is just the position, boxed as an Integer, so it carries no data; ids equal
        // positions, which keeps them unique per row.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        // A null convertView means there is no recycled row, so a new one is inflated and its
        // holder is built and stored as the tag; otherwise the tag already holds the holder from
        // that row's first inflation.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_view_item, null);
            holder.dateView = (TextView) convertView
                    .findViewById(R.id.textView1_list);

            holder.txView = (TextView) convertView
                    .findViewById(R.id.textView2_list);
            holder.diffView = (TextView) convertView
                    .findViewById(R.id.textView3_list);

            holder.rxView = (TextView) convertView
                    .findViewById(R.id.textView4_list);
            // The time is read on each bind below, so recycled rows show the current month.
            holder.time = new Time();

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.time.setToNow();
        // The expression is evaluated left to right, so position + 1 is added as ints before the
        // string join: row 4 reads "5 '" followed by the month name.
        holder.dateView.setText(position + 1 + " '" + monthName(holder.time.month));

        String rx;
        // Worked example: 2048 lies above 1024 and below 1048576, so it prints "2.00" plus the mb
        // string; 3145728 prints "3.00" plus gb; 500 prints "500.00" plus kb. String.format uses
        // the default locale, so the decimal mark can be a comma.
        if (rxBytes[position] > 1024 && rxBytes[position] < 1048576) {
            rx = String.format("%.02f",
                    (rxBytes[position] / 1024.0F)) + context.getString(R.string.mb);

        } else {
            // A value of exactly 1024 falls through to the KB branch unscaled.
            if (rxBytes[position] >= 1048576) {
                rx = String.format(
                        "%.02f",
                        (rxBytes[position] / 1048576.0F)) + context.getString(R.string.gb);

            } else {
                rx = String.format("%.02f",
                        (float) (rxBytes[position])) + context.getString(R.string.kb);

            }
        }

        holder.rxView.setText("" + rx);

        String tx;
        if (txBytes[position] > 1024 && txBytes[position] < 1048576) {
            tx = String.format("%.02f",
                    (txBytes[position] / 1024.0F)) + context.getString(R.string.mb);
        } else {
            if (txBytes[position] >= 1048576) {
                tx = String.format(
                        "%.02f",
                        (txBytes[position] / 1048576.0F)) + context.getString(R.string.gb);

            } else {
                tx = String.format("%.02f",
                        (float) (txBytes[position])) + context.getString(R.string.kb);

            }
        }

        holder.txView.setText("" + tx);

        String diff;
        // The difference is received minus sent for the same day and is formatted with the same
        // thresholds as the other columns, applied to its size, so a negative one is scaled too.
        int diffByte = rxBytes[position] - txBytes[position];

        // Example: rx 1000 and tx 3048 give -2048, whose size of 2048 falls in the middle band, so
        // it prints "-2.00" plus the mb string.
        if (Math.abs(diffByte) > 1024 && Math.abs(diffByte) < 1048576) {
            diff = String.format("%.02f",
                    (diffByte / 1024.0F)) + context.getString(R.string.mb);
        } else {
            if (Math.abs(diffByte) >= 1048576) {
                diff = String.format(
                        "%.02f",
                        (diffByte / 1048576.0F)) + context.getString(R.string.gb);
            } else {
                diff = String.format("%.02f",
                        (float) (diffByte)) + context.getString(R.string.kb);
            }
        }
        holder.diffView.setText("" + diff);

        return convertView;
    }

    /**
     * Holds the four text views and the Time that is found or created once per inflated row and
     * reused on every later bind of that row.
     */
    static class ViewHolder {
        TextView dateView;
        TextView txView;
        TextView rxView;
        TextView diffView;
        Time time;
    }

    /**
     * Maps Time's zero-based month, where 0 is January and 11 is December, to its string resource;
     * any value outside 0 to 11 returns an empty string.
     */
    private String monthName(int monthInt) {
        String MonthName = "";
        switch (monthInt) {
            case 0:
                MonthName = context.getString(R.string.jan);
                break;
            case 1:
                MonthName = context.getString(R.string.feb);
                break;
            case 2:
                MonthName = context.getString(R.string.march);
                break;
            case 3:
                MonthName = context.getString(R.string.apr);
                break;
            case 4:
                MonthName = context.getString(R.string.may);
                break;
            case 5:
                MonthName = context.getString(R.string.june);
                break;
            case 6:
                MonthName = context.getString(R.string.july);
                break;
            case 7:
                MonthName = context.getString(R.string.aug);
                break;
            case 8:
                MonthName = context.getString(R.string.sep);
                break;
            case 9:
                MonthName = context.getString(R.string.oct);
                break;
            case 10:
                MonthName = context.getString(R.string.nov);
                break;
            case 11:
                MonthName = context.getString(R.string.dec);
                break;


        }

        return MonthName;
    }
}
