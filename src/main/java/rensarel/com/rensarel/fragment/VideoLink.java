/*
 * Shows the stored video list in a two-column grid, refreshes it from the remote API when a
 * network is up, and downloads or plays each entry. Rows come from DBHelper.getAllVideos("1") as
 * string maps. fetchVideos stores the API's entries in the database, then rereads that list and
 * swaps in a new InstallationAdapter. The adapter and the fragment hold the same list object, so
 * the download task's in-place edits to a row map (status "1" and a local path) are visible when
 * onPostExecute rebuilds the adapter. A row with status "0" is offered for download, and any other
 * status is played by VideoPlayer from its "path".
 */
package rensarel.com.rensarel.fragment;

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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class VideoLink extends Fragment {
    RecyclerView recycler_view;
    InstallationAdapter installationAdapter;
    DBHelper dbHelper;
    /**
     * Rows for category "1", each a map read by key: install_name, status, image, path and id. The
     * field is reassigned on each reload rather than filled in place.
     */
    ArrayList<HashMap<String, String>> arrayList=new ArrayList<>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_installation, container, false);
        dbHelper=new DBHelper(getActivity());
        recycler_view=view.findViewById(R.id.recycler_view);
        // Installs a VM policy built from a fresh builder, which replaces whatever VM policy the
        // process had before.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        // The cached rows are shown at once, before and regardless of any network fetch.
        arrayList=dbHelper.getAllVideos("1");
        GridLayoutManager gridLayoutManager=new GridLayoutManager(getActivity(),2);
        recycler_view.setLayoutManager(gridLayoutManager);
        installationAdapter=new InstallationAdapter(getActivity(),arrayList);
        recycler_view.setAdapter(installationAdapter);

        // Each permission is asked for only while it is not granted and no rationale is due.
        // Request codes 234 and 545 tag the results, which go to the hosting activity because the
        // activity makes the request.
        if ((ContextCompat.checkSelfPermission(getActivity(), WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                && !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{WRITE_EXTERNAL_STORAGE}, 234);
        }
        if ((ContextCompat.checkSelfPermission(getActivity(), READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                && !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), READ_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{READ_EXTERNAL_STORAGE}, 545);
        }

        // When offline, the grid keeps showing only what the database already holds.
        if(isNetworkAvailable(getActivity())) {
            fetchVideos();
        }

        return view;
    }

    /**
     * Retrofit runs the call off the main thread and, on Android, delivers the callback on the
     * main thread, so the RecyclerView can be updated directly in onResponse.
     */
    private void fetchVideos() {
        ApiClient.getApi().getVideos("test").enqueue(new Callback<model>() {
            @Override
            public void onResponse(Call<model> call, Response<model> response) {
                // A null body or any other exception is swallowed, and the grid stays as it was.
                try {
                    for(int i=0;i<response.body().getInfoVideos().size();i++){
                        model.InfoVideosBean infoVideosBean= response.body().getInfoVideos().get(i);
                        // Each API entry is stored under category "1", and the boolean result is
                        // only logged.
                        if(dbHelper.insertVIDEOLinks(infoVideosBean,"1")){
                            Log.e("true","true");
                        }
                    }
                    // The list is cleared and replaced by a fresh read, and a new adapter is set,
                    // so rows added by the inserts appear.
                    arrayList.clear();
                    arrayList=dbHelper.getAllVideos("1");
                    installationAdapter=new InstallationAdapter(getActivity(),arrayList);
                    recycler_view.setAdapter(installationAdapter);

                }catch (Exception e){}
            }
            @Override
            public void onFailure(Call<model> call, Throwable t) {
                // A failed request only prints its stack trace, and the cached rows stay on
                // screen.
                t.printStackTrace();
            }
        });
    }

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // offline.
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    /**
     * Binds each row map to a tile with a title, a thumbnail and an action button, and runs
     * DownloadFile for rows not yet downloaded.
     */
    public class InstallationAdapter extends RecyclerView.Adapter<InstallationAdapter.ViewHolder> {
        Context context;
        ArrayList<HashMap<String,String>> arrayLists=new ArrayList<>();

        public InstallationAdapter(Context context, ArrayList<HashMap<String, String>> arrayLists) {
            this.context = context;
            // Keeps the caller's list object, not a copy, so edits to its maps are shared with
            // anyone else holding that list.
            this.arrayLists=arrayLists;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemview= LayoutInflater.from(context).inflate(R.layout.installation_adapter,parent,false);
            return new ViewHolder(itemview);
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
            holder.title.setText(arrayLists.get(position).get("install_name"));
            // Status "0" marks a row still to be downloaded: its thumbnail is dimmed to 30% and
            // the button shows the download icon. Any other status shows the thumbnail at full
            // opacity with the play icon.
            if(arrayLists.get(position).get("status").equals("0")){
                Picasso.with(context)
                        .load(arrayList.get(position).get("image"))
                        .into(holder.image);
                holder.image.setAlpha(0.3f);
                holder.download.setImageDrawable(context.getResources().getDrawable(R.drawable.download));
            }else {
                Picasso.with(context)
                        .load(arrayList.get(position).get("image"))
                        .into(holder.image);
                holder.image.setAlpha(1f);
                holder.download.setImageDrawable(context.getResources().getDrawable(R.drawable.playvid));
            }
            // The listeners capture the position given at bind time. A click passes the URL, the
            // name and that position to DownloadFile, so the task updates the same row.
            holder.download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("pass",arrayLists.get(position).get("path"));
                    if(arrayLists.get(position).get("status").equals("0")){
                        new DownloadFile().execute(arrayLists.get(position).get("path"),arrayLists.get(position).get("install_name"),String.valueOf(position));
                    }else {
                        context.startActivity(new Intent(context, VideoPlayer.class)
                                .putExtra("link",arrayLists.get(position).get("path")));
                    }
                }
            });
            // Tapping the thumbnail plays only rows that are already downloaded and does nothing
            // for status "0".
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!arrayLists.get(position).get("status").equals("0")) {
                        context.startActivity(new Intent(context, VideoPlayer.class)
                                .putExtra("link",arrayLists.get(position).get("path")));
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return arrayLists.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder{
            TextView title;
            ImageView download,image;
            public ViewHolder(@NonNull View itemView, ImageView image) {
                super(itemView);
            }
            /**
             * Looks up the three views and forces the action button visible whatever the layout
             * sets.
             */
            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                title=itemView.findViewById(R.id.title);
                download=itemView.findViewById(R.id.download);
                image=itemView.findViewById(R.id.image);
                download.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Downloads one video to external storage behind a horizontal progress dialog. Its
         * arguments are the source URL, the name for the file and the row position as a decimal
         * string.
         */
        private class DownloadFile extends AsyncTask<String, Integer, String> {
            ProgressDialog mProgressDialog;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The dialog runs from 0 to 100 and is shown on the UI thread before the
                // background work starts.
                mProgressDialog = new ProgressDialog(context);
                mProgressDialog.setTitle("Downloading Inprogress");
                mProgressDialog.setIndeterminate(false);
                mProgressDialog.setMax(100);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog.show();
            }

            @Override
            protected String doInBackground(String... f_url) {
                String outPutPath = "";
                try {
                    URL url = new URL(f_url[0]);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.connect();

                    // check for http_ok (200)
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                        Log.e("ContentValues", "Server returned HTTP " + connection.getResponseCode()
                                + " " + connection.getResponseMessage());
                    else
                        Log.e("ContentValues", "Server returned HTTP " + connection.getResponseCode()
                                + " " + connection.getResponseMessage());

                    // this will be useful to display download percentage
                    // might be -1: server did not report the length; progress then stays at 0
                    int fileLength = connection.getContentLength();
                    Log.e("lenthee", String.valueOf(fileLength));

                    // download the file
                    outPutPath = Environment.getExternalStorageDirectory().getPath() + "/" + f_url[1].replace("/", "_") + ".mp4";
                    // The file sits at the external storage root, named from f_url[1] with each
                    // "/" turned into "_" plus ".mp4", so "Clip 1/2" gives "<root>/Clip 1_2.mp4".
                    // The body is read through url.openStream(), a separate request from the
                    // connection used for the length.
                    InputStream input = new BufferedInputStream(url.openStream());
                    OutputStream output = new FileOutputStream(outPutPath);


                    byte data[] = new byte[1024];
                    long total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // Because total is a long, 100 * total cannot overflow an int. For
                        // example, with fileLength 2048 the first 1024-byte read gives
                        // 100*1024/2048 = 50.
                        int progress = fileLength > 0 ? (int) (100 * total / fileLength) : 0;
                        publishProgress(progress);
                        output.write(data, 0, count);
                        Log.e("total", String.valueOf(progress));
                    }
                    // The row is marked only after the whole body is read. The database gets the
                    // local path under the row's id, then the shared row map gets status "1" and
                    // the new path, so the tile becomes a play tile on its next bind.
                    new DBHelper(context).updateVIDEO(arrayLists.get(Integer.parseInt(f_url[2])).get("id"), outPutPath);
                    HashMap<String, String> stringStringHashMap = arrayLists.get(Integer.parseInt(f_url[2]));
                    stringStringHashMap.put("status", "1");
                    stringStringHashMap.put("path", outPutPath);
                    arrayLists.set(Integer.parseInt(f_url[2]), stringStringHashMap);
                    output.flush();
                    output.close();
                    input.close();
                } catch (Exception e) {
                    Log.e("Error", "Download failed: " + e.getMessage());
                    e.printStackTrace();
                    // a failed download leaves no partial file, and an empty path reports it
                    if (!outPutPath.equals(""))
                        new File(outPutPath).delete();
                    outPutPath = "";
                }
                // An empty string means failure, and anything else is the saved file path.
                return outPutPath;
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {
                super.onProgressUpdate(progress);
                Log.e("ANDRO_ASYNC", String.valueOf(progress[0]));
                // Runs on the UI thread with the value passed to publishProgress.
                mProgressDialog.setProgress(progress[0]);
            }


            @Override
            protected void onPostExecute(String path) {
                mProgressDialog.dismiss();
                Log.e("download ", path);
                if (path.equals(""))
                    Toast.makeText(context, "Download failed", Toast.LENGTH_SHORT).show();
                // A new adapter is built on the fragment's arrayList. When this adapter was made
                // from that list, it is the same list the row map was edited in, so the tile
                // redraws with its new status and path.
                installationAdapter=new InstallationAdapter(getActivity(),arrayList);
                recycler_view.setAdapter(installationAdapter);
                try {
                    notifyDataSetChanged();
                }catch (Exception e){}
            }
        }
    }
}
