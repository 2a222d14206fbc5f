package app.like.callback;

import com.obnotro.tiktok.fans.api.ApiService;
import com.obnotro.tiktok.fans.domain.Media;
import com.obnotro.tiktok.fans.network.response.Result;
import com.obnotro.tiktok.fans.ui.like.GetVideoViewModel;

/**
 * Feeds a media lookup into the view model and posts exactly once per call, so observers always
 * receive a result.
 */
public class MediaCallback implements ApiService.ApiCallback{
    public final GetVideoViewModel model;

    public MediaCallback(GetVideoViewModel model) {
        this.model = model;
    }

    @Override
    public void onFailure(Exception e) {
        model.resultLiveData.postValue(null);
    }

    @Override
    public void onSuccess(Object data) {
        Result<Media> result = (Result<Media>) data;
        // A null result, a not-OK status and an OK result with no data all post null, the same as
        // onFailure.
        if(result != null && result.isOK() && result.getData() != null){
            Media media = result.getData();
            model.resultLiveData.postValue(media);
        }else {
            model.resultLiveData.postValue(null);
        }
    }

    @Override
    public Class getResponseClass() {
        return Media.class;
    }
}
