/*
 * Reports a finished save by showing a fixed success toast, hiding the progress view and handing
 * the given text to the fragment's onVideoSaved. It touches views, so it must run on the UI
 * thread.
 */
package app.nw.task;

import android.view.View;
import android.widget.Toast;

import com.obnotro.tiktok.fans.ui.nw.NWFragment;

public class SaveSuccessTask implements Runnable{
    public final NWFragment fragment;
    public final String text;
    public SaveSuccessTask(NWFragment fragment, String text){
        this.fragment = fragment;
        this.text = text;
    }
    @Override
    public void run() {
        Toast.makeText(fragment.getContext(), "Save successfully!", Toast.LENGTH_SHORT).show();
        fragment.progressView.setVisibility(View.INVISIBLE);
        fragment.onVideoSaved(text);
    }
}
