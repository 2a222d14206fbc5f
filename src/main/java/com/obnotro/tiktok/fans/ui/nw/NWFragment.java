/*
 * submit saves the link, locks the button and calls ApiService.getVideo. When that returns a
 * Media, its tid and itemId go to FansApiService.getNwVideo, and NWVideoCallback handles the
 * charge and the download. saveVideo runs on the single-thread executor and streams the file to
 * storage. Each UI outcome comes back as a small task posted to handler on the main looper. The
 * CreditsModel observer copies each new balance into the label, the application's coin count and
 * UserLifecycle's status.
 */
package com.obnotro.tiktok.fans.ui.nw;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.obnotro.tiktok.fans.FansApplication;
import com.obnotro.tiktok.fans.api.ApiService;
import com.obnotro.tiktok.fans.api.FansApiService;
import com.obnotro.tiktok.fans.domain.Media;
import com.obnotro.tiktok.fans.network.response.Result;
import com.obnotro.tiktok.fans.user.UserLifecycle;
import com.obnotro.tiktok.fans.utils.AppPref;
import com.obnotro.tiktok.fans.utils.GetNwVideoResponse;
import com.tiktok.followers.likes.mania.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.nw.task.EnableButtonTask;
import app.nw.task.NWVideoCallback;
import app.nw.task.NetworkErrorTask;
import app.nw.task.SaveSuccessTask;
import app.nw.task.ShowOpErrorToast;

/**
 * No-watermark tab: the user's video link is looked up on the video site, the backend charges
 * credits and answers the file's address (NWVideoCallback), and the file is saved in the app's
 * movies folder.
 */
public class NWFragment extends Fragment {
    public View submitButton;
    public View progressView;
    public EditText linkView;
    public TextView creditsView;
    public TextView savedView;
    /**
     * Bound to the main looper, so tasks posted from network callbacks or the executor touch views
     * on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single thread, so downloads run one at a time in the order they were submitted.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public GetNwVideoResponse videoResponse;
    public CreditsModel creditsModel;

    /**
     * The balance NWVideoCallback reports after a request.
     */
    public static class CreditsModel extends ViewModel {
        public final MutableLiveData<Integer> credits = new MutableLiveData<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_nw, container, false);
        linkView = root.findViewById(R.id.etNwLink);
        submitButton = root.findViewById(R.id.btnNwSubmit);
        progressView = root.findViewById(R.id.nwProgress);
        creditsView = root.findViewById(R.id.tvNwCredits);
        savedView = root.findViewById(R.id.tvNwSaved);

        // Restores the last submitted link, or an empty field the first time.
        linkView.setText(FansApplication.instance.getStringPref(AppPref.LAST_NW_VIDEO, ""));
        // Shows the application's cached balance until the backend reports a new one.
        creditsView.setText(String.valueOf(FansApplication.coins));
        // Scoped to the fragment rather than its view, so the model survives view recreation while
        // the observer stops with the view.
        creditsModel = new ViewModelProvider(this).get(CreditsModel.class);
        creditsModel.credits.observe(getViewLifecycleOwner(), credits -> {
            creditsView.setText(String.valueOf(credits));
            // Writing the balance back to the application and UserLifecycle lets other screens
            // show the same credits.
            FansApplication.instance.setCoins(credits);
            UserLifecycle.instance.statusLiveData.setValue(credits);
        });
        submitButton.setOnClickListener(v -> submit());
        return root;
    }

    public void submit() {
        final String link = linkView.getText().toString().trim();
        // The link is saved before the request, so it is kept even if the lookup fails.
        FansApplication.instance.putPref(AppPref.LAST_NW_VIDEO, link);
        // The button is both disabled and made unclickable to block a second submit. The failure
        // paths below re-enable it with EnableButtonTask.
        submitButton.setClickable(false);
        submitButton.setEnabled(false);
        progressView.setVisibility(View.VISIBLE);
        ApiService.getVideo(link, new ApiService.RawCallback() {
            @Override
            public void onError(Exception e) {
                onRequestFailed(NWFragment.this);
                handler.post(new EnableButtonTask(NWFragment.this));
            }

            @Override
            public void onResponse(Object data) {
                // Unchecked cast to the Result that getVideo delivers; null data means the video
                // was not found on the site.
                Media media = ((Result<Media>) data).getData();
                if (media == null) {
                    handler.post(new ShowOpErrorToast(NWFragment.this));
                    handler.post(new EnableButtonTask(NWFragment.this));
                    return;
                }
                Map<String, String> params = new HashMap<>();
                params.put("tid", media.getTid());
                params.put("itemId", media.getItemId());
                // From here on, the credits update, the download and unlocking the button are left
                // to NWVideoCallback.
                FansApiService.getNwVideo(params, new NWVideoCallback(NWFragment.this, media));
            }
        });
    }

    /**
     * Static so that callbacks holding only the fragment can report a network error on the UI
     * thread.
     */
    public static void onRequestFailed(NWFragment fragment) {
        fragment.handler.post(new NetworkErrorTask(fragment));
    }

    /**
     * Runs on the executor: downloads videoURL into the app's movies folder as ITEMID.mp4 (tid is
     * the video's link, no file name).
     */
    public static void saveVideo(NWFragment fragment, String tid, String itemId, String videoURL) {
        // getExternalFilesDir returns null when external storage is unavailable, so the file then
        // goes to internal storage.
        File dir = fragment.requireContext().getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        // The name comes only from the item id: item 123 becomes 123.mp4, and downloading the same
        // item again overwrites that file.
        File file = new File(dir != null ? dir : fragment.requireContext().getFilesDir(), itemId + ".mp4");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(videoURL).openConnection();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // read returns -1 at end of stream, which ends the loop; each chunk holds at most
                // 8192 bytes.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                // The connection is released even when opening or copying a stream throws.
                connection.disconnect();
            }
            // Success is posted only after try-with-resources has closed both streams, so the file
            // is complete.
            fragment.handler.post(new SaveSuccessTask(fragment, file.getAbsolutePath()));
        } catch (IOException e) {
            // Removes a partly written file. If the failure came before the file was created,
            // delete simply returns false.
            file.delete();
            fragment.handler.post(new ShowOpErrorToast(fragment));
        }
    }

    public void onVideoSaved(String path) {
        savedView.setText(path);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown accepts no new downloads but does not interrupt one already running.
        executor.shutdown();
    }
}
