/*
 * Runs the home screen where the user earns coins by liking or following promoted TikTok items,
 * and also shows lock, sale, check-in and purchase prompts. A fetch posted to pageLiveData fills
 * mediaListLiveData, refreshLiveData takes the head of that list into mediaLiveData, and the media
 * observer shows it and sets the shared media field. The do button opens the item's link for a
 * result; three seconds after the return, a step chain in the video or user view model tries one
 * source per step until one answers. The answer is compared with counts saved before the jump,
 * then feedback reports the outcome, credits coins and asks for the next item. The media field,
 * the localId list and the success and skip counters are shared by these callbacks, and most
 * checks need media to be non-null.
 */
package com.obnotro.tiktok.fans.ui.home;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.cbman.roundimageview.RoundImageView;
import com.obnotro.tiktok.fans.BaseFragment;
import com.obnotro.tiktok.fans.FansApplication;
import com.obnotro.tiktok.fans.MainActivity;
import com.obnotro.tiktok.fans.api.ApiService;
import com.obnotro.tiktok.fans.api.FansApiService;
import com.obnotro.tiktok.fans.config.DefaultConfig;
import com.obnotro.tiktok.fans.config.FansConfig;
import com.obnotro.tiktok.fans.config.RemoteConfig;
import com.obnotro.tiktok.fans.domain.Media;
import com.obnotro.tiktok.fans.domain.ProductItem;
import com.obnotro.tiktok.fans.domain.User;
import com.obnotro.tiktok.fans.network.response.GetMediaResponse;
import com.obnotro.tiktok.fans.network.response.Result;
import com.obnotro.tiktok.fans.ui.activity.GetUserViewModel;
import com.obnotro.tiktok.fans.ui.activity.LogoutActivity;
import com.obnotro.tiktok.fans.ui.activity.MyLoginActivity;
import com.obnotro.tiktok.fans.ui.activity.PayActivity;
import com.obnotro.tiktok.fans.ui.like.GetVideoViewModel;
import com.obnotro.tiktok.fans.ui.store.StoreViewModel;
import com.obnotro.tiktok.fans.ui.view.RiseNumberTextView;
import com.obnotro.tiktok.fans.user.UserLifecycle;
import com.obnotro.tiktok.fans.utils.ActionResult;
import com.obnotro.tiktok.fans.utils.AdsHelper;
import com.obnotro.tiktok.fans.utils.CheckinResponse;
import com.obnotro.tiktok.fans.utils.GetUseResponse;
import com.obnotro.tiktok.fans.utils.NewVersion;
import com.obnotro.tiktok.fans.utils.ResultCode;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.tiktok.followers.likes.mania.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import me.jessyan.autosize.internal.CustomAdapt;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Sizing through CustomAdapt scales this screen against a 667 dp height, because isBaseOnWidth
 * returns false.
 */
public class HomeFragment extends BaseFragment implements CustomAdapt, View.OnClickListener {

  /**
   * The four action codes are compared with Media.getAction(), and each one also selects a
   * rewarded-ad slot; ACTION_SKIP and ACTION_LIKE_FOLLOW are used only to pick ads.
   */
  public static final int ACTION_SKIP = 0;
  public static final int ACTION_LIKE = 1;
  public static final int ACTION_FOLLOW = 2;
  public static final int ACTION_LIKE_FOLLOW = 3;
  /**
   * MAX is the length of the on-sale countdown in seconds, and it is also the starting maximum of
   * both progress bars.
   */
  public static final int MAX = 30;
  /**
   * Posts delayed work on the main thread: restoring the buttons after a skip, the next sale
   * offer, the first sale offer and a later ad load.
   */
  public final Handler handler = new Handler(Looper.getMainLooper());
  public UserLifecycle userLifecycle;
  /**
   * The digg and following counts are saved in promote() before the link opens, and a check after
   * the return compares new counts against them.
   */
  public int oldDiggcount = 0;
  public int oldFollowing = 0;
  public TextView tvButton;
  public TextView tvOnSale;
  public TextView skipButton;
  public ProgressBar pbOnSaleProgress;
  public ProgressBar progressBar;
  public RoundImageView promoteImage;
  public TextView promoteUserName;
  /**
   * Last balance seen by the status observer; the coin animation moves by the difference between a
   * new balance and this value.
   */
  public int oldCredits;
  /**
   * Item on screen now; null while the queue is empty or a refresh is pending, and skip, promote
   * and the checks all branch on it.
   */
  public Media media;
  public GetVideoViewModel videoViewModel;
  public GetUserViewModel userViewModel;

  public HomeViewModel homeViewModel;

  /**
   * Like and follow counts grow each time an item of that kind is displayed, and they decide on
   * which items the extra rewarded ads appear; the success counts grow only in feedback on a
   * SUCCESS.
   */
  public int followCount;
  public int likeCount;
  public int followSuccessCount;
  public int likeSuccessCount;

  /**
   * skipCount is matched as text against the remote ad position lists, and successCount triggers a
   * prompt on every everyShow-th success.
   */
  public int skipCount = 0;
  public int successCount = 0;

  /**
   * showType alternates the every-fifth-success prompt: odd shows a rewarded ad and even shows the
   * once-buy dialog, and it starts at 1 so the ad comes first.
   */
  public int showType = 1;
  public int everyShow = 5;

  public StoreViewModel storeViewModel;
  public ImageView doButton;
  public ImageView ivCheckIn;
  public ImageView ivBuyOnce;
  /**
   * Ids of items still queued when a refill is requested. After the refresh observer assigns this
   * list to homeViewModel.localIds both names refer to one list, so clearing either one empties
   * the other.
   */
  public List<String> localId = new ArrayList<>();

  /**
   * Sale countdown now running; displayOnSale cancels it before it starts a new one.
   */
  public CountDownTimer timer;

  /**
   * Product offered by the sale bar; it is set to null between offers, so a tap then passes null
   * on to orderProduct.
   */
  public ProductItem item;

  /**
   * Epoch seconds at which the link was opened; the like checks subtract it from the time of their
   * answer.
   */
  public long jumTikTok;
  /**
   * Action of the item shown before; the placeholder image and button text change only when the
   * action differs, and the starting 0 makes the first like or follow item set them.
   */
  public int lastAction;
  /**
   * Lock countdown; lockScreen starts a new one only while this is null or no time is left, and
   * its onFinish sets it back to null.
   */
  public CountDownTimer lockEndTimeTask;
  public View opHelp;
  public ConstraintLayout lockCountDownlayout;
  public ProgressBar pbLockProgress;
  public ImageView ivAvatarDot;
  public ImageView ivVip;
  /**
   * The card dialog and the card it offers are kept so that a matching message from userLifecycle
   * can close that dialog.
   */
  public Dialog cardDialog;
  public ProductItem cardItem;
  /**
   * Pool the card dialog draws from without replacement; it is rebuilt once it is empty.
   */
  public List<ProductItem> cardProducts;
  public TextView tvHowGetCoins;
  public LinearLayout ivHomeBg;
  public ConstraintLayout mainView;
  public LinearLayout ivLockView;
  public LinearLayout ivLockView2;
  public TextView tvLockText;
  public ConstraintLayout layoutCountDown;

  /**
   * The 20-minute lock defaults apply until a server response with a lock replaces them in
   * lockScreen.
   */
  public int lockLeftMills = 20 * 60 * 1000;
  public int lockMinutes = 20;
  public int lockLeftMinutes = 20;
  public ImageView ivCheckButton = null;
  /**
   * Filled by queryCheckIn: when checkin is true the dialog opens by itself with an active button,
   * and checkedDays picks how many day marks show as done.
   */
  public boolean checkin;
  public int checkedDays;
  public Dialog checkinDialog;
  /**
   * Time of the last skip in milliseconds; the media observer keeps the buttons frozen until
   * FansConfig.MAX_INTERVAL has passed since then.
   */
  public long lastSkip;
  public final Random random = new Random();

  public InterstitialAd mInterstitialAd;
  /**
   * One rewarded ad per slot; loadRewardsAds and showRewardsAds choose the slot from the action
   * code.
   */
  public RewardedAd rewardedAd;
  public RewardedAd rewardedLikeAd;
  public RewardedAd rewardedFollowAd;
  public RewardedAd rewardedLikeFollowAd;

  public HomeFragment() {
  }

  /**
   * The model passed here is replaced in onCreateView by the one scoped to the activity.
   */
  public HomeFragment(HomeViewModel homeViewModel) {
    this.homeViewModel = homeViewModel;
  }

  @Override
  public float getSizeInDp() {
    return 667.0f;
  }

  @Override
  public boolean isBaseOnWidth() {
    return false;
  }

  /**
   * Wires every view and LiveData observer for the screen, then starts ads, the first sale offer,
   * the lock reset and the check-in query.
   */
  @Keep
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // The home and store models are scoped to the activity, so they are shared with other screens
    // of it; the video and user step models belong to this fragment alone.
    homeViewModel = new ViewModelProvider(getActivity()).get(HomeViewModel.class);
    videoViewModel = new ViewModelProvider(this).get(GetVideoViewModel.class);
    userViewModel = new ViewModelProvider(this).get(GetUserViewModel.class);
    storeViewModel = new ViewModelProvider(getActivity()).get(StoreViewModel.class);

