/*
 * Runs a three-stage network speed test (ping, download, upload) and keeps a history of results.
 * Pressing start runs PingTask; the end of its arc animation starts DownloadTask, whose end
 * animation starts UploadTask, whose end animation saves a history row and re-enables the start
 * button, so each stage begins only after the one before it finishes. While the downloading or
 * uploading flag is set, the public static updateSpeed collects readings into the static sample
 * lists, which each stage averages when it finishes. The views, sample lists, flags and store are
 * static, so every instance shares them and they point at the views of the most recently created
 * instance. HistoryAdapter reads the saved rows back into a dialog list.
 */
package com.zalmetix.datausage;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmetix.Services.AppConfig;
import com.zalmetix.util.UsageStore;
import com.zalmetix.netspeedmeterprime.R;
import com.zalmetix.netspeedmeterprime.ThemeResolver;
import com.zalmetix.views.ArcProgress;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;

public class SpeedTestFragment extends Fragment implements View.OnClickListener {
    private static TextView downloadSpeedText, pingText, uploadSpeedText, downloadUnitText, uploadUnitText, textConnecting, progressText;
    /**
     * Readings gathered by updateSpeed during a stage. Each start press replaces them with new
     * empty lists, and they are averaged when that stage's animation ends.
     */
    private static ArrayList<Float> downloadSamples;
    private static ArrayList<Float> uploadSamples;
    private static UsageStore historyStore;
    /**
     * Set by a task's onPreExecute and cleared at the end of its closing animation. Only while a
     * flag is true does updateSpeed record readings for that stage.
     */
    private static boolean downloading = false;
    private static boolean uploading = false;
    private Button startButton;
    private Context context;
    /**
     * False until the first check that finds a network. That first check only shows the connecting
     * message, and the next check reveals the test layout.
     */
    private boolean connecting = false;
    private Handler handler;
    /**
     * Reposts itself only after its first connected check. When no network is found, it shows the
     * red message and stops rescheduling.
     */
    private Runnable connectionCheckRunnable;
    private View rootView;
    private ArcProgress arcProgress;
    private SharedPreferences sharedPreferences;
    private LinearLayout mLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.speedtest, container, false);
        context = rootView.getContext();
        init();
        connectionCheckRunnable = new Runnable() {
            @Override
            public void run() {
                // Example: connected at both checks shows the connecting text at 2 s and the main
                // layout at 5 s (2000 + 3000 ms).
                if (isNetworkConnected(context)) {
                    if (connecting) {
                        mLayout.setVisibility(View.VISIBLE);
                        textConnecting.setVisibility(View.GONE);
                        textConnecting.setText("");
                        arcProgress.setProgress(0);
                        progressText.setText(context.getString(R.string.ready_to_test));
                    } else {
                        textConnecting.setText(context.getString(R.string.connection_to_server));
                        connecting = true;
                        handler.postDelayed(connectionCheckRunnable, 3000);
                    }
                } else {
                    textConnecting.setText(context.getString(R.string.No_internet));
                    textConnecting.setTextColor(getResources().getColor(R.color.nliveo_red_colorPrimary));
                }

            }
        };
        // The first check runs 2 seconds after the view is created, on the Handler made in init,
        // which belongs to the creating thread.
        handler.postDelayed(connectionCheckRunnable, 2000);
        return rootView;
    }


    private void init() {
        textConnecting = (TextView) rootView.findViewById(R.id.text_connecting);
        Animation blink = AnimationUtils.loadAnimation(getActivity(), R.anim.connecting_text_blink);
        textConnecting.startAnimation(blink);
        mLayout = (LinearLayout) rootView.findViewById(R.id.Speedtest_mainL);
        handler = new Handler();
        arcProgress = (ArcProgress) rootView.findViewById(R.id.arc_progress);
        // The filled part of the arc uses the theme's primary color, and the unfilled part is a
        // fixed light grey.
        arcProgress.setFinishedStrokeColor(getResources().getColor(ThemeResolver.getPrimaryColor(context)));
        arcProgress.setUnfinishedStrokeColor(0xFFcccccc);
        progressText = (TextView) rootView.findViewById(R.id.progresstext);
        Animation progressTextBlink = AnimationUtils.loadAnimation(getActivity(), R.anim.connecting_text_blink);
        progressText.startAnimation(progressTextBlink);
        downloadSpeedText = (TextView) rootView.findViewById(R.id.text_download_speed);
        uploadSpeedText = (TextView) rootView.findViewById(R.id.text_upload_speed);
        pingText = (TextView) rootView.findViewById(R.id.text_ping);
        startButton = (Button) rootView.findViewById(R.id.Btn_Starttest);
        Button btn_history = (Button) rootView.findViewById(R.id.Btn_History);
        startButton.setOnClickListener(this);
        btn_history.setOnClickListener(this);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Static, so the upload stage of any instance writes history through the store made by the
        // most recent init.
        historyStore = new UsageStore(context);
        uploadUnitText = (TextView) rootView.findViewById(R.id.UploadKBPS);
        downloadUnitText = (TextView) rootView.findViewById(R.id.DownloadKBPS);
        AppConfig.load(context);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Btn_Starttest:
                pingText.setText("0");
                downloadSpeedText.setText("0");
                uploadSpeedText.setText("0");
                // Only the tasks started after this point set the flags that let updateSpeed add
                // samples, so the lists exist before any sample arrives. Fresh lists make each
                // average cover only this run.
                downloadSamples = new ArrayList<>();
                uploadSamples = new ArrayList<>();
                new PingTask().execute();
                break;

            case R.id.Btn_History:
                showHistoryDialog();
                break;
        }
    }

    /**
     * Records at most one reading per call, and download takes priority. Example: with downloading
     * set, updateSpeed(50, 300) records 300 and ignores the 50. A reading of zero or less is
     * dropped, so it never pulls the average down. The text shows the converted value, for example
     * 1200 becomes "1.2" with the larger unit.
     */
    public static void updateSpeed(float uUploadSpeed, float uDownloadSpeed) {  //Update speedTest values while testing
        if (downloading && uDownloadSpeed > 0) {
            downloadSamples.add(uDownloadSpeed);
            downloadSpeedText.setText(inUnit(uDownloadSpeed, downloadUnitText) + "");
        } else if (uploading && uUploadSpeed > 0) {
            uploadSamples.add(uUploadSpeed);
            uploadSpeedText.setText(inUnit(uUploadSpeed, uploadUnitText) + "");
        }
    }

    /**
     * Shows the unit of a speed and returns the speed in it: above 999 it is divided by 1000 and
     * takes the larger unit.
     */
    private static float inUnit(float speed, TextView unitText) {
        // Worked example: 999 stays 999 in the small unit, and 1500 becomes 1.5 in the large unit.
        // AppConfig.useKbps picks between the bit-based and byte-based labels.
        if (speed <= 999f) {
            unitText.setText(AppConfig.useKbps ? "Kbps" : "KB/S");
            return speed;
        }
        unitText.setText(AppConfig.useKbps ? "Mbps" : "MB/S");
        return speed / 1000;
    }

    private void showHistoryDialog() {
        // Each press builds a new dialog and adapter, so the list reflects what the store holds at
        // that moment.
        Dialog dialog = new Dialog(context, R.style.Theme_AppCompat_Light_DialogWhenLarge);
        dialog.requestWindowFeature(1);
        dialog.setContentView(R.layout.speedtest_history_dialog);
        ListView list = (ListView) dialog.findViewById(R.id.history_list);
        HistoryAdapter adapter = new HistoryAdapter(context);
        list.setAdapter(adapter);
        dialog.show();
    }

    /**
     * Returns true when any network reported as WIFI or MOBILE is connected. Networks of other
     * type names never count, even when connected.
     */
    private boolean isNetworkConnected(Context uContext) {
        ConnectivityManager cm = (ConnectivityManager) uContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] infos = cm.getAllNetworkInfo();
        boolean wifi = false;
        boolean mobile = false;
        for (NetworkInfo ni : infos) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected()) {
                    wifi = true;
                }
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected()) {
                    mobile = true;
                }
        }

        // Example: Wi-Fi disconnected and mobile connected gives true. Only both being false gives
        // false.
        if (wifi != true && mobile != true) {
            return false;
        } else {
            return true;
        }
    }

    //Adapter listing the saved speed test results
    class HistoryAdapter extends BaseAdapter {
        /**
         * The five lists are read once when the adapter is built and treated as parallel columns,
         * where the same index is one saved test.
         */
        private final LayoutInflater inflater;
        private final ArrayList<String> connectionTypes;
        private final ArrayList<String> times;
        private final ArrayList<String> downloads;
        private final ArrayList<String> uploads;
        private final ArrayList<String> pings;
        private final UsageStore historyStore;

        /**
         * Uses its own UsageStore instance instead of the static field and takes a snapshot. Tests
         * saved while the dialog is open do not appear until it is reopened.
         */
        public HistoryAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            historyStore = new UsageStore(context);
            connectionTypes = historyStore.getConnectionTypes();
            times = historyStore.getTimes();
            downloads = historyStore.getDownloads();
            uploads = historyStore.getUploads();
            pings = historyStore.getPings();
        }


        @Override
        public int getCount() {
            // The row count comes from connectionTypes alone. The other four lists must be at
            // least as long, or getView throws for the last rows.
            return connectionTypes.size();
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
            final Holder holder;
            // Inflates a row only when the list has no recycled view. A recycled row carries its
            // Holder in the tag, so the lookups run once per row view.
            if (convertView == null) {
                holder = new Holder();
                convertView = inflater.inflate(R.layout.speedtest_history_item, null);
                holder.typeText = (TextView) convertView.findViewById(R.id.textView1_type);
                holder.timeText = (TextView) convertView.findViewById(R.id.textView2_time);
                holder.downloadText = (TextView) convertView.findViewById(R.id.textView3_download);
                holder.uploadText = (TextView) convertView.findViewById(R.id.textView4_upload);
                holder.pingText = (TextView) convertView.findViewById(R.id.textView4_ping);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.typeText.setText("Connection: " + connectionTypes.get(position));
            holder.timeText.setText("Time: " + times.get(position));
            holder.downloadText.setText("Download: " + downloads.get(position));
            holder.uploadText.setText("Upload: " + uploads.get(position));
            // Stored pings are plain numbers, so the unit is added only here for display.
            holder.pingText.setText("Ping: " + pings.get(position) + " MS");
            return convertView;
        }

        class Holder {
            TextView typeText;
            TextView timeText;
            TextView downloadText;
            TextView uploadText;
            TextView pingText;
        }

    }

    /**
     * Downloads a URL into down.temp in the app's external downloads directory, driving the arc
     * with percent progress. The same file is what UploadTask later sends back.
     */
    class DownloadTask extends AsyncTask<String, String, String> {
        private File tempFile;

        @Override
        protected String doInBackground(String... f_url) {
            try {
                // Waits half a second before connecting. An interrupt during the wait is ignored
                // and the download proceeds.
                Thread.sleep(500);
            } catch (Exception ignored) {

            }
            try {
                URL url = new URL(f_url[0]);
                // This first connection only supplies the content length. url.openStream opens a
                // separate connection for the body, so the server is requested twice.
                URLConnection connection = url.openConnection();
                connection.connect();
                // The value is -1 when the server gives no length. In that case the guarded
                // publish below never fires and the arc stays at 0.
                int lenghtOfFile = connection.getContentLength();
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                // Overwrites any previous down.temp, so the upload always uses the latest
                // download.
                OutputStream output = new FileOutputStream(tempFile);

                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // Percent of the body received so far. For example, 512 of 2048 bytes gives
                    // 512*100/2048 = 25. total is a long, so total*100 stays within range for
                    // large files before the division. With no length given, there is none.
                    if (lenghtOfFile > 0)
                        publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                // A failure is only logged. onPostExecute still runs, so the upload stage starts
                // with whatever down.temp exists.
                Log.e("Error: ", e.toString());
            }

            return null;
        }


        @Override
        protected void onProgressUpdate(String... progress) {
            // Receives the percent string published from the background loop and runs on the UI
            // thread.
            arcProgress.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String file_url) {
            // Empties the arc over 400 ms. Averaging and the next stage wait for the end of this
            // animation.
            final ObjectAnimator animation = ObjectAnimator.ofInt(arcProgress, "progress", 0);
            animation.setDuration(400);
            animation.setInterpolator(new AccelerateInterpolator());
            animation.start();
            animation.addListener(new ObjectAnimator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Cleared only after the animation, so readings that arrive during those 400
                    // ms are still added to the average.
                    SpeedTestFragment.downloading = false;
                    float averageSpeed = 0;
                    for (int i = 0; i < downloadSamples.size(); i++) {
                        averageSpeed += downloadSamples.get(i);
                    }
                    if (downloadSamples.size() > 0)
                        averageSpeed = averageSpeed / downloadSamples.size();
                    // Example: samples 200 and 400 average to 300 and show "300.00" with the small
                    // unit. No samples leave 0 and show "0.00".
                    downloadSpeedText.setText(String.format("%.02f", inUnit(averageSpeed, downloadUnitText)));
                    progressText.setText(context.getString(R.string.running_upload_test));
                    // Chains the upload stage, which reads the file this task just wrote.
                    new UploadTask().execute();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            arcProgress.setProgress(0);
            arcProgress.setMax(100);
            // Builds the same path that UploadTask.onPreExecute later opens.
            tempFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "down.temp");
            SpeedTestFragment.downloading = true;
            sharedPreferences.edit().putInt("yb", 500).apply();
        }
    }

    /**
     * Posts down.temp as a multipart form to a fixed server, then animates the arc down, averages
     * the upload samples and saves a history row when the server answered 200.
     */
    class UploadTask extends AsyncTask<Void, Void, String> {
        int fileSize;
        long fileLength;
        private HttpURLConnection connection;
        private DataOutputStream outputStream;
        private File tempFile;
        int bytesAvailable, bufferSize;
        byte[] buffer;
        int bytesRead;
        int progress;
        /**
         * Read on the UI thread in onPostExecute. It stays false for any exception or any non-200
         * response.
         */
        boolean uploadSuccess = false;

        @Override
        protected String doInBackground(Void... voids) {

            String lineEnd = "\r\n";
            String twoHyphens = "--";
            // Embedding the current milliseconds makes the boundary differ between runs. It must
            // not appear inside the file bytes, or the server would split the part early.
            String boundary = "*****" + Long.toString(System.currentTimeMillis()) + "*****";

            try {
                Thread.sleep(800);//wait before starting the upload
            } catch (Exception ignored) {

            }

//                                                                  //------------------ CLIENT REQUEST
            try {
                // Opened before any request is built. If down.temp is missing, the catch below is
                // reached with no request made and uploadSuccess false.
                FileInputStream inputStream = new FileInputStream(tempFile);
                URL url = new URL("http://speedtest.example/upload.php");
                connection = (HttpURLConnection) url.openConnection();
                // Allow Inputs & Outputs
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setUseCaches(false);
                // Enable POST method
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
                outputStream = new DataOutputStream(connection.getOutputStream());
                // Multipart layout: a "--boundary" line, the part headers, an empty line, then the
                // raw file bytes.
                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                outputStream.writeBytes("Content-Disposition: form-data;     name=\"image\";filename=\"" + new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "down.temp").getAbsolutePath() + "\"" + lineEnd);
                outputStream.writeBytes(lineEnd);
                fileSize = inputStream.available();
                bytesAvailable = inputStream.available();
                // Splits the file into about 200 chunks. Example: a 2,000,000-byte file gives
                // 10,000-byte chunks. A file under 200 bytes gives a size of 0, so the first read
                // returns 0 and no bytes are written.
                bufferSize = (int) tempFile.length() / 200;
                buffer = new byte[bufferSize];
                // Read file
                bytesRead = inputStream.read(buffer, 0, bufferSize);
                // Steps progress from 0 to 85, sleeping about 3 ms between steps, and publishes
                // each value.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i <= 85; i++) {
                            try {
                                Thread.sleep(3);
                            } catch (Exception e) {

                            }
                            progress = i;
                            publishProgress();
                        }
                    }

                });
                // Each chunk publishes whatever progress holds at that moment, which is 0 until
                // the stepping loop has run.
                while (bytesRead > 0) {
                    outputStream.write(buffer, 0, bytesRead);
                    publishProgress();
                    bytesRead = inputStream.read(buffer, 0, bufferSize);
                }
                outputStream.writeBytes(lineEnd);
                // Closing delimiter: "--boundary--" ends the multipart body.
                outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
                // Calling run() executes the stepping loop on this background thread, not a new
                // one. It therefore finishes, taking at least about 258 ms, before the response is
                // read.
                thread.run();
                // Reading the response code completes the request and waits for the server. Only
                // 200 fills the arc to 100 and counts as success.
                switch (connection.getResponseCode()) {
                    case 200:
                        progress = 100;
                        publishProgress();
                        uploadSuccess = true;
                        break;

                    default:
                        uploadSuccess = false;
                        com.a.a.b.a(getActivity(), R.string.speed_test_snackbar_text);//show snackbar layout
                        break;

                }
                // Close streams
                inputStream.close();
                outputStream.flush();
                outputStream.close();
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            // Uses the shared progress field, which is set by the background thread before each
            // publishProgress call.
            arcProgress.setProgress(progress);
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String aVoid) {

            // Empties the arc over 400 ms. The end callback finishes the whole test.
            final ObjectAnimator animation = ObjectAnimator.ofInt(arcProgress, "progress", 0);
            animation.setDuration(400);
            animation.setInterpolator(new AccelerateInterpolator());
            animation.start();
            animation.addListener(new ObjectAnimator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Stops updateSpeed from adding upload samples. From here neither flag is set
                    // until the next start press.
                    SpeedTestFragment.uploading = false;
                    float averageSpeed = 0;
                    for (int i = 0; i < uploadSamples.size(); i++) {
                        averageSpeed += uploadSamples.get(i);
                    }

                    if (uploadSamples.size() > 0)
                        averageSpeed = averageSpeed / uploadSamples.size();
                    // Example: samples 1500 and 2500 average to 2000, which inUnit turns into
                    // "2.00" with the large unit label.
                    uploadSpeedText.setText(String.format("%.02f", inUnit(averageSpeed, uploadUnitText)));
                    // The history row stores each displayed value together with its current unit
                    // label, plus the ping text in milliseconds, the network name and a timestamp.
                    // A failed upload saves none.
                    if (uploadSuccess)
                        historyStore.addSpeedTest(getNetworkName(context), getCurrentTimeString(), downloadSpeedText.getText().toString() + " "
                            + downloadUnitText.getText().toString(), uploadSpeedText.getText().toString() + " " + uploadUnitText.getText().toString(), pingText.getText().toString());
                    progressText.setText(context.getString(R.string.testing_done));
                    // Re-enables the start button that PingTask disabled. This happens at the end
                    // of the upload animation, or in PingTask when the ping fails.
                    startButton.setEnabled(true);
                    startButton.setText(context.getString(R.string.test_again));
                    AppConfig.load(context);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }

        /**
         * Runs on the UI thread before doInBackground, so tempFile is set before the background
         * work reads it.
         */
        protected void onPreExecute() {
            arcProgress.setProgress(0);
            arcProgress.setMax(100);
            tempFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "down.temp");
            fileLength = tempFile.length();
            SpeedTestFragment.uploading = true;
        }
    }

    /**
     * Times one HTTPS connection as the ping, then animates the arc up and down before starting
     * the download stage. A failed ping ends the run early.
     */
    public class PingTask extends AsyncTask<Void, Void, Void> {
        /**
         * Stays at the default 0 unless a 200 response arrives. onPostExecute treats zero as
         * failure.
         */
        private int pingTime;
        private ObjectAnimator animation;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                URL url = new URL("https://www.google.com");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // The 10-second limit covers only establishing the connection, not reading the
                // response.
                conn.setConnectTimeout(10000); // timeout 10sec
                // Only connect() is timed. The response code is fetched after the end time is
                // taken, so it does not add to the ping.
                long start = System.currentTimeMillis();
                conn.connect();
                long end = System.currentTimeMillis();
                if (conn.getResponseCode() == 200) {
                    pingTime = (int) (end - start);//get ping in MS
                    if (pingTime == 0) {
                        // Replaces a 0 ms measurement so that a successful but very fast
                        // connection is not mistaken for a failure by the check in onPostExecute.
                        pingTime = 16;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("SpeedTest", e.toString());
            }
            return null;
        }


        @Override
        protected void onPreExecute() {
            // Disabled for the whole run. Only the upload's closing animation or a failed ping
            // enables it again.
            startButton.setEnabled(false);
            startButton.setText(context.getString(R.string.testing_in_progress));
            arcProgress.setProgress(0);
            progressText.setText(context.getString(R.string.running_ping_test));
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // When the ping fails or gets no 200 response, pingTime stays 0 and neither the
            // download nor the upload is started; the start button is given back for a retry.
            if (pingTime <= 0) {
                startButton.setEnabled(true);
                startButton.setText(context.getString(R.string.test_again));
            } else {
                // Fills the arc to 100 over one second. Only at its end is the ping shown, and the
                // arc is then emptied over 700 ms before the download begins.
                animation = ObjectAnimator.ofInt(arcProgress, "progress", 100);
                animation.setDuration(1000);
                animation.setInterpolator(new DecelerateInterpolator());
                animation.start();
                animation.addListener(new ObjectAnimator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        pingText.setText(pingTime + "");
                        animation = ObjectAnimator.ofInt(arcProgress, "progress", 0);
                        animation.setDuration(700);
                        animation.setInterpolator(new AccelerateInterpolator());
                        animation.start();
                        animation.addListener(new ObjectAnimator.AnimatorListener() {

                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                progressText.setText(context.getString(R.string.running_down_test));
                                AppConfig.updateInterval = 200;
                                // The download stage starts only after both ping animations
                                // complete.
                                new DownloadTask().execute("http://speedtest.example/files/sample.jpg");

                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Builds the connection label saved with each history row. Example: Wi-Fi at a 75 percent
     * signal gives the SSID followed by " 75%". A mobile connection gives the operator name plus
     * 2G, 3G, 4G or NA.
     */
    private String getNetworkName(Context context) {
        String activeNetworkType = null;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network, or one that is not connected, gives the localized no-connection
        // string.
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            activeNetworkType = context.getString(R.string.Notif_No_Connection);
        } else {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wifiManager.getConnectionInfo();
                // Maps RSSI to a level from 0 to 99, since the level count passed in is 100.
                int signalLevel = WifiManager.calculateSignalLevel(info.getRssi(), 100);
                activeNetworkType = info.getSSID() + " " + signalLevel + "%";
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                int subType = activeNetwork.getSubtype();
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // Groups radio subtypes by generation. Any subtype not listed, including newer
                // ones, falls to the NA label with the operator name.
                switch (subType) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        activeNetworkType = telephonyManager.getNetworkOperatorName() + " 2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        activeNetworkType = telephonyManager.getNetworkOperatorName() + " 3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        activeNetworkType = telephonyManager.getNetworkOperatorName() + " 4G";
                        break;
                    default:
                        activeNetworkType = telephonyManager.getNetworkOperatorName() + " NA";
                        break;
                }
            } else {
                // Active networks that are neither Wi-Fi nor mobile get "NA" without any operator
                // name.
                activeNetworkType = "NA";
            }
        }
        return activeNetworkType;
    }

    /**
     * Fields are not zero-padded. Example: 9 hours, 5 minutes and 7 seconds are written as
     * "9:5:7", with the day number before the month name.
     */
    private String getCurrentTimeString() {
        Time now = new Time();
        now.setToNow();
        return now.monthDay + " 'Of " + getMonthName(now.month) + ", " + now.year + " at " + now.hour + ":" + now.minute + ":" + now.second;
    }

    /**
     * Time.month counts from 0, like the Calendar month constants. A value outside 0–11 returns an
     * empty string.
     */
    private String getMonthName(int month) {

        String monthName = "";
        switch (month) {
            case Calendar.JANUARY:
                monthName = context.getString(R.string.jan);
                break;
            case Calendar.FEBRUARY:
                monthName = context.getString(R.string.feb);
                break;
            case Calendar.MARCH:
                monthName = context.getString(R.string.march);
                break;
            case Calendar.APRIL:
                monthName = context.getString(R.string.apr);
                break;
            case Calendar.MAY:
                monthName = context.getString(R.string.may);
                break;
            case Calendar.JUNE:
                monthName = context.getString(R.string.june);
                break;
            case Calendar.JULY:
                monthName = context.getString(R.string.july);
                break;
            case Calendar.AUGUST:
                monthName = context.getString(R.string.aug);
                break;
            case Calendar.SEPTEMBER:
                monthName = context.getString(R.string.sep);
                break;
            case Calendar.OCTOBER:
                monthName = context.getString(R.string.oct);
                break;
            case Calendar.NOVEMBER:
                monthName = context.getString(R.string.nov);
                break;
            case Calendar.DECEMBER:
                monthName = context.getString(R.string.dec);
                break;
        }
        return monthName;
    }

}
