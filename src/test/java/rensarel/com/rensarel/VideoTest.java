/*
 * Tests the installation (kind "1") and FAQ (kind "2") video lists on the main screen against a
 * local HTTP server. Each test writes four small .mp4 files, runs stubs/VideoServer.java over that
 * folder in a child JVM, and points ApiClient.BASE_URL at it. The tabs fetch the lists, store them
 * through DBHelper, and then download, play or re-offer the files. Tests check both screen rows
 * and stored rows, whose index order matches. Fetches and downloads finish asynchronously, so
 * checks poll through await, which also idles the main looper.
 */
package rensarel.com.rensarel;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import rensarel.com.rensarel.api.ApiClient;
import rensarel.com.rensarel.db.DBHelper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static rensarel.com.rensarel.MotorDetailsTest.laidOut;
import static rensarel.com.rensarel.MotorDetailsTest.open;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final DBHelper db = new DBHelper(context);
    private File folder;
    private Process server;

    @Before
    public void startServer() throws Exception {
        MainActivity.setSharedpreference(context, "check", "true");
        // Each test gets a new temporary folder. The server lists files sorted by name, so "Fixing
        // the panel" comes before "Wiring the starter".
        folder = Files.createTempDirectory("videos").toFile();
        write("info/Wiring the starter.mp4", "wiring video");
        write("info/Fixing the panel.mp4", "panel video");
        write("faq/Low voltage.mp4", "voltage video");
        write("faq/Reset.mp4", "reset video");
        // Runs the server source file directly with the current JVM. The relative path means the
        // tests must run with the directory holding stubs/ as the working directory, and port 0
        // lets the OS pick a free port.
        server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "stubs/VideoServer.java", "0", folder.getPath()).start();
        // Blocks until the server prints its port as the first line of output.
        String port = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        ApiClient.BASE_URL = "http://127.0.0.1:" + port + "/";
    }

    @After
    public void stopServer() {
        // Kills the child JVM so its process and port do not outlive the test.
        server.destroy();
    }

    private void write(String name, String content) throws Exception {
        File file = new File(folder, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 200 rounds of 50 ms, about ten seconds, idling the main looper each
        // round so posted callbacks and UI updates run. The final assert fails the test on
        // timeout.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Opens the main screen on the given tab and waits until it lists the given number of videos. */
    private MainActivity tab(int item, final int videos) throws InterruptedException {
        final MainActivity main = open(MainActivity.class, new Intent(context, MainActivity.class));
        ((BottomNavigationView) main.findViewById(R.id.navigation)).findViewById(item).performClick();
        shadowOf(getMainLooper()).idle();
        await(() -> laidOut(main, R.id.recycler_view).getAdapter().getItemCount() == videos);
        return main;
    }

    private View row(MainActivity main, int i) {
        return laidOut(main, R.id.recycler_view).findViewHolderForAdapterPosition(i).itemView;
    }

    /** A holder recycled between a downloaded and a pending row shows each row's own state. */
    private static void recycledHolderFollowsItsRow(MainActivity main, int downloaded, int pending) {
        RecyclerView grid = laidOut(main, R.id.recycler_view);
        RecyclerView.Adapter adapter = grid.getAdapter();
        // A holder created outside the grid and bound directly, so one view is reused across rows
        // the way recycling would reuse it.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, 0);
        ImageView image = holder.itemView.findViewById(R.id.image);
        ImageView button = holder.itemView.findViewById(R.id.download);
        // Binding downloaded, then pending, then downloaded again proves each bind sets both alpha
        // and icon. Pending means 0.3 alpha and the download icon; downloaded means full alpha and
        // the play icon.
        adapter.bindViewHolder(holder, downloaded);
        adapter.bindViewHolder(holder, pending);
        assertEquals(0.3f, image.getAlpha(), 0.01f);
        assertEquals(R.drawable.download, shadowOf(button.getDrawable()).getCreatedFromResId());
        adapter.bindViewHolder(holder, downloaded);
        assertEquals(1f, image.getAlpha(), 0.01f);
        assertEquals(R.drawable.playvid, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void installationVideosDownloadAndPlay() throws Exception {
        final MainActivity main = tab(R.id.play, 2);
        // Rows appear in the server's name order.
        assertEquals("Fixing the panel", ((TextView) row(main, 0).findViewById(R.id.title)).getText().toString());
        assertEquals("Wiring the starter", ((TextView) row(main, 1).findViewById(R.id.title)).getText().toString());

        // Screen row 1 and stored row 1 are the same video. The download sets that row's status to
        // "1" and its path to a local file holding the served bytes.
        row(main, 1).findViewById(R.id.download).performClick();
        await(() -> db.getAllVideos("1").get(1).get("status").equals("1"));
        final String path = db.getAllVideos("1").get(1).get("path");
        assertEquals("wiring video", new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));

        // Waits for the download dialog to close before the list is used again.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        recycledHolderFollowsItsRow(main, 1, 0);
        // Once the video is downloaded, the same button starts VideoPlayer with the local path as
        // "link", and the player's VideoView plays that file.
        row(main, 1).findViewById(R.id.download).performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), play.getComponent().getClassName());
        assertEquals(path, play.getStringExtra("link"));
        VideoView video = open(VideoPlayer.class, play).findViewById(R.id.video_view);
        assertEquals(path, shadowOf(video).getVideoPath());
        assertTrue(video.isPlaying());
    }

    @Test
    public void faqVideosAreListedUnderTheirOwnKind() throws Exception {
        MainActivity main = tab(R.id.query, 2);
        assertEquals("Low voltage", ((TextView) row(main, 0).findViewById(R.id.title)).getText().toString());
        // Only the FAQ tab was opened, so kind "2" holds both rows and kind "1" holds none. The
        // stored paths are still the server URLs.
        ArrayList<HashMap<String, String>> faq = db.getAllVideos("2");
        assertEquals(2, faq.size());
        assertEquals("Reset", faq.get(1).get("install_name"));
        assertTrue(faq.get(1).get("path").endsWith("/faq/Reset.mp4"));
        assertTrue(db.getAllVideos("1").isEmpty());
    }

    @Test
    public void faqDownloadWithNoLengthWorksAndAFailedOneIsReported() throws Exception {
        // 22,000,000 bytes are sent with length 0 in sendResponseHeaders, which makes the JDK
        // server send them chunked, with no Content-Length.
        final byte[] video = new byte[22_000_000];
        HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        chunked.setExecutor(Executors.newCachedThreadPool());
        chunked.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(video);
            }
        });
        chunked.start();
        try {
            // Adds two extra FAQ rows: one on the chunked server, and one naming a file the stub
            // server lacks, which it answers with 404. The checks below rely on these two listing
            // first, with the chunked one at row 0.
            db.insertVIDEO("Long manual", null, "0", "http://127.0.0.1:" + chunked.getAddress().getPort() + "/manual.mp4", "2");
            db.insertVIDEO("Gone", null, "0", ApiClient.BASE_URL + "faq/Gone.mp4", "2");
            MainActivity main = tab(R.id.query, 4);
            row(main, 1).findViewById(R.id.download).performClick();
            // The failed download shows a toast and leaves the status at "0".
            await(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("0", db.getAllVideos("2").get(1).get("status"));

            row(main, 0).findViewById(R.id.download).performClick();
            await(() -> db.getAllVideos("2").get(0).get("status").equals("1"));
            // The saved file holds all 22,000,000 bytes even though no length was declared.
            assertEquals(video.length, new File(db.getAllVideos("2").get(0).get("path")).length());
            await(() -> !ShadowDialog.getLatestDialog().isShowing());
            // Here row 0 is the downloaded one and row 1 the pending one, the reverse of the
            // installation test.
            recycledHolderFollowsItsRow(main, 0, 1);
        } finally {
            // Stops the extra server even when an assertion fails.
            chunked.stop(0);
        }
    }

    @Test
    public void changedVideoIsOfferedForDownloadAgain() throws Exception {
        tab(R.id.play, 2);
        HashMap<String, String> wiring = db.getAllVideos("1").get(1);
        // Marks the wiring video as downloaded with a local path. While the server's time is
        // unchanged, reopening the tab keeps status "1".
        db.updateVIDEO(wiring.get("id"), "/sdcard/Wiring the starter.mp4");
        tab(R.id.play, 2);
        assertEquals("1", db.getAllVideos("1").get(1).get("status"));

        File video = new File(folder, "info/Wiring the starter.mp4");
        // Moving the file's time back a day (86,400,000 ms) changes the updated_time the server
        // reports. Even an older time makes the next fetch reset the status to "0" and the path to
        // the server URL.
        video.setLastModified(video.lastModified() - 86400000L);
        tab(R.id.play, 2);
        await(() -> db.getAllVideos("1").get(1).get("status").equals("0"));
        assertTrue(db.getAllVideos("1").get(1).get("path").startsWith("http://127.0.0.1:"));
    }

    @Test
    public void withTheServerDownTheTabsShowWhatIsStored() throws Exception {
        // Both tabs are fetched once, so both kinds are stored before the server stops.
        tab(R.id.play, 2);
        tab(R.id.query, 2);
        server.destroy();
        // Waiting for the process to exit makes sure the port is closed before the tabs fetch
        // again.
        server.waitFor();
        // tab() checks that each kind still lists its 2 stored rows without the server.
        MainActivity main = tab(R.id.play, 2);
        assertEquals("Fixing the panel", ((TextView) row(main, 0).findViewById(R.id.title)).getText().toString());
        tab(R.id.query, 2);
    }
}
