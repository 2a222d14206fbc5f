/*
 * Submitted to the fragment's executor after a successful video request. It passes the media's tid
 * and item id, together with the URL from the response, to NWFragment.saveVideo, which then runs
 * on the executor's thread.
 */
package app.nw.task;

import com.obnotro.tiktok.fans.ui.nw.NWFragment;
import com.obnotro.tiktok.fans.utils.GetNwVideoResponse;

public class OpenVideoTask implements Runnable {
    public final NWVideoCallback parent;
    public final GetNwVideoResponse response;
    public OpenVideoTask(NWVideoCallback parent, GetNwVideoResponse response){
        this.parent = parent;
        this.response = response;
    }
    @Override
    public void run() {
        NWFragment.saveVideo(parent.fragment, parent.media.getTid(), parent.media.getItemId(), response.getVideoURL());
    }
}
