/*
 * Shows the signed-in user's header (avatar, username, follower and like counts, credits) above a
 * two-page tab pager holding a follower list and a weekly plan list. onCreateView inflates the
 * layout and fetches the activity-scoped FollowViewModel and StoreViewModel. It then builds the
 * pager through initTab, fills the header from FansApplication.currentUser and ties LiveData
 * observers to the credit views. Child pages get this fragment as their listener, through the
 * pager adapter and onAttachFragment, so selectItem here runs when an item in a list is picked.
 * onResume refreshes the counts and rebuilds the follower list, so changes made while away show on
 * return.
 */
package com.obnotro.tiktok.fans.ui.follower;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.obnotro.tiktok.fans.BaseFragment;
import com.obnotro.tiktok.fans.FansApplication;
import com.obnotro.tiktok.fans.MainActivity;
import com.obnotro.tiktok.fans.adapter.ItemAdapter;
import com.obnotro.tiktok.fans.domain.GetLikesItem;
import com.obnotro.tiktok.fans.domain.ProductItem;
import com.obnotro.tiktok.fans.domain.User;
import com.obnotro.tiktok.fans.ui.fragment.GetFollowersAndCreditsFragment;
import com.obnotro.tiktok.fans.ui.fragment.GetFollowersFragment;
import com.obnotro.tiktok.fans.ui.fragment.PromoteSuccessCloseListener;
import com.obnotro.tiktok.fans.ui.fragment.PromoteSuccessConfirmListener;
import com.obnotro.tiktok.fans.ui.store.StoreViewModel;
import com.obnotro.tiktok.fans.user.UserLifecycle;
import com.obnotro.tiktok.fans.utils.OnSelectedListener;
import com.obnotro.tiktok.fans.utils.Utils;
import com.google.android.material.tabs.TabLayout;
import com.tiktok.followers.likes.mania.R;

import java.util.List;
import java.util.Map;

/**
 * Implements OnSelectedListener so the child lists can report a picked item back to selectItem.
 */
public class FollowFragment extends BaseFragment implements OnSelectedListener<GetLikesItem> {

    public ViewPager mViewPager;
    public TabLayout mTabLayout;
    public FollowPagerAdapter mFragmentAdapter;

    /**
     * Set in onAttachFragment when the child pages attach; null until then, which is why onResume
     * checks it.
     */
    public GetFollowersFragment getFollowFragment;
    public GetFollowersAndCreditsFragment getFollowersAndCreditsFragment;
    public UserLifecycle userLifecycle;

    public FollowViewModel followViewModel;
    public StoreViewModel storeViewModel;

    public TextView tvFollowersCount;
    public TextView tvLikesCount;
    public TextView creditsView;
    public ImageView avatarImageView;

    public FollowFragment() {
    }

    /**
     * onCreateView later overwrites this field with the activity-scoped instance, so the value
     * passed here only lasts until the view is built.
     */
    public FollowFragment(FollowViewModel followViewModel) {
        this.followViewModel = followViewModel;
    }

    @Override
    public void onResume() {
        super.onResume();
        User currentUser = FansApplication.currentUser;
        if (currentUser != null) {
            // The text views are null before onCreateView runs, and there may be no loaded user,
            // so each step is guarded.
            if (tvFollowersCount != null) {
                tvFollowersCount.setText(Utils.convert(currentUser.getFans()));
            }
            if (tvLikesCount != null) {
                tvLikesCount.setText(Utils.convert(currentUser.getHeart()));
            }
        }
        if (getFollowFragment != null) {
            // The stored preference, default false, decides which items the follower list builds;
            // the adapter's list is swapped and fully redrawn rather than diffed.
            boolean only = FansApplication.instance.getBooleanPref("follow_only_once", false);
            List<GetLikesItem> items = getFollowFragment.buildItems(only);
            ItemAdapter adapter = getFollowFragment.adapter;
            adapter.items = items;
            adapter.notifyDataSetChanged();
        }
    }

    public void initTab(View view) {

        mTabLayout = view.findViewById(R.id.tabs);

        mViewPager = view.findViewById(R.id.pager);
        // With only two pages, a limit of 2 keeps both pages alive while switching tabs.
        mViewPager.setOffscreenPageLimit(2);
        // The child fragment manager ties the pages to this fragment's lifecycle, and it is what
        // makes onAttachFragment here receive them.
        mFragmentAdapter = new FollowPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mFragmentAdapter);

        mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // Tab labels come from the adapter's getPageTitle.
        mTabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        // FragmentPagerAdapter reuses pages it finds already in the fragment manager, for example
        // after a restore, without calling getItem, so the field and listener are set here as
        // well.
        if (childFragment instanceof GetFollowersFragment) {
            getFollowFragment = (GetFollowersFragment) childFragment;
            getFollowFragment.listener = this;
        } else if (childFragment instanceof GetFollowersAndCreditsFragment) {
            getFollowersAndCreditsFragment = (GetFollowersAndCreditsFragment) childFragment;
            getFollowersAndCreditsFragment.listener = this;
        }
    }

    /**
     * Page order is fixed: 0 is the follower list and 1 the weekly plan. getItem, getCount and
     * getPageTitle must agree on the count and the order.
     */
    public class FollowPagerAdapter extends FragmentPagerAdapter {

        public FollowPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 or 1 returns null. getCount reports 2, so only those two
            // are expected.
            Fragment fragment = null;
            switch (position) {

                case 0:
                    fragment = new GetFollowersFragment();
                    ((GetFollowersFragment) fragment).listener = FollowFragment.this;
                    break;
                case 1:
                    fragment = new GetFollowersAndCreditsFragment();
                    ((GetFollowersAndCreditsFragment) fragment).listener = FollowFragment.this;
                    break;
                default:
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = null;
            switch (position) {
                case 0:
                    title = "Follower";
                    break;
                case 1:
                    title = "Weekly Plan";
                    break;
                default:
                    break;
            }
            return title;
        }

    }


    @Keep
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_follower, container, false);
        // Both are scoped to the activity, so other fragments of that activity get the same
        // instances and see the same LiveData values.
        storeViewModel = new ViewModelProvider(getActivity()).get(StoreViewModel.class);
        followViewModel = new ViewModelProvider(getActivity()).get(FollowViewModel.class);

        setupTitleBar(view, getResources().getString(R.string.tab_title_followers));

        avatarImageView = view.findViewById(R.id.avatarImageView);
        TextView username = view.findViewById(R.id.tvUsername);
        tvFollowersCount = view.findViewById(R.id.tvFollowersCount);
        tvLikesCount = view.findViewById(R.id.tvLikesCount);

        initTab(view);

        final FansApplication app = FansApplication.instance;
        Map<String, g.a.a.a.m_2> requests = app.cachedRequests;

        final User currentUser = FansApplication.currentUser;
        if (currentUser != null) {
            // The username gets a leading @; without a current user the header keeps its layout
            // defaults.
            username.setText("@" + currentUser.getUsername());

            loadAvatar(currentUser.getAvatar());

            tvFollowersCount.setText(Utils.convert(currentUser.getFans()));
            tvLikesCount.setText(Utils.convert(currentUser.getHeart()));
        }

        // Tapping the avatar loads it again, so a load that ended on the placeholder can be
        // retried; nothing happens without a user or an avatar URL.
        avatarImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentUser == null || currentUser.getAvatar() == null) {
                    return;
                }
                String url = currentUser.getAvatar();
                loadAvatar(url);
            }
        });

        creditsView = view.findViewById(R.id.tvCoins);
        // Observers are owned by this view, so a new view replaces them rather than adding more.
        if (followViewModel != null) {
            LiveData<String> liveData = followViewModel.creditsLiveData;
            if (liveData != null) {
                liveData.observe(getViewLifecycleOwner(), new Observer<String>() {
                    @Override
                    public void onChanged(String o) {
                        creditsView.setText(o);
                    }
                });
            }
        }

        // Looks up the same view id as creditsView, so both the credits observer and the status
        // observer below write to one text view, and the latest update wins.
        tvCoins = view.findViewById(R.id.tvCoins);

        userLifecycle = UserLifecycle.instance;
        // The status value carries a coin count, which selectItem posts; null values are skipped.
        userLifecycle.statusLiveData.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                if (integer != null) {
                    tvCoins.setText(String.valueOf(integer));
                }
            }
        });

        // Each purchase the view model reports opens the success dialog, using the follower page's
        // context and strings; the confirm and close listeners both get that page.
        followViewModel.purchaseLiveData.observe(getViewLifecycleOwner(), new Observer<ProductItem>() {
            @Override
            public void onChanged(ProductItem productItem) {

                BaseFragment.showDialog(getFollowFragment.getContext(),
                        getFollowFragment.getString(R.string.promote_follow_success_title),
                        getFollowFragment.getString(R.string.promote_follow_success),
                        "", new PromoteSuccessConfirmListener(getFollowFragment), null,
                        new PromoteSuccessCloseListener(getFollowFragment));
            }
        });

        return view;
    }

    /**
     * High-priority load into the avatar view, showing the default profile image while loading and
     * again on error.
     */
    private void loadAvatar(String url) {
        final RequestOptions options = new RequestOptions().placeholder(R.drawable.default_profile)
                .error(R.drawable.default_profile)
                .priority(Priority.HIGH);

        //圆角头像
        RequestBuilder<Drawable> requestBuilder = Glide.with(getActivity())
                .load(url)
                .apply(options);

        // Center-crops first and then rounds the corners with a 90-pixel radius, so the rounding
        // applies to the cropped square.
        requestBuilder
                .transform(new CenterCrop(), new RoundedCorners(90))
                .into(avatarImageView);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * A tap on the coin icon or coin label shows the current coin count and switches the main
     * activity to tab index 3. It then posts 1 to countLiveData, which reaches observers on a
     * later main-thread pass.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ivCoins || view.getId() == R.id.tvCoins) {
            tvCoins.setText(String.valueOf(FansApplication.coins));
            MainActivity activity = (MainActivity) getActivity();
            activity.selectTab(3);
            userLifecycle.countLiveData.postValue(1);
        }

    }

    /**
     * Pushes the current coin count to three places: the view model's credits text, the credits
     * view directly, and the shared status value, which the tvCoins observer shows as well. Then
     * it logs an event whose name embeds the item's count: a count of 100 gives
     * Get100followers_click.
     */
    @Override
    public void selectItem(GetLikesItem item) {
        int coins = FansApplication.coins;
        // setValue notifies observers at once and must run on the main thread; postValue two lines
        // down is delivered later.
        followViewModel.creditsLiveData.setValue(String.valueOf(coins));
        creditsView.setText(String.valueOf(coins));
        userLifecycle.statusLiveData.postValue(coins);
        String eventName = String.format("Get%sfollowers_click", item.getCount());
        getMainActivity().logEvent(eventName);
    }
}
