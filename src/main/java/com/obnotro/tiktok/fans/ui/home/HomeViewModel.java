/*
 * Holds the LiveData fields that the home screens read and write. The constructor starts a config
 * request as soon as the model is created, and upgradeLiveData is the only field this class
 * writes. Every other field is set by its observers' owners.
 */
package com.obnotro.tiktok.fans.ui.home;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.obnotro.tiktok.fans.api.ApiService;
import com.obnotro.tiktok.fans.api.FansApiService;
import com.obnotro.tiktok.fans.domain.Media;
import com.obnotro.tiktok.fans.network.response.GetMediaResponse;
import com.obnotro.tiktok.fans.network.response.Result;
import com.obnotro.tiktok.fans.utils.GetConfigResponse;
import com.obnotro.tiktok.fans.utils.NewVersion;

import java.util.List;

/**
 * Home-screen state, shared through the activity's provider. pageLiveData starts at 0, so the
 * first observer fetches the first page of media; the server's config is read once to post
 * upgradeLiveData when it asks for an upgrade.
 */
public class HomeViewModel extends ViewModel {

  public MutableLiveData<Boolean> loadingLiveData = new MutableLiveData<>();
  public MutableLiveData<Boolean> refreshLiveData = new MutableLiveData<>();
  public MutableLiveData<Boolean> toastLiveData = new MutableLiveData<>();
  public MutableLiveData<Integer> pageLiveData = new MutableLiveData<>(0);
  public MutableLiveData<Media> mediaLiveData = new MutableLiveData<>();
  public MutableLiveData<List<Media>> mediaListLiveData = new MutableLiveData<>();
  public MutableLiveData<GetMediaResponse> lockLiveData = new MutableLiveData<>();
  public MutableLiveData<NewVersion> upgradeLiveData = new MutableLiveData<>();
  /**
   * Has no initializer, so it is null until something assigns it.
   */
  public List<String> localIds;

  public HomeViewModel() {
    // Runs once for each ViewModel instance, so a rotation that keeps the model does not request
    // the config again.
    FansApiService.getConfig(new ApiService.ApiCallback() {
      @Override
      public Class getResponseClass() {
        return GetConfigResponse.class;
      }

      // A failure is ignored: no upgrade prompt is shown and the request is not retried.
      @Override
      public void onFailure(Exception e) {
      }

      @Override
      public void onSuccess(Object o) {
        // Nothing is posted when the result is null, not OK, has no data, or does not require an
        // upgrade.
        Result result = (Result) o;
        if (result != null && result.isOK() && result.getData() != null
            && ((GetConfigResponse) result.getData()).isMustUpgrade()) {
          // postValue is used because the callback may run off the main thread. The config
          // response can be posted as a NewVersion because it is a subtype of NewVersion.
          upgradeLiveData.postValue((GetConfigResponse) result.getData());
        }
      }
    });
  }
}