    View view = inflater.inflate(R.layout.fragment_home, container, false);

    setupTitleBar(view, getResources().getString(R.string.tab_title_coins));

    progressBar = view.findViewById(R.id.progressBar);
    promoteImage = view.findViewById(R.id.promoteImage);
    promoteUserName = view.findViewById(R.id.promoteUserName);
    tvButton = view.findViewById(R.id.tvButton);
    ivBuyOnce = view.findViewById(R.id.ivBuyOnce);
    ivBuyOnce.setOnClickListener(this);
    ivAvatarDot = view.findViewById(R.id.ivAvatarDot);
    ivAvatarDot.setOnClickListener(this);
    // The avatar dot stays hidden only while the saved click value equals the current channel, so
    // a different channel shows it again.
    String dotClick = FansApplication.instance.getStringPref("dot_clicked", null);
    String channel = FansApplication.instance.channel;
    if (dotClick != null && channel.equals(dotClick)) {
      ivAvatarDot.setVisibility(View.GONE);
    }

    tvCoins = view.findViewById(R.id.tvCoins);
    tvCoins.setText(String.valueOf(FansApplication.coins));
    view.findViewById(R.id.ivCoins).setOnClickListener(this);
    view.findViewById(R.id.tvCoins).setOnClickListener(this);
    skipButton = view.findViewById(R.id.tvSkip);
    skipButton.setOnClickListener(this);
    view.findViewById(R.id.tvHowGetCoins).setOnClickListener(this);
    doButton = view.findViewById(R.id.ivButton);
    doButton.setOnClickListener(this);
    ivCheckIn = view.findViewById(R.id.ivCheckIn);
    ivCheckIn.setOnClickListener(this);
    ivVip = view.findViewById(R.id.ivVip);
    // The VIP badge appears here when lastSyncTime is positive; onResume also shows it when the
    // "vip" pref is positive.
    if (FansApplication.lastSyncTime > 0) {
      ivVip.setVisibility(View.VISIBLE);
      ivVip.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          showPromoteDialogWithPositiveText(getContext(), getString(R.string.vipTitle),
              getString(R.string.viPrivilege), "OK", null);
        }
      });
    }
    ImageView avatarImageView = view.findViewById(R.id.avatarImageView);
    avatarImageView.setOnClickListener(this);
    pbOnSaleProgress = view.findViewById(R.id.progress_horizontal);
    pbOnSaleProgress.setOnClickListener(this);
    tvOnSale = view.findViewById(R.id.tvOnSale);
    // The sale bar starts full; the countdown in displayOnSale lowers it one step per second.
    pbOnSaleProgress.setMax(MAX);
    pbOnSaleProgress.setProgress(MAX);
    User user = FansApplication.currentUser;
    if (user != null) {
      setProfile(user.getAvatar(), avatarImageView);
    }
    tvButton.setCompoundDrawablePadding(6);
    tvCoins = view.findViewById(R.id.tvCoins);
    ivHomeBg = view.findViewById(R.id.ivHomeBg);
    mainView = view.findViewById(R.id.mainView);
    layoutCountDown = view.findViewById(R.id.layoutCountDown);
    tvHowGetCoins = view.findViewById(R.id.tvHowGetCoins);
    opHelp = view.findViewById(R.id.opHelp);

    ivLockView = view.findViewById(R.id.ivLockView);
    ivLockView2 = view.findViewById(R.id.ivLockView2);
    lockCountDownlayout = view.findViewById(R.id.LockCountDownlayout);

    pbLockProgress = view.findViewById(R.id.progress_lock_horizontal);
    pbLockProgress.setOnClickListener(this);

    tvLockText = view.findViewById(R.id.tvLockText);
    // The lock bar holds MAX only until lockScreen sets its maximum and progress in milliseconds.
    pbLockProgress.setMax(MAX);
    pbLockProgress.setProgress(MAX);

    // Any failure while setting up a game button, such as the GIF failing to decode, is printed
    // and does not stop the rest of the setup.
    try {
      GifImageView ivWinPrize = view.findViewById(R.id.ivWinPrize);
      ivWinPrize.setClickable(true);
      ivWinPrize.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          getMainActivity().logEvent("gamebutton_click");
          Uri uri = Uri.parse(RemoteConfig.config.getH5GameWebURL());
          Intent intent = new Intent(Intent.ACTION_VIEW).setData(uri);
          startActivity(intent);
        }
      });
      if (RemoteConfig.config.isShowH5Game()) {
        ivWinPrize.setVisibility(View.VISIBLE);
      } else {
        ivWinPrize.setVisibility(View.INVISIBLE);
      }
      // The bundled GIF is set first, and a non-empty remote icon URL then has Glide load over it.
      ivWinPrize.setImageDrawable(new GifDrawable(getResources(), R.drawable.win_prize));

      String iconUrl = RemoteConfig.config.getH5GameIconURL();
      if (!TextUtils.isEmpty(iconUrl)) {
        Glide.with(this)
            .load(iconUrl).into(ivWinPrize);
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
    // When the GameZop flag is off, the button is hidden and gets no click handler.
    try {
      GifImageView ivWinPrize2 = view.findViewById(R.id.ivWinPrize2);
      if (RemoteConfig.config.isShowGameZop()) {
        ivWinPrize2.setClickable(true);
        ivWinPrize2.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            try {
              getMainActivity().logEvent("gamezop_click");
              Uri uri = Uri.parse(RemoteConfig.config.getGamezopWebURL());
              Intent intent = new Intent(Intent.ACTION_VIEW).setData(uri);
              startActivity(intent);
            } catch (Throwable e) {
            }
          }
        });
        ivWinPrize2.setImageDrawable(new GifDrawable(getResources(), R.drawable.gamezop));
        ivWinPrize2.setVisibility(View.VISIBLE);
      } else {
        ivWinPrize2.setVisibility(View.INVISIBLE);
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
    // The lock view sells one fixed product through the same order path as the other offers.
    ivLockView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        getMainActivity().logEvent("350coins_luckydraw_click");
        ProductItem item = getMainActivity().findProduct("tm_2share_350coins_luckydraw");
        orderProduct(item);
      }
    });

    // The shared UserLifecycle watches this fragment's lifecycle, and its LiveData is observed
    // with the activity as owner.
    userLifecycle = UserLifecycle.instance;
    getLifecycle().addObserver(userLifecycle);
    userLifecycle.messageLiveData.observe(getActivity(), new Observer<String>() {
      @Override
      public void onChanged(String s) {
        // A message equal to the shown card's product id closes the card dialog; any other message
        // is ignored.
        if (cardItem != null && cardDialog != null) {
          if (cardItem.productId.equals(s)) {
            try {
              cardDialog.dismiss();
            } catch (Throwable throwable) {
            }
          }
        }
      }
    });
    userLifecycle.statusLiveData.observe(getActivity(), new Observer<Integer>() {
      @Override
      public void onChanged(Integer integer) {
        // A null balance or one equal to oldCredits is ignored. For example, oldCredits 100 and a
        // new 150 give added 50, so an idle view animates from fromNumber to fromNumber + 50 over
        // one second.
        if (integer != null && oldCredits != integer) {
          RiseNumberTextView coinsView = tvCoins;
          int added = integer - oldCredits;
          // the target only moves while no animation is running
          if (coinsView.state != 1) {
            coinsView.toNumber = coinsView.fromNumber + added;
          }
          coinsView.duration = 1000L;
          // While an animation runs, the new difference is not added to its target, yet oldCredits
          // still moves to the new balance below.
          if (coinsView.state != 1) {
            coinsView.state = 1;
            if (coinsView.numberType == 1) {
              ValueAnimator animator = ValueAnimator.ofInt((int) coinsView.fromNumber,
                  (int) coinsView.toNumber);
              animator.setDuration(coinsView.duration);
              animator.addUpdateListener(animation -> coinsView.onIntUpdate(animation));
              animator.start();
            } else {
              ValueAnimator animator = ValueAnimator.ofFloat(coinsView.fromNumber,
                  coinsView.toNumber);
              animator.setDuration(coinsView.duration);
              animator.addUpdateListener(animation -> coinsView.onFloatUpdate(animation));
              animator.start();
            }
          }
          oldCredits = integer;
        }
      }
    });
    // A null value leaves the spinner as it is; true shows it and false hides it.
    homeViewModel.loadingLiveData.observe(getActivity(), new Observer<Boolean>() {
      @Override
      public void onChanged(Boolean aBoolean) {
        if (aBoolean != null) {
          if (aBoolean) {
            progressBar.setVisibility(View.VISIBLE);
          } else {
            progressBar.setVisibility(View.INVISIBLE);
          }
        }
      }
    });

    // The upgrade dialog cannot be dismissed; its button opens the upgrade URL, and a failure to
    // start that activity is ignored.
    homeViewModel.upgradeLiveData.observe(getActivity(), new Observer<NewVersion>() {
      @Override
      public void onChanged(final NewVersion newVersion) {
        showNonCancelableDialog(getActivity(), newVersion.getUpgradeTitle(),
            newVersion.getUpgradeContent(),
            getString(R.string.upgrade), new OnClickListener() {
              @Override
              public void onClick(View v) {
                Uri uri = Uri.parse(newVersion.getUpgradeUrl());
                Intent intent = new Intent(Intent.ACTION_VIEW).setData(uri);
                try {
                  startActivity(intent);
                } catch (Throwable t) {
                }
              }
            });
      }
    });
    // Moves to the next queued item, or shows the limit dialog and restores the buttons when the
    // queue is empty.
    homeViewModel.refreshLiveData.observe(getActivity(), new Observer<Boolean>() {
      @Override
      public void onChanged(Boolean refresh) {
        if (refresh != null && refresh) {
          // The old item and its display are cleared first, so a tap during the change finds media
          // null.
          media = null;
          resetDisplay();
          List<Media> list = homeViewModel.mediaListLiveData.getValue();
          if (list != null && list.size() > 0) {
            homeViewModel.loadingLiveData.postValue(true);
            // The head item is removed in place from the list held by mediaListLiveData, so that
            // LiveData always holds the items not yet shown. For example, three queued items leave
            // two after this removal, which triggers the refill below.
            Media next = list.remove(0);
            homeViewModel.mediaLiveData.postValue(next);
            // When two or fewer items remain, this records their ids plus the one just taken. Page
            // 0 then sends them as "ids", so the server leaves them out of the batch it appends.
            if (list.size() <= 2) {
              localId.clear();
              for (Media m : list) {
                localId.add(m.getId());
              }
              localId.add(next.getId());
              homeViewModel.localIds = localId;
              homeViewModel.pageLiveData.postValue(0);
            }
          } else {
            showLimit();
            restoreButton();
          }
        }
      }
    });
    // Shows the item that refresh chose, or clears the display for a null item, then unfreezes the
    // buttons.
    homeViewModel.mediaLiveData.observe(getActivity(), new Observer<Media>() {
      @Override
      public void onChanged(Media mediaPage) {
        if (mediaPage != null) {
          media = mediaPage;
          displayPromote(media);
        } else {
          media = null;
          resetDisplay();
        }
        // Keeps the buttons frozen until FansConfig.MAX_INTERVAL milliseconds have passed since
        // the last skip. For example, with a 3000 ms interval and a skip 1000 ms ago, they come
        // back after 2000 ms. A zero lastSkip makes remaining negative, so they come back at once.
        long remaining = FansConfig.MAX_INTERVAL - (System.currentTimeMillis() - lastSkip);
        if (remaining > 0) {
          handler.postDelayed(new Runnable() {
            @Override
            public void run() {
              restoreButton();
            }
          }, remaining);
        } else {
          restoreButton();
        }
      }
    });
    // Drops fetched items that are still recorded in localId, then starts the first item when
    // nothing is on screen; an empty or null list changes nothing.
    homeViewModel.mediaListLiveData.observe(getActivity(), new Observer<List<Media>>() {
      @Override
      public void onChanged(List<Media> medias) {
        if (medias != null && !medias.isEmpty()) {
          if (localId.size() > 0) {
            int size = medias.size();
            // Walking from the end lets remove(i) run without shifting items that are still to be
            // visited.
            for (int i = size - 1; i >= 0; i--) {
              Media media = medias.get(i);
              if (localId.contains(media.getId())) {
                medias.remove(i);
              }
            }
            localId.clear();
          }
          // While an item is already shown, the new list only refills the queue, and the next
          // refresh takes its head.
          if (media == null) {
            homeViewModel.refreshLiveData.postValue(true);
          }
        }
      }
    });
    // Fetches a page of items: the value 0 appends the result to the queue, and any other value,
    // such as the 1 a lock's end posts, replaces the queue. The page number itself is not sent.
    homeViewModel.pageLiveData.observe(getActivity(), new Observer<Integer>() {
      @Override
      public void onChanged(Integer integer) {
        if (integer != null) {
          final boolean append = integer == 0;
          final HomeViewModel model = homeViewModel;
          HashMap<String, String> map = new HashMap<>();
          List<String> ids = model.localIds;
          // ids the client still holds, so the server does not send them again
          if (ids != null && ids.size() > 0) {
            // Joins the ids with commas, so ["a","b","c"] is sent as "a,b,c".
            StringBuilder builder = new StringBuilder();
            builder.append(model.localIds.get(0));
            for (int i = 1; i < model.localIds.size(); i++) {
              builder.append(",");
              builder.append(model.localIds.get(i));
            }
            map.put("ids", builder.toString());
            if (append) {
              // the queued ones stay: the list observer must not strip them from the appended list
              ids.clear();
            }
          }
          FansApiService.getMedia(map, new ApiService.ApiCallback() {
            @Override
            public Class getResponseClass() {
              return GetMediaResponse.class;
            }

            @Override
            public void onFailure(Exception e) {
              // nothing arrives: the spinner that a lock's end started goes
              model.loadingLiveData.postValue(false);
            }

            @Override
            public void onSuccess(Object o) {
              Result result = (Result) o;
              if (result != null && result.isOK()) {
                GetMediaResponse response = (GetMediaResponse) result.getData();
                // Every successful answer goes to the lock observer, which locks the screen only
                // when the response says so.
                model.lockLiveData.postValue(response);
                List<Media> medias = response.getMedias();
                List<Media> current = model.mediaListLiveData.getValue();
                // Appending adds to the current list and posts that same list object; with no
                // current list, the fetched list is posted on its own.
                if (append && current != null && medias != null) {
                  current.addAll(medias);
                  medias = current;
                }
                model.mediaListLiveData.postValue(medias);
              }
            }
          });
        }
      }
    });
    // Toast events are received and ignored.
    homeViewModel.toastLiveData.observe(getActivity(), new Observer<Boolean>() {
      @Override
      public void onChanged(Boolean aBoolean) {
      }
    });
    // Runs one like-check source per step. Steps are 1-based indexes into RemoteConfig.video,
    // whose entries name sources 1 to 4; with that list empty, the step itself is the source. For
    // example, with ["3","1"], step 1 uses source 3, a null answer leads to step 2 and source 1,
    // and step 3 is past the end, so it resets and reports failure.
    videoViewModel.stepLiveData.observe(getActivity(), new Observer<Integer>() {
      @Override
      public void onChanged(Integer step) {
        // The item's tid is read before any branch, so the chain needs a current item.
        String id = media.getTid();
        List<String> theVideoList = RemoteConfig.video;
        int theVideoStep = step;
        if (theVideoList != null && theVideoList.size() > 0) {
          if (step > theVideoList.size()) {
            videoViewModel.currentStep = 1;
            checkLikeFollowFailed();
            restoreButton();
            return;
          }
          // Entries must be integer text; parseInt throws on anything else.
          theVideoStep = Integer.parseInt(theVideoList.get(step - 1));
        }
        final GetVideoViewModel model = videoViewModel;
        // Sources 1 and 4 fetch the user's profile, and sources 2 and 3 fetch the video; each one
        // posts its data or null to resultLiveData.
        switch (theVideoStep) {
          case 1:
            ApiService.getUserByPrivateApi(FansApplication.currentUser.getUsername(),
                new ApiService.RawCallback() {
                  @Override
                  public void onResponse(Object o) {
                    model.resultLiveData.postValue(o != null ? ((Result) o).getData() : null);
                  }

                  @Override
                  public void onError(Exception e) {
                    model.resultLiveData.postValue(null);
                  }
                });
            break;
          case 2:
            videoViewModel.loadVideo(id);
            break;
          case 3:
            FansApiService.getTikVideo(id, new ApiService.ApiCallback() {
              @Override
              public Class getResponseClass() {
                return Media.class;
              }

              @Override
              public void onFailure(Exception e) {
                model.resultLiveData.postValue(null);
              }

              @Override
              public void onSuccess(Object o) {
                Result result = (Result) o;
                model.resultLiveData.postValue(result != null ? result.getData() : null);
              }
            });
            break;
          case 4:
            ApiService.getUserByWebApi(FansApplication.currentUser.getUsername(),
                new ApiService.RawCallback() {
                  @Override
                  public void onResponse(Object o) {
                    model.resultLiveData.postValue(o != null ? ((Result) o).getData() : null);
                  }

                  @Override
                  public void onError(Exception e) {
                    model.resultLiveData.postValue(null);
                  }
                });
            break;
          default:
            checkLikeFollowFailed();
            restoreButton();
        }
        // The step is advanced after the dispatch, so the null-result path in the result observer
        // continues with the next source.
        videoViewModel.currentStep = step + 1;
      }
    });
    // Checks a like from either kind of answer; a null answer moves the chain to its next step.
    videoViewModel.resultLiveData.observe(getActivity(), new Observer<Object>() {
      @Override
      public void onChanged(Object object) {
        if (object != null) {
          // A video answer is judged by its like count against the count the item had before the
          // jump.
          if (object instanceof Media) {
            Media responseMedia = (Media) object;
            int diggCount = responseMedia.getLikesCount();
            checkLikeResult(diggCount, responseMedia.isPromoted());
          } else if (object instanceof User) {
            User user = (User) object;
            // A baseline still at 0 is replaced by the stored user's positive digg count before
            // the stored user is overwritten with the fetched one.
            int count = FansApplication.currentUser.getDiggCount();
            if (count > 0 && oldDiggcount == 0) {
              oldDiggcount = count;
            }
            FansApplication.currentUser = user;
            checkLikeResult(oldDiggcount, user, media.isPromoted());
          }
        } else {
          // no result from this source, try the next step
          videoViewModel.stepLiveData.postValue(videoViewModel.currentStep);
        }
      }
    });
    // Runs one follow-check source per step, in the same way as the video chain: a step indexes
    // RemoteConfig.user when that list is set, and it maps to the private, API or web follow
    // lookup.
    userViewModel.stepLiveData.observe(getActivity(), new Observer<Integer>() {
      @Override
      public void onChanged(Integer step) {
        String username = FansApplication.currentUser.getUsername();

        int theUserStep = step;
        List<String> theUserList = RemoteConfig.user;
        if (theUserList != null && theUserList.size() > 0) {
          // Past the end of the list, the step is reset to 1 and the follow is reported as failed.
          if (step > theUserList.size()) {
            userViewModel.currentStep = 1;
            checkLikeFollowFailed();
            restoreButton();
            return;
          }
          theUserStep = Integer.parseInt(theUserList.get(step - 1));
        }

        switch (theUserStep) {
          case 1:
            userViewModel.followWithPrivate(username);
            break;
          case 2:
            userViewModel.followWithApi();
            break;
          case 3:
            userViewModel.followWithWeb(username);
            break;
          // An unknown source sets step to 0, so currentStep below becomes 1 for the next attempt.
          default:
            step = 0;
            checkLikeFollowFailed();
            restoreButton();
        }
        userViewModel.currentStep = step + 1;
      }
    });

    // Only a result whose data is null and whose code is not NO_DATA advances the chain; data on
    // any other result goes to the follow check.
    userViewModel.resultLiveData.observe(getActivity(), new Observer<Result>() {
      @Override
      public void onChanged(Result result) {
        // 1101: the username has been renamed
        if (result != null && result.getCode() == ResultCode.NO_DATA) {
          Toast toast = Toast
              .makeText(getMainActivity(), getResources().getText(R.string.rename_username_notice),
                  Toast.LENGTH_SHORT);
          toast.show();
          restoreButton();
        } else if (result != null && result.getData() != null) {
          checkFollowResult(oldFollowing, (User) result.getData());
        } else {
          userViewModel.stepLiveData.postValue(userViewModel.currentStep);
        }
      }
    });

    // Locks the screen only for a response that asks for it; other responses pass through without
    // effect.
    this.homeViewModel.lockLiveData.observe(getActivity(), new Observer<GetMediaResponse>() {
      @Override
      public void onChanged(GetMediaResponse response) {
        if (response != null) {
          if (response.isLockScreen()) {
            lockScreen(response);
          }
        }
      }
    });
    // The ads set up here use remote ad unit ids and position lists, so RemoteConfig must be
    // loaded before this view is created.
    initAds();
    cardProducts = getCardProducts();
    // The first sale offer appears two seconds after setup, with a product picked by weight.
    if (RemoteConfig.homeOnSale) {
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          int rand = getRandByWeight();
          displayOnSale(rand);
        }
      }, 2000);
    }
    // Starts from the unlocked layout; a later page response with a lock switches to the lock
    // views.
    unLockScreen();
    // The like-follow slot is requested here and again ten seconds later by initAds.
    loadRewardsAds(ACTION_LIKE_FOLLOW);
    queryCheckIn();
    return view;
  }

  /**
   * Reloads the user if it was cleared, and updates the once-buy and VIP buttons from prefs
   * changed while the screen was away.
   */
  @Override
  public void onResume() {
    super.onResume();
    if (FansApplication.currentUser == null) {
      FansApplication.currentUser = FansApplication.instance.loadUser();
    }
    // A stored once_buy of "1" hides the once-buy button, and the card pool also leaves that
    // product out.
    if ("1".equals(FansApplication.instance.getStringPref("once_buy", "0"))
        && ivBuyOnce.getVisibility() == View.VISIBLE) {
      ivBuyOnce.setVisibility(View.INVISIBLE);
    }
    if (FansApplication.instance.prefs.getInt("vip", 0) > 0
        && ivVip.getVisibility() == View.INVISIBLE) {
      ivVip.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Fetches today's check-in state into checkin and checkedDays, and opens the dialog when a
   * check-in is available; failures are ignored.
   */
  private void queryCheckIn() {
    FansApiService.queryCheckin(new ApiService.ApiCallback() {
      @Override
      public Class getResponseClass() {
        return CheckinResponse.class;
      }

      @Override
      public void onFailure(Exception e) {
      }

      @Override
      public void onSuccess(Object o) {
        final Result result = (Result) o;
        if (result != null && result.isOK()) {
          final CheckinResponse response = (CheckinResponse) result.getData();
          checkin = response.isCheckIn();
          checkedDays = response.getCheckedDays();
          // The dialog is built through runOnUiThread, so it runs on the main thread whatever
          // thread the callback uses.
          getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
              if (checkin) {
                showCheckinDialog();
              }
            }
          });
        }
      }
    });
  }

  /**
   * Reverses frozeButton and hides the spinner; the spinner change goes through postValue, so it
   * applies on a later main-thread pass.
   */
  public final void restoreButton() {
    skipButton.setEnabled(true);
    skipButton.setClickable(true);
    skipButton.setAlpha(1f);

    doButton.setEnabled(true);
    doButton.setClickable(true);
    doButton.setAlpha(1f);
    homeViewModel.loadingLiveData.postValue(false);
  }

  /**
   * Reports a like, follow or skip outcome to the server together with a snapshot of the item and
   * the current user. On SUCCESS it updates the counters, credits the item's coins locally and may
   * show a prompt. The server's balance then corrects the local one, and on SUCCESS the next item
   * is requested.
   */
  public void feedback(final Media media, final ActionResult result, String type) {
    Map<String, String> params = new HashMap<>();
    params.put("id", media.getId());
    params.put("action", media.getAction() + "");
    params.put("credits", FansApplication.coins + "");
    params.put("result", result.getValue() + "");
    params.put("uid", media.getUid());
    params.put("username", media.getUsername());
    params.put("tid", media.getTid());
    if (!TextUtils.isEmpty(media.getMsg())) {
      params.put("msg", media.getMsg());
    }
    // Like items send their like count; other items send the user's following count and the item's
    // fan count.
    if (media.isLike()) {
      params.put("likeCount", "" + media.getLikesCount());
    } else {
      params.put("followingCount", FansApplication.currentUser.getFollowing() + "");
      params.put("fansCount", media.getFansCount() + "");
    }
    params.put("oldCount", "" + media.getOldValue());
    User user = FansApplication.currentUser;

    params.put("userFollowingCount", String.valueOf(user.getFollowing()));
    params.put("userFansCount", String.valueOf(user.getFans()));
    params.put("userVideoCount", String.valueOf(user.getVideo()));
    params.put("userDiggCount", String.valueOf(user.getDiggCount()));
    params.put("userLikeCount", String.valueOf(user.getHeart()));
    params.put("userSecret", String.valueOf(user.isSecret()));
    params.put("userAvatar", user.getAvatar());
    params.put("userUniqueId", user.getUsername());
    params.put("checkType", type);
    int action = media.getAction();
    String logKey;
    if (result == ActionResult.SUCCESS) {
      logKey = media.isLike() ? "like_success" : "follow_success";
      if (media.isLike()) {
        likeSuccessCount++;
      } else {
        followSuccessCount++;
      }
      successCount++;
      // the server credits the same, so its answer below matches and the counter moves to it
      FansApplication.instance.setCoins(FansApplication.coins + media.getCredits());
      // With everyShow 5, the 5th, 10th, 15th and later successes each show a prompt, and showType
      // alternates them: 1 gives an ad, 2 the once-buy dialog, 3 an ad again.
      if (successCount % everyShow == 0) {
        if (showType % 2 == 0) {
          showOnceBuyDialog(true);
        } else {
          showRewardsAds(ACTION_LIKE_FOLLOW);
        }
        showType++;
      }
      // Past MAX_LIKE_SUCCESS successes, the like ad appears only when the number of like items
      // shown is a multiple of INTERVAL_ADS; follows follow the same rule.
      if (action == ACTION_LIKE && likeSuccessCount >= FansConfig.MAX_LIKE_SUCCESS) {
        if (likeCount % FansConfig.INTERVAL_ADS == 0) {
          showRewardsAds(ACTION_LIKE);
        }
      }

      if (action == ACTION_FOLLOW && followSuccessCount >= FansConfig.MAX_FOLLOW_SUCCESS) {
        if (followCount % FansConfig.INTERVAL_ADS == 0) {
          showRewardsAds(ACTION_FOLLOW);
        }
      }
    } else {
      logKey = media.isLike() ? "like_failed" : "follow_failed";
    }
    // One success before each threshold, the matching ad is requested so that it can be ready when
    // the threshold is reached; this runs for every outcome, not only successes.
    if (likeSuccessCount == FansConfig.MAX_LIKE_SUCCESS - 1) {
      loadRewardsAds(ACTION_LIKE);
    }
    if (followSuccessCount == FansConfig.MAX_FOLLOW_SUCCESS - 1) {
      loadRewardsAds(ACTION_FOLLOW);
    }
    getMainActivity().logEvent(logKey);
    // Any outcome other than SUCCESS does not refresh from here; skip and the check methods post
    // the refresh themselves.
    FansApiService.feedback(params, new ApiService.ApiCallback() {
      @Override
      public Class getResponseClass() {
        return GetUseResponse.class;
      }

      @Override
      public void onFailure(Exception e) {
        // Without an answer the next item is still requested after a success, and the local credit
        // stays as it is.
        if (result == ActionResult.SUCCESS) {
          homeViewModel.refreshLiveData.postValue(true);
        }
      }

      @Override
      public void onSuccess(Object o) {
        Result userResult = (Result) o;
        GetUseResponse response = (GetUseResponse) userResult.getData();
        // an error answer carries no balance: it goes as a failure does
        if (response == null) {
          onFailure(null);
          return;
        }
        // A server balance that differs from the local one replaces it and shows the action's
        // error dialog.
        if (response.getCredits() != FansApplication.coins) {
          FansApplication.instance.setCoins(response.getCredits());
          getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
              tvCoins.setText(String.valueOf(FansApplication.coins));
              showLikeFollowError(media.getAction());
            }
          });
        }
        // The balance posted here drives the coin animation in the status observer.
        if (result == ActionResult.SUCCESS) {
          userLifecycle.statusLiveData.postValue(response.getCredits());
          homeViewModel.refreshLiveData.postValue(true);
        }
      }
    });
  }

  /**
   * Logs the offered coin count before ordering; with a null item only the order is attempted.
   */
  private void buyOnSale(ProductItem item) {
    if (item != null) {
      getMainActivity().logEvent(String.format("sp_%sCoins_Click", item.credits));
    }
    orderProduct(item);
  }

  /**
   * Shows one sale offer for MAX seconds, then plans the next one. The index wraps by the product
   * count, so 5 with 3 products picks the item at 2.
   */
  public synchronized void displayOnSale(int index) {
    int size = DefaultConfig.COUNT_DOWN_PRODUCT.size();
    item = DefaultConfig.COUNT_DOWN_PRODUCT.get(index % size);
    // Only one sale countdown may run, because the bar and the item field are shared.
    if (this.timer != null) {
      try {
        this.timer.cancel();
      } catch (Exception e) {
      }
    }
    String onSaleTitle = String.format("%s Coins   $%s", item.credits, item.price);
    tvOnSale.setText(onSaleTitle);
    // The next offer appears 20 to 29 seconds after this one ends, because delaySeconds is 20
    // plus a draw from 0 to 9.
    int extraSeconds = random.nextInt(10);
    int delaySeconds = 20 + extraSeconds;
    layoutCountDown.setVisibility(View.VISIBLE);
    // Runs MAX seconds with one tick per second, lowering the bar from MAX.
    timer = new CountDownTimer(MAX * 1000, 1000) {

      int seconds = MAX;

      @Override
      public void onTick(long millisUntilFinished) {
        // The bar shows the value before the decrement, so the first tick leaves it at MAX.
        pbOnSaleProgress.setProgress(seconds--);
      }

      // When the offer ends, the sale row is hidden and the item is cleared, so taps between
      // offers order nothing valid.
      @Override
      public void onFinish() {
        layoutCountDown.setVisibility(View.GONE);
        item = null;
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            displayOnSale(getRandByWeight());
          }
        }, delaySeconds * 1000);
      }
    };
    timer.start();
  }

  /**
   * Handles the return from the opened link, whatever the request or result code.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    // With no current item, the screen resets and shows the limit dialog instead of checking
    // anything.
    if (this.media == null) {
      resetDisplay();
      restoreButton();
      this.showPromoteDialog(this.getContext(), this.getString(R.string.home_limitation_title),
          this.getString(R.string.home_limitation), null);
      return;
    }
    // back from the app: check the like or follow after a short delay
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        // Like items start the video chain at step 1; any other action starts the user follow
        // chain.
        if (media.getAction() == ACTION_LIKE) {
          videoViewModel.currentStep = 1;
          videoViewModel.stepLiveData.postValue(videoViewModel.currentStep);
        } else {
          userViewModel.currentStep = 1;
          userViewModel.stepLiveData.postValue(userViewModel.currentStep);
        }
      }
    }, 3000);
  }

  /**
   * Skipping is refused for forced items; otherwise it freezes the buttons, records the time, asks
   * for the next item and reports the skip.
   */
  private void skip() {
    // A forced item leaves the buttons as they are, and onClick still checks the ad positions
    // afterwards.
    if (this.media != null && this.media.isForce()) {
      return;
    }
    skipCount++;
    getMainActivity().logEvent("skip_click");
    frozeButton();
    lastSkip = System.currentTimeMillis();
    // postValue runs the refresh observer later on the main thread, so this.media is still the
    // skipped item when feedback below reads it.
    this.homeViewModel.refreshLiveData.postValue(true);
    if (media != null) {
      feedback(this.media, ActionResult.SKIP, "skip");
    }
  }

  /**
   * Saves the baseline counts and opens the item's link for a result, which leads to
   * onActivityResult and the check chains.
   */
  private void promote() {
    if (media == null) {
      showLimit();
      resetDisplay();
      restoreButton();
      return;
    }
    homeViewModel.loadingLiveData.postValue(true);
    if (media != null) {
      if (media.isLike()) {
        getMainActivity().logEvent("like_click");
        // Refreshes the item's like count as the baseline for the check; the answer is applied
        // only when its item id matches, and it may arrive after the jump.
        ApiService.getVideo(media.getTid(), new ApiService.RawCallback() {
          @Override
          public void onResponse(Object o) {
            Media m = (Media) ((Result) o).getData();
            if (m != null) {
              if (m.getItemId().equals(media.getItemId())) {
                media.setLikesCount(m.getLikesCount());
              }
            }
          }

          @Override
          public void onError(Exception e) {
          }
        });
      } else {
        getMainActivity().logEvent("follow_click");
      }
    }
    if (FansApplication.currentUser == null) {
      FansApplication.currentUser = FansApplication.instance.loadUser();
    }
    User user = FansApplication.currentUser;
    // The baselines are left unchanged when no user could be loaded.
    if (user != null) {
      oldDiggcount = user.getDiggCount();
      oldFollowing = FansApplication.currentUser.getFollowing();
    }

    // The jump time is kept in seconds, the same unit the checks use with the promote interval.
    jumTikTok = System.currentTimeMillis() / 1000;
    String uri = media.getTid();
    Intent intent = new Intent(Intent.ACTION_VIEW)
        .setData(Uri.parse(uri));
    // Request code 1 is passed, though onActivityResult does not look at it.
    this.startActivityForResult(intent, 1);
  }

  /**
   * Disables both buttons at half opacity and shows the spinner until restoreButton runs.
   */
  private void frozeButton() {
    homeViewModel.loadingLiveData.postValue(true);
    skipButton.setEnabled(false);
    skipButton.setClickable(false);
    skipButton.setAlpha(0.5f);
    doButton.setEnabled(false);
    doButton.setClickable(false);
    doButton.setAlpha(0.5f);
  }

  /**
   * Routes every click handled by this fragment; the web-login gate can take over the do button
   * before any other handling.
   */
  @Override
  public void onClick(View v) {
    // The gate applies only while web login is enabled and the saved login type is not "web".
    if (RemoteConfig.config.isEnableWebLogin() && !"web"
        .equals(FansApplication.instance.getStringPref("login_type", ""))) {
      if (R.id.ivButton == v.getId()) {
        int day = RemoteConfig.config.getLoginAfterDay();
        long now = System.currentTimeMillis() / 1000;
        long first = FansApplication.instance.prefs.getLong("first_open", now);
        // For example, a getLoginAfterDay of 3 sends the do button to login once 259200 seconds
        // have passed since first_open. A missing first_open defaults to now, so the gate then
        // opens only when the day count is 0.
        if ((now - first) >= (day * 24 * 60 * 60)) {
          Intent intent = new Intent(getActivity(), MyLoginActivity.class);
          startActivity(intent);
          getMainActivity().logEvent("weblogin_request");
          return;
        }
      }
    }
    // Both coin views open tab 3 and post 1 to countLiveData.
    if (v.getId() == R.id.ivCoins || v.getId() == R.id.tvCoins) {
      tvCoins.setText(String.valueOf(FansApplication.coins));
      ((MainActivity) getActivity()).selectTab(3);
      userLifecycle.countLiveData.postValue(1);
    } else if (R.id.avatarImageView == v.getId() || R.id.ivAvatarDot == v.getId()) {
      Activity activity = getActivity();
      Intent intent = new Intent(activity, LogoutActivity.class);
      activity.startActivity(intent);
      if (this.ivAvatarDot.getVisibility() == View.VISIBLE) {
        FansApplication.instance
            .putPref("dot_clicked", FansApplication.instance.channel);
        ivAvatarDot.setVisibility(View.GONE);
      }
      getMainActivity().logEvent("profile_click");
    } else if (R.id.tvHowGetCoins == v.getId()) {
      Uri uri = Uri.parse(
          "https://files.example/static/how_to_get_coins.txt");
      Intent it = new Intent();
      it.setAction(Intent.ACTION_VIEW);
      it.setData(uri);
      try {
        startActivity(it);
      } catch (Exception e) {
      }
    } else if (R.id.ivButton == v.getId()) {
      frozeButton();
      promote();
    } else if (R.id.tvSkip == v.getId()) {
      skip();
      if (RemoteConfig.homeInterPostion != null) {
        // Positions are compared as text, so a list holding "3" fires on the third skip.
        if (RemoteConfig.homeInterPostion.contains(String.valueOf(skipCount))) {
          showAds();
        }
      }
      if (RemoteConfig.homeRewardsPostion != null) {
        if (RemoteConfig.homeRewardsPostion.contains(String.valueOf(skipCount))) {
          showRewardsAds(ACTION_SKIP);
        }
      }
    } else if (R.id.ivBuyOnce == v.getId()) {
      getMainActivity().logEvent("salebutton_click");
      showOnceBuyDialog(false);
    } else if (R.id.progress_horizontal == v.getId()) {
      buyOnSale(item);
    } else if (R.id.ivCheckIn == v.getId()) {
      getMainActivity().logEvent("checkinicon_click");
      showCheckinDialog();
    }
  }

  /**
   * Builds the check-in dialog with a transparent, full-width window. It marks days 1 up to
   * checkedDays (at most seven), using special images for days 3 and 7. The check button is active
   * only when a check-in is available.
   */
  public final void showCheckinDialog() {
    checkinDialog = new Dialog(getContext());
    View checkView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_checkin, null);
    checkinDialog.setContentView(checkView);
    Window window = checkinDialog.getWindow();
    if (window != null) {
      ColorDrawable dw = new ColorDrawable(0x00000000);
      window.setBackgroundDrawable(dw);
    }

    Window dialogWindow = checkinDialog.getWindow();
    if (dialogWindow != null) {
      dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
          WindowManager.LayoutParams.WRAP_CONTENT);
    }
    ImageView close = checkView.findViewById(R.id.iv_close);
    ivCheckButton = checkView.findViewById(R.id.ivCheckButton);
    // The day marks are found by the tags "ivDay1" to "ivDay7" in the layout.
    if (checkedDays > 0) {
      int l = checkedDays;
      if (checkedDays > 7) {
        l = 7;
      }
      for (int i = 1; i <= l; i++) {
        ImageView ivDaySelected = checkView.findViewWithTag("ivDay" + i);
        if (i == 3) {
          ivDaySelected.setImageResource(R.drawable.day3_selected);
        } else if (i == 7) {
          ivDaySelected.setImageResource(R.drawable.day7_selected);
        } else {
          ivDaySelected.setImageResource(R.drawable.day_selected);
        }
      }
    }
    if (checkin) {
      ivCheckButton.setImageResource(R.drawable.checkin);
    } else {
      // With no check-in available, the button shows the image for the next day and is disabled: t
      // is checkedDays + 1, so 1 checked day gives t = 2.
      int t = checkedDays + 1;
      if (t == 2) {
        ivCheckButton.setImageResource(R.drawable.nocheckin_60);
      } else if (t >= 7) {
        ivCheckButton.setImageResource(R.drawable.nocheckin_suprise);
      } else {
        ivCheckButton.setImageResource(R.drawable.nocheckin_30);
      }
      ivCheckButton.setClickable(false);
      ivCheckButton.setEnabled(false);
    }
    close.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        checkinDialog.dismiss();
      }
    });
    // After a successful check-in, the balance is replaced by the returned credits and animated,
    // and the dialog closes; a failure leaves the dialog open.
    ivCheckButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        getMainActivity().logEvent("CheckinButton_click");
        FansApiService.checkin(new ApiService.ApiCallback() {
          @Override
          public Class getResponseClass() {
            return CheckinResponse.class;
          }

          @Override
          public void onFailure(Exception e) {
          }

          @Override
          public void onSuccess(Object o) {
            Result result = (Result) o;
            if (result != null && result.isOK()) {
              // the check-in's credits join the balance the next feedback is compared with
              int credits = ((CheckinResponse) result.getData()).getCredits();
              FansApplication.instance.setCoins(credits);
              userLifecycle.statusLiveData.postValue(credits);
              getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  checkinDialog.dismiss();
                }
              });
            }
          }
        });
      }
    });
    Window winOnceBuy = checkinDialog.getWindow();
    if (winOnceBuy != null) {
      winOnceBuy.setGravity(Gravity.CENTER);
    }
    // Cannot be dismissed by back or an outside tap; only the close or check buttons close it.
    checkinDialog.setCancelable(false);
    checkinDialog.show();
  }

  /**
   * Clears the promoted name and image; it does nothing while the name is already empty, so
   * repeated calls are harmless.
   */
  public void resetDisplay() {
    String oldUsername = promoteUserName.getText().toString();
    if (oldUsername != null && oldUsername.length() > 0) {
      promoteUserName.setVisibility(View.INVISIBLE);
      promoteUserName.setText("");
      try {
        this.promoteImage.setImageResource(R.drawable.default_profile);
      } catch (Exception ex) {
      }
    }
  }

  /**
   * Shows the item's name and image, counts the shown like or follow, and sets the button text. It
   * does nothing once the fragment is detached from its activity.
   */
  public void displayPromote(final Media media) {
    if (getActivity() == null) {
      return;
    }
    String username = media.getUsername();
    promoteUserName.setText("@" + username);
    promoteUserName.setVisibility(View.VISIBLE);
    // The error image is the default video for likes and the default profile for other items.
    RequestOptions requestOptions = new RequestOptions().error(R.drawable.default_profile)
        .priority(Priority.HIGH);
    int error_img = R.drawable.default_profile;
    if (media.getAction() == ACTION_LIKE) {
      error_img = R.drawable.default_video;
      requestOptions.error(error_img);
    } else {
      requestOptions.error(error_img);
    }

    RequestBuilder<Drawable> m =
        Glide.with(getActivity()).load(media.getDisplayImage());
    // Both callbacks return false, so Glide handles the failure image and the loaded image itself.
    m.listener(new RequestListener<Drawable>() {
      @Override
      public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> t,
          boolean isFirstResource) {

        return false;
      }

      @Override
      public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
          DataSource dataSource, boolean isFirstResource) {
        return false;
      }
    });
    m.apply(requestOptions).into(this.promoteImage);
    int coins = media.getCredits();
    int img = R.drawable.default_profile;
    String tvButtonText;
    if (media.getAction() == ACTION_LIKE) {
      likeCount++;
      tvButtonText = getString(R.string.home_like);
      this.promoteImage.setDisplayType(RoundImageView.DisplayType.NORMAL);
      img = R.drawable.default_video;
    } else {
      followCount++;
      tvButtonText = getString(R.string.home_follow);
      this.promoteImage.setDisplayType(RoundImageView.DisplayType.CIRCLE);
    }
    // Both the placeholder set here and the button text change only when the action differs from
    // the previous item's, and the placeholder shows until Glide's load completes.
    if (lastAction != media.getAction()) {
      this.promoteImage.setImageResource(img);
      tvButton.setText(String.format(tvButtonText, coins));
    }
    lastAction = media.getAction();
  }

  /**
   * A follow counts as SUCCESS only when the fetched following count is above the saved one; for
   * example, 10 before and 11 after succeeds, and 10 after is INVALID.
   */
  private void checkFollowResult(final int oldFollowing, final User newUser) {
    final int follow = newUser.getFollowing();
    media.setOldValue(oldFollowing);
    media.setFollowingCount(follow);
    FansApplication.currentUser = newUser;
    final ActionResult resultAction =
        (follow > oldFollowing) ? ActionResult.SUCCESS : ActionResult.INVALID;
    feedback(media, resultAction, "user");
    // A failed check shows the error and asks for the next item, since feedback refreshes only on
    // success.
    if (resultAction != ActionResult.SUCCESS) {
      getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          showLikeFollowError(media.getAction());
          homeViewModel.refreshLiveData.postValue(true);
        }
      });
    }
  }

  /**
   * Judges a like from a video answer: it succeeds when the answer arrives within the promote
   * interval and the like count grew past the saved count. A web-login user on a promoted item
   * also succeeds within the interval.
   */
  private void checkLikeResult(int diggCount, boolean promoted) {
    int likesCount = media.getLikesCount();
    // For example, 20 seconds after the jump with an interval of 60, a count going from 100 to 101
    // is SUCCESS, and the same rise at 70 seconds is INVALID.
    long timeOffset = System.currentTimeMillis() / 1000 - jumTikTok;
    media.setOldValue(likesCount);
    String login_type =
        FansApplication.instance.getStringPref("login_type", "");

    boolean promted = ("web".equals(login_type) && promoted
        && timeOffset < RemoteConfig.config.getPromoteInterval()) && promoted;
    boolean likeSuccess =
        (timeOffset < RemoteConfig.config.getPromoteInterval() && (diggCount > likesCount));

    final ActionResult resultAction = (likeSuccess || promted) ? ActionResult.SUCCESS : ActionResult.INVALID;
    // The old count is stored before the new one, so feedback sends both values.
    media.setLikesCount(diggCount);
    feedback(media, resultAction, "media");
    if (resultAction != ActionResult.SUCCESS) {
      getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          showLikeFollowError(media.getAction());
          homeViewModel.refreshLiveData.postValue(true);
        }
      });
    }
  }

  /**
   * Judges a like from a profile answer: the user's digg count must exceed the saved baseline
   * within the promote interval, or the web-login promoted rule applies as in the video variant.
   */
  private void checkLikeResult(final int oldDiggCount, final User newUser, final boolean mPromoted) {
    int diggCount;
    long timeOffset = System.currentTimeMillis() / 1000 - jumTikTok;
    String login_type =
        FansApplication.instance.getStringPref("login_type", "");
    diggCount = newUser.getDiggCount();

    boolean promted = ("web".equals(login_type) && mPromoted
        && timeOffset < RemoteConfig.config.getPromoteInterval()) && mPromoted;
    boolean diggSuccess =
        (timeOffset < RemoteConfig.config.getPromoteInterval() && (diggCount > oldDiggCount));

    final ActionResult resultAction = (promted || diggSuccess) ? ActionResult.SUCCESS : ActionResult.INVALID;
    // The like result is logged here, and feedback logs its own event for the same outcome.
    String eventName = "like_failed";
    if (promted || diggSuccess) {
      eventName = "like_success";
    }
    getMainActivity().logEvent(eventName);
    media.setLikesCount(diggCount);
    feedback(media, resultAction, "user");
    if (resultAction != ActionResult.SUCCESS) {
      getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          showLikeFollowError(media.getAction());
          homeViewModel.refreshLiveData.postValue(true);
        }
      });
    }
  }

  //show promoted error
  private void checkLikeFollowFailed() {
    // Called when every source of a chain has been tried. With no item it only clears the display;
    // otherwise it reports FAIL, asks for the next item and shows the error.
    if (media == null) {
      resetDisplay();
      return;
    }
    feedback(media, ActionResult.FAIL, "failed");
    homeViewModel.refreshLiveData.postValue(true);
    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        showLikeFollowError(media.getAction());
      }
    });
  }

  /**
   * Shows the no-more-items dialog with no click handler.
   */
  private void showLimit() {
    String toast = getActivity().getString(R.string.home_limitation);
    this.showPromoteDialog(getContext(), getString(R.string.home_limitation_title), toast, null);
  }

  /**
   * Shows the like or follow failure dialog; the ad conditions are fixed when the dialog is built,
   * and the ads appear only after its button is tapped.
   */
  private void showLikeFollowError(int action) {
    String alertText = getString(R.string.home_follow_failed);
    if (action == ACTION_LIKE) {
      alertText = getString(R.string.home_likes_failed);
    }
    final boolean showLikeAds = action == ACTION_LIKE
        && likeSuccessCount >= FansConfig.MAX_LIKE_SUCCESS
        && likeCount % FansConfig.INTERVAL_ADS == 0;
    final boolean showFollowAds = action == ACTION_FOLLOW
        && followSuccessCount >= FansConfig.MAX_FOLLOW_SUCCESS
        && followCount % FansConfig.INTERVAL_ADS == 0;
    this.showPromoteDialog(getContext(), getString(R.string.promote_default_title), alertText,
        new OnClickListener() {
          @Override
          public void onClick(View v) {
            getMainActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
                if (showLikeAds) {
                  showRewardsAds(ACTION_LIKE);
                }
                if (showFollowAds) {
                  showRewardsAds(ACTION_FOLLOW);
                }
              }
            });
          }
        }
    );
  }

  /**
   * Starts the ads SDK, prepares the interstitial and the skip rewarded ad, and requests the
   * like-follow ad ten seconds later.
   */
  private void initAds() {
    AdsHelper.setTestDevice();
    MobileAds.initialize(getActivity(), new OnInitializationCompleteListener() {
      @Override
      public void onInitializationComplete(InitializationStatus status) {
        status.getAdapterStatusMap();
      }
    });
    // The interstitial's unit id comes from the "ad_Inter_launch" entry of the remote ads map.
    mInterstitialAd = new InterstitialAd(getActivity());
    mInterstitialAd.setAdUnitId(RemoteConfig.ads.get("ad_Inter_launch"));
    loadAds();
    loadRewardsAds(ACTION_SKIP);
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        loadRewardsAds(ACTION_LIKE_FOLLOW);
      }
    }, 10 * 1000L);
  }

  /**
   * Requests a new rewarded ad for one slot; ACTION_SKIP and any unknown code fill the
   * home_rewards slot.
   */
  public void loadRewardsAds(int action) {
    if (action == ACTION_LIKE) {
      String like_click = RemoteConfig.ads.get("ad_rewards_likeclick");
      rewardedLikeAd = AdsHelper.loadAds(getActivity(), like_click);
    } else if (action == ACTION_FOLLOW) {
      String follow_click = RemoteConfig.ads.get("ad_rewards_followclick");
      rewardedFollowAd = AdsHelper.loadAds(getActivity(), follow_click);
    } else if (action == ACTION_LIKE_FOLLOW) {
      String follow_click = RemoteConfig.ads.get("ad_rewards_likeFollowclick");
      rewardedLikeFollowAd = AdsHelper.loadAds(getActivity(), follow_click);
    } else {
      String rewards = RemoteConfig.ads.get("home_rewards");
      rewardedAd = AdsHelper.loadAds(getActivity(), rewards);
    }
  }

  /**
   * Shows the slot's rewarded ad when it is loaded, or requests one so that a later call can show
   * it. Closing the ad reloads the slot and keeps the buttons frozen for three seconds.
   */
  public void showRewardsAds(final int action) {
    String eventType = "ad_rewards_skip";
    RewardedAd rewards = rewardedAd;
    if (action == ACTION_LIKE) {
      rewards = rewardedLikeAd;
      eventType = "ad_rewards_likeclick_IMP";
    } else if (action == ACTION_FOLLOW) {
      rewards = rewardedFollowAd;
      eventType = "ad_rewards_followclick_IMP";
    } else if (action == ACTION_LIKE_FOLLOW) {
      rewards = rewardedLikeFollowAd;
      eventType = "ad_rewards_likeFollowclick_IMP";
    }
    final String logType = eventType;
    final RewardedAd finalRewards = rewards;
    if (rewards != null && rewards.isLoaded()) {
      getMainActivity().logEvent(logType);
      RewardedAdCallback adCallback = new RewardedAdCallback() {
        @Override
        public void onRewardedAdClosed() {
          frozeButton();
          // A rewarded ad object shows only once, so the next one is requested as soon as this one
          // closes.
          loadRewardsAds(action);
          homeViewModel.loadingLiveData.postValue(Boolean.TRUE);
          // keep the buttons frozen for a moment after the ad
          new CountDownTimer(3000, 3000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
              restoreButton();
            }
          }.start();
        }

        @Override
        public void onUserEarnedReward(RewardItem arg0) {
        }

        @Override
        public void onRewardedAdOpened() {
        }

        @Override
        public void onRewardedAdFailedToShow(AdError arg0) {

        }
      };
      finalRewards.show(getActivity(), adCallback);
    } else {
      loadRewardsAds(action);
    }
  }

  /**
   * Shows a purchase card drawn at random from the pool without replacement. With isContinue it
   * hides the close button and closes itself after RemoteConfig's card window in seconds.
   */
  public void showOnceBuyDialog(final boolean isContinue) {
    cardDialog = new Dialog(getContext());
    View adView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_onceonly, null);
    cardDialog.setContentView(adView);
    Window window = cardDialog.getWindow();
    if (window != null) {
      ColorDrawable dw = new ColorDrawable(0x00000000);
      window.setBackgroundDrawable(dw);
    }
    ImageView ivDiscount = adView.findViewById(R.id.ivDiscount);
    // Once the once-only product is bought, it is removed from the pool as well as from fresh
    // pools.
    if ("1".equals(FansApplication.instance.getStringPref("once_buy", "0"))) {
      Iterator<ProductItem> iterator = cardProducts.iterator();
      while (iterator.hasNext()) {
        ProductItem item = iterator.next();
        if (item.productId.equals("tm_sale_300coins_1.0.0")) {
          iterator.remove();
        }
      }
    }
    // An empty pool is rebuilt, so every card is offered once before any repeats.
    if (cardProducts.size() == 0) {
      cardProducts = getCardProducts();
    }
    int size = cardProducts.size();
    Random random = new Random();
    int index = random.nextInt(size);
    cardItem = cardProducts.remove(index);
    int redId = 0;
    // The card image is chosen by product id; ids outside these four leave redId at 0.
    switch (cardItem.productId) {
      case "tm_card_400coins_1.0.4":
        redId = R.drawable.discount_1;
        break;
      case "tm_card_900coins_1.0.4":
        redId = R.drawable.discount_2;
        break;
      case "tm_card_1200coins_1.0.4":
        redId = R.drawable.discount_3;
        break;
      case "tm_sale_300coins_1.0.0":
        redId = R.drawable.discount;
        break;
    }
    ivDiscount.setImageDrawable(getActivity().getDrawable(redId));
    final int windowTime = RemoteConfig.config.getCardWindow();
    Window dialogWindow = cardDialog.getWindow();
    if (dialogWindow != null) {
      dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
          WindowManager.LayoutParams.WRAP_CONTENT);
    }
    ImageView close = adView.findViewById(R.id.ivClose);
    ImageView ivTime = adView.findViewById(R.id.ivTime);
    final TextView tvTime = adView.findViewById(R.id.tvTime);
    if (isContinue) {
      close.setVisibility(View.INVISIBLE);
      ivTime.setVisibility(View.VISIBLE);
      tvTime.setVisibility(View.VISIBLE);
    } else {
      close.setVisibility(View.VISIBLE);
      ivTime.setVisibility(View.INVISIBLE);
      tvTime.setVisibility(View.INVISIBLE);
    }
    close.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        cardDialog.dismiss();
      }
    });
    ivDiscount.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        getMainActivity().logEvent("countdown_popup_300coins_click");
        orderProduct(cardItem);
      }
    });

    Window winOnceBuy = cardDialog.getWindow();
    if (winOnceBuy != null) {
      winOnceBuy.setGravity(Gravity.CENTER);
    }
    cardDialog.setCancelable(false);
    cardDialog.show();
    getMainActivity().logEvent("popup_300coins_IMP");
    if (isContinue) {
      getMainActivity().logEvent("countdown_popup_300coins_IMP");
      tvTime.setText(String.valueOf(windowTime));
      // close the dialog once the countdown ends
      new CountDownTimer(windowTime * 1000, 1000) {
        int time = windowTime;

        @Override
        public void onTick(long millisUntilFinished) {
          // The count drops by one on each tick, and values below 0 are not shown.
          time--;
          if (time >= 0) {
            tvTime.setText(String.valueOf(time));
          }
        }

        // When the countdown ends, the controls reset and the dialog closes.
        @Override
        public void onFinish() {
          tvTime.setText("");
          close.setVisibility(View.VISIBLE);
          ivTime.setVisibility(View.INVISIBLE);
          tvTime.setVisibility(View.INVISIBLE);
          cardDialog.dismiss();
        }
      }.start();
    }
  }

  /**
   * Shows the interstitial when it is loaded, or requests one for a later call.
   */
  public void showAds() {
    if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
      getMainActivity().logEvent("ad_inter_imp");
      mInterstitialAd.show();
    } else {
      loadAds();
    }
  }

  private void loadAds() {
    // Without configured skip positions, no interstitial is ever requested.
    if (RemoteConfig.homeInterPostion == null || RemoteConfig.homeInterPostion.size() == 0) {
      return;
    }
    AdRequest.Builder builder = new AdRequest.Builder();
    AdRequest adRequest = builder.build();

    // The listener reloads after each close, so the next position finds an ad ready.
    AdListener adListener = new AdListener() {
      @Override
      public void onAdClosed() {
        loadAds();
      }

      @Override
      public void onAdImpression() {

      }

      @Override
      public void onAdOpened() {

      }

      @Override
      public void onAdClicked() {

      }

      @Override
      public void onAdFailedToLoad(int errorCode) {

      }

      @Override
      public void onAdLeftApplication() {

      }
    };

    mInterstitialAd.loadAd(adRequest);
    mInterstitialAd.setAdListener(adListener);
  }

  /**
   * Sends a product to purchase: the PayPal path opens PayActivity with its id, and otherwise the
   * product is posted to the shared store model.
   */
  private void orderProduct(ProductItem item) {
    if (RemoteConfig.pay != null && RemoteConfig.pay.contains("PayPal")) {
      Intent payIntent = new Intent(getMainActivity(), PayActivity.class);
      payIntent.putExtra("productId", item.productId);
      payIntent.putExtra("iapBuy", "coin");
      startActivity(payIntent);
    } else {
      storeViewModel.productLiveData.postValue(item);
    }
  }

  /**
   * Returns a new list of the default card products, leaving out the once-only sale product after
   * it has been bought, so draws never change DefaultConfig's list.
   */
  public List<ProductItem> getCardProducts() {
    List<ProductItem> list = new ArrayList<>(DefaultConfig.getCardProdcuts());
    List<ProductItem> result = new ArrayList<>();
    String onceBuy = FansApplication.instance.getStringPref("once_buy", "0");
    for (ProductItem item : list) {
      if ("1".equals(onceBuy)) {
        if (item.productId.equals("tm_sale_300coins_1.0.0")) {
          continue;
        }
        result.add(item);
      } else {
        result.add(item);
      }
    }
    return result;
  }

  /**
   * Hides the main screen and counts down a server-given lock. While a countdown with time left is
   * running, a later lock response is ignored.
   */
  public void lockScreen(GetMediaResponse response) {
    if (lockLeftMills <= 0 || lockEndTimeTask == null) {
      getMainActivity().logEvent("limitedPage_IMP");
      ivLockView.setVisibility(View.VISIBLE);
      ivLockView2.setVisibility(View.VISIBLE);
      lockCountDownlayout.setVisibility(View.VISIBLE);

      ivHomeBg.setVisibility(View.INVISIBLE);
      mainView.setVisibility(View.INVISIBLE);
      tvHowGetCoins.setVisibility(View.INVISIBLE);
      opHelp.setVisibility(View.INVISIBLE);

      // Whole minutes are found by integer division; for example, lockLeftSeconds 1250 gives 20
      // minutes and 1,250,000 milliseconds.
      lockMinutes = response.lockSeconds / 60;
      lockLeftMinutes = response.lockLeftSeconds / 60;
      lockLeftMills = response.lockLeftSeconds * 1000;
      tvLockText.setText(lockLeftMinutes + " Minutes");
      pbLockProgress.setMax(response.lockSeconds * 1000);
      pbLockProgress.setProgress(lockLeftMills);
      // Ticks once a minute, updating the minutes and the bar.
      lockEndTimeTask = new CountDownTimer(lockLeftMills, 60 * 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
          // Remaining minutes are rounded up, so 1,190,000 ms shows as 20 minutes.
          lockLeftMinutes = (int) Math.ceil(millisUntilFinished / 60000.0);
          tvLockText.setText(lockLeftMinutes + " Minutes");
          pbLockProgress.setProgress((int) millisUntilFinished);
        }

        @Override
        public void onFinish() {
          lockLeftMills = 0;
          tvLockText.setText("");
          unLockScreen();
          // When the lock ends, the queue is replaced by fetching with a page other than 0, and
          // the spinner shows until items arrive or the fetch fails.
          homeViewModel.pageLiveData.postValue(1);
          homeViewModel.loadingLiveData.postValue(Boolean.TRUE);
          lockEndTimeTask.cancel();
          lockEndTimeTask = null;
        }
      }.start();
    }
  }

  /**
   * Shows the main screen and hides the lock views; it has no effect on the lock countdown.
   */
  public void unLockScreen() {
    ivLockView.setVisibility(View.INVISIBLE);
    ivLockView2.setVisibility(View.INVISIBLE);
    lockCountDownlayout.setVisibility(View.INVISIBLE);

    ivHomeBg.setVisibility(View.VISIBLE);
    mainView.setVisibility(View.VISIBLE);
    tvHowGetCoins.setVisibility(View.VISIBLE);
    opHelp.setVisibility(View.VISIBLE);
  }

  /**
   * Picks an index by weight: a draw from 0 to 99 returns the first index whose threshold is above
   * it, and falls back to 0. With [50, 80, 100], draws 0–49 give 0, 50–79 give 1 and 80–99 give 2.
   */
  public int getRandByWeight() {
    int rand = random.nextInt(100);
    int[] some = RemoteConfig.countDownWeight;
    for (int i = 0; i < some.length; i++) {
      if (rand < some[i]) {
        return i;
      }
    }
    return 0;
  }
}
