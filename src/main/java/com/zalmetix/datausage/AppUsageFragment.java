package com.zalmetix.datausage;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.TrafficStats;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lists the installed apps that have used the network, the largest traffic first. Apps sharing a
 * uid share one row, since the traffic is counted per uid.
 */
public class AppUsageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        List<long[]> entries = new ArrayList<>();
        Set<Integer> uids = new HashSet<>();
        for (ApplicationInfo app : context.getPackageManager().getInstalledApplications(0)) {
            long traffic = TrafficStats.getUidRxBytes(app.uid) + TrafficStats.getUidTxBytes(app.uid);
            // {uid, rx + tx in KB}, as AppTrafficAdapter reads it.
            if (traffic > 0 && uids.add(app.uid))
                entries.add(new long[]{app.uid, traffic / 1024});
        }
        ListView listView = new ListView(context);
        listView.setAdapter(new AppTrafficAdapter(context, entries));
        return listView;
    }
}
