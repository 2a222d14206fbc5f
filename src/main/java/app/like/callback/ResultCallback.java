/*
 * Forwards the data of a raw API response, of any type, into the shared view model's
 * resultLiveData. It posts null on an error or when the result or its data is missing.
 */
package app.like.callback;

import com.obnotro.tiktok.fans.api.ApiService;
import com.obnotro.tiktok.fans.network.response.Result;
import com.obnotro.tiktok.fans.ui.like.GetVideoViewModel;

public class ResultCallback implements ApiService.RawCallback{
    public final GetVideoViewModel model;

    public ResultCallback(GetVideoViewModel model){
        this.model = model;

    }
    @Override
    public void onError(Exception e) {
        model.resultLiveData.postValue(null);
    }

    @Override
    public void onResponse(Object data) {
        Result result = (Result) data;
        // Unlike MediaCallback, the status is not checked, so a not-OK result that still carries
        // data is posted as it is.
        if(result != null && result.getData() != null){
            Object value = result.getData();
            model.resultLiveData.postValue(value);
        }else {
            model.resultLiveData.postValue(null);
        }
    }
}
