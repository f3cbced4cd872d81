/*
 * Shows category "2" videos in a two-column grid read from DBHelper, and refreshes them from the
 * API when a network is connected. The downloaded rows are cached in the database, and the server
 * list is merged in through insertVIDEOLinks. Each cell either downloads its video to external
 * storage or plays the local file in VideoPlayer. The download runs in an AsyncTask. It saves
 * <install_name>.mp4, stores the new path under the row's id, marks the row's status "1" in
 * memory, and rebinds the grid. The fragment and the nested adapter share arrayList and the rows
 * inside it.
 */
package rensarel.com.rensarel.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import rensarel.com.rensarel.R;
import rensarel.com.rensarel.VideoPlayer;
import rensarel.com.rensarel.api.ApiClient;
import rensarel.com.rensarel.api.model;
import rensarel.com.rensarel.db.DBHelper;

import retrofit2.Callback;
import retrofit2.Response;

public class Query extends Fragment {
    RecyclerView recycler_view;
    /**
     * Video rows keyed by "install_name", "status", "image", "path" and "id". The fragment
     * replaces this list object on refresh.
     */
    ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
    InstallationAdapter installationAdapter;
    DBHelper dbHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_installation, container, false);
        dbHelper = new DBHelper(getActivity());
        recycler_view = view.findViewById(R.id.recycler_view);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        // Category "2" is the same key fetchVideos inserts under, so cached rows show right away,
        // even offline.
        arrayList = dbHelper.getAllVideos("2");
        // Two cells per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        recycler_view.setLayoutManager(gridLayoutManager);
        installationAdapter = new InstallationAdapter(getActivity(), arrayList);
        recycler_view.setAdapter(installationAdapter);

        // A request is made only when the permission is missing and no rationale is due, so after
        // an earlier denial nothing is asked. The host activity makes the requests, with codes 234
        // and 545.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 234);

        }
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 545);
        }
        // Offline, the grid shows only what the database already holds.
        if (isNetworkAvailable(getActivity())) {
            fetchVideos();
        }
        return view;

    }

    /**
     * True only when an active network exists and reports itself connected; a null active network
     * gives false.
     */
    public boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Activity.CONNECTIVITY_SERVICE);
        return (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected());
    }

    /**
     * Inserts each FAQ video from the getVideos call under category "2", then rebuilds the
     * grid from the database. Any exception, including a missing body, is swallowed and the cached
     * grid stays.
     */
    private void fetchVideos() {
        // Retrofit delivers onResponse and onFailure on the main thread, so the views can be
        // changed there directly.
        ApiClient.getApi().getVideos("test").enqueue(new Callback<model>() {
            @Override
            public void onResponse(retrofit2.Call<model> call, Response<model> response) {
                try {
                    // body() and getFaqVideos() are read on every pass; a null anywhere throws
                    // into the catch below before the grid is touched.
                    for (int i = 0; i < response.body().getFaqVideos().size(); i++) {
                        model.InfoVideosBean videoBean = response.body().getFaqVideos().get(i);
                        dbHelper.insertVIDEOLinks(videoBean, "2");
                    }
                    // The field now refers to a new list, which the old adapter does not hold, so
                    // a new adapter is bound instead of notifying.
                    arrayList.clear();
                    arrayList = dbHelper.getAllVideos("2");
                    installationAdapter = new InstallationAdapter(getActivity(), arrayList);
                    recycler_view.setAdapter(installationAdapter);
                    Log.e("cheld", String.valueOf(response.body().getFaqVideos().size()));
                } catch (Exception ignored) {

                }
            }

            @Override
            public void onFailure(retrofit2.Call<model> call, Throwable t) {
                // A failed call only logs; the cached grid stays as it was.
                t.printStackTrace();
            }
        });
    }

    /**
     * Binds one grid cell per row. It holds the given list by reference, so edits made by
     * DownloadFile to its rows change the same maps the fragment holds.
     */
    public class InstallationAdapter extends RecyclerView.Adapter<InstallationAdapter.ViewHolder> {
        ArrayList<HashMap<String, String>> arrayLists = new ArrayList<>();
        Context context;

        public InstallationAdapter(Context context, ArrayList<HashMap<String, String>> arrayLists) {
            this.context = context;
            this.arrayLists = arrayLists;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.installation_adapter, viewGroup, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.title.setText(arrayLists.get(position).get("install_name"));
            // Undownloaded rows are dimmed to 30% opacity with the download icon. Downloaded ones
            // are opaque with the play icon. Both are set either way, since a recycled holder
            // keeps what its last row showed.
            if (arrayLists.get(position).get("status").equals("0")) {
                holder.image.setAlpha(0.3f);
                holder.download.setImageDrawable(context.getResources().getDrawable(R.drawable.download));
            } else {
                holder.image.setAlpha(1f);
                holder.download.setImageDrawable(context.getResources().getDrawable(R.drawable.playvid));
            }
            // Picasso fetches the image URL stored at this position and fills the thumbnail
            // asynchronously.
            Picasso.with(context).load(arrayList.get(position).get("image")).into(holder.image);

            // The listener captures the position at bind time. The download gets the row's path as
            // URL, its name as file name, and its position as a string so the task can update that
            // row.
            holder.download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.e("pass", arrayLists.get(position).get("path"));
                    if (arrayLists.get(position).get("status").equals("0")) {
                        new DownloadFile().execute(arrayLists.get(position).get("path"), arrayLists.get(position).get("install_name"), String.valueOf(position));
                    } else {
                        context.startActivity(new Intent(context, VideoPlayer.class).putExtra("link", arrayLists.get(position).get("path")));
                    }
                }
            });
            // A tap on the thumbnail plays only downloaded rows; it does nothing for status "0".
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!arrayLists.get(position).get("status").equals("0")) {
                        context.startActivity(new Intent(context, VideoPlayer.class).putExtra("link", arrayLists.get(position).get("path")));
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return arrayLists.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView title;
            ImageView download, image;

            /**
             * This constructor binds no views, so title, download and image stay null with it.
             */
            public ViewHolder(@NonNull View itemView, ImageView download_r) {
                super(itemView);
            }

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.title);
                download = itemView.findViewById(R.id.download);
                image = itemView.findViewById(R.id.image);
                // The download button is always shown; onBindViewHolder only swaps its icon.
                download.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Arguments are URL, file name and row position. Progress values are percentages for the
         * dialog. The result is the saved path, or empty on failure.
         */
        private class DownloadFile extends AsyncTask<String, Integer, String> {
            private ProgressDialog mProgressDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Create a progressdialog
                mProgressDialog = new ProgressDialog(context);
                // Set progressdialog title
                mProgressDialog.setTitle("Downloading Inprogress");
                mProgressDialog.setIndeterminate(false);
                // Set progressdialog max value
                mProgressDialog.setMax(100);
                // Set progressdialog style horizontal
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // Show progressdialog
                mProgressDialog.show();
            }


            @Override
            protected String doInBackground(String... f_url) {
                int count;
                String path = "";
                try {
                    URL url = new URL(f_url[0]);
                    // This connection is used only for its status and length; the bytes come from
                    // the separate url.openStream() below.
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.connect();
                    // Both branches only log, so a non-200 reply does not stop the download.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                        Log.e("ContentValues", "Server returned HTTP " + connection.getResponseCode()
                                + " " + connection.getResponseMessage());
                    else
                        Log.e("ContentValues", "Server returned HTTP " + connection.getResponseCode()
                                + " " + connection.getResponseMessage());
                    // Progress is 100 * bytes so far / this length. For example, 512 of 2048 bytes
                    // gives 25. The length is -1 when the server does not send it; progress then
                    // stays at 0.
                    int lenghtOfFile = connection.getContentLength();
                    Log.e("lenthee", String.valueOf(lenghtOfFile));
                    File baseDir = Environment.getExternalStorageDirectory();
                    // For example, the name "Pump A" gives <external storage>/Pump A.mp4.
                    String targetPath = baseDir.getPath() + "/" + f_url[1] + ".mp4";
                    // A name such as "../x" resolves outside the storage root and is rejected
                    // here. path is still empty at this point, so the catch deletes nothing.
                    if (!isInsideDirectory(baseDir, new File(targetPath))) {
                        throw new IOException("Invalid file name: " + f_url[1]);
                    }
                    path = targetPath;
                    InputStream input = new BufferedInputStream(url.openStream());
                    OutputStream output = new FileOutputStream(path);
                    byte data[] = new byte[1024];
                    long total = 0;
                    // Reads in 1024-byte chunks until read returns -1 at end of stream.
                    while ((count = input.read(data)) != -1) {

                        total += count;
                        long calc = lenghtOfFile > 0 ? 100 * total / lenghtOfFile : 0;
                        publishProgress((int) calc);
                        output.write(data, 0, count);
                        Log.e("total", String.valueOf(calc));

                    }
                    // The third argument picks the row. The database gets its id and the local
                    // path, then the in-memory row flips to status "1" so the next bind shows
                    // play.
                    new DBHelper(context).updateVIDEO(arrayLists.get(Integer.parseInt(f_url[2])).get("id"), path);
                    HashMap<String, String> data1 = arrayLists.get(Integer.parseInt(f_url[2]));
                    data1.put("status", "1");
                    data1.put("path", path);
                    arrayLists.set(Integer.parseInt(f_url[2]), data1);
                    output.flush();
                    output.close();
                    input.close();
                } catch (Exception e) {
                    Log.e("Error", "Download failed: " + e.getMessage());
                    e.printStackTrace();
                    // A failed download leaves no partial file behind.
                    if (!path.equals(""))
                        new File(path).delete();
                    path = "";
                }
                // The saved file's path, or empty if the download failed.
                return path;
            }

            /**
             * Compares canonical paths, so ".." and symlinks are resolved first. The trailing
             * separator stops a sibling such as "/sdcard2" from passing for the base "/sdcard".
             */
            private boolean isInsideDirectory(File baseDir, File target) throws IOException {
                String basePath = baseDir.getCanonicalPath();
                if (!basePath.endsWith(File.separator)) {
                    basePath = basePath + File.separator;
                }
                return target.getCanonicalPath().startsWith(basePath);
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {
                super.onProgressUpdate(progress);
                Log.e("ANDRO_ASYNC", String.valueOf(progress[0]));
                mProgressDialog.setProgress(progress[0]);
            }


            @Override
            protected void onPostExecute(String s) {
                // Dismiss the progressdialog
                mProgressDialog.dismiss();
                Log.e("download ", s);
                if (s.equals(""))
                    Toast.makeText(context, "Download failed", Toast.LENGTH_SHORT).show();
                installationAdapter = new InstallationAdapter(getActivity(), arrayList);
                recycler_view.setAdapter(installationAdapter);
                try {
                    // Notifies this, the adapter that started the task, and ignores any exception
                    // it throws.
                    notifyDataSetChanged();
                } catch (Exception e) {
                }

            }

        }

    }
}
