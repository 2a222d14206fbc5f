/*
 * Makes the fragment's submit button both clickable and enabled again; NWVideoCallback posts it on
 * failure and before handling every success.
 */
package app.nw.task;

import com.obnotro.tiktok.fans.ui.nw.NWFragment;

public class EnableButtonTask implements Runnable{
    public final NWFragment fragment;
    public EnableButtonTask(NWFragment fragment){
        this.fragment = fragment;
    }
    @Override
    public void run() {
        fragment.submitButton.setClickable(true);
        fragment.submitButton.setEnabled(true);
    }
}
