/*
 * Handles the response to the video request that NWFragment makes for one Media. Every outcome
 * posts EnableButtonTask. A null result shows a network error. An OK result with data is stored on
 * the fragment, updates the coins and submits OpenVideoTask to the fragment's executor. A
 * not-enough-credits result updates the coins and shows the credits dialog. Anything else shows an
 * operation error.
 */
package app.nw.task;

import com.obnotro.tiktok.fans.FansApplication;
import com.obnotro.tiktok.fans.api.ApiService;
import com.obnotro.tiktok.fans.domain.Media;
import com.obnotro.tiktok.fans.network.response.Result;
import com.obnotro.tiktok.fans.ui.nw.NWFragment;
import com.obnotro.tiktok.fans.utils.GetNwVideoResponse;

public class NWVideoCallback implements ApiService.ApiCallback{
    public final NWFragment fragment;
    public final Media media;

    public NWVideoCallback(NWFragment fragment, Media media){
        this.fragment = fragment;
        this.media = media;
    }
    @Override
    public void onFailure(Exception e) {
        NWFragment.onRequestFailed(this.fragment);
        this.fragment.handler.post(new EnableButtonTask(fragment));
    }

    @Override
    public void onSuccess(Object data) {
        Result<GetNwVideoResponse> result = (Result<GetNwVideoResponse>) data;
        // Posted before the branches, so the button comes back whichever branch runs.
        this.fragment.handler.post(new EnableButtonTask(fragment));
        if (result == null){
            fragment.getActivity().runOnUiThread(new NetworkErrorTask(fragment));
        }else if (result.isOK() && result.getData() != null){
            GetNwVideoResponse response = result.getData();
            fragment.videoResponse = response;
            // The chained assignment stores the server's credit count in the static
            // FansApplication.coins, then pushes the same value to creditsModel observers;
            // postValue allows this from a background thread.
            int credits = FansApplication.coins = response.getCredits();
            fragment.creditsModel.credits.postValue(credits);
            fragment.executor.submit(new OpenVideoTask(this, response));
        }else if(result.isNoEnoughCredits()){
            GetNwVideoResponse response = result.getData();
            int credits = FansApplication.coins = response.getCredits();
            fragment.creditsModel.credits.postValue(credits);
            fragment.handler.post(new CreditsDialogTask(this));
        }else {
            fragment.getActivity().runOnUiThread(new ShowOpErrorTask(this));
        }
    }

    @Override
    public Class getResponseClass() {
        return GetNwVideoResponse.class;
    }

}
