/*
 * Supplies the six pages of a tabbed pager and their titles. Positions 0, 1 and 3 each get a
 * `FeedOneFragment` whose "index" argument is 1, 2 and 4. Positions 2, 4 and 5 get
 * `GroupListFragment`, `JobListFragment` and `MenuFragment`. When the titles for Batch and Chapter
 * are requested, `setGroupName` looks up the local member by the stored "user_id". It then fetches
 * the name of that member's batch or chapter group and saves it in `Localstorage` as "batchName"
 * or "chapterName".
 */
package com.lantatix.login.hadia;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lantatix.login.hadia.entities.Member;
import com.lantatix.login.hadia.model.GroupListFragment;
import com.lantatix.login.hadia.model.GroupName;
import com.lantatix.login.hadia.services.ApiServiceGenerator;
import com.lantatix.login.hadia.services.DbService;
import com.lantatix.login.hadia.services.RestService;
import com.lantatix.login.hadia.util.Localstorage;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedAdapter extends FragmentStatePagerAdapter {

    Context context;
    RestService restService;
    /**
     * Used only to look up the current member in `setGroupName`.
     */
    AppDatabase database;

    public FeedAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
        restService = new ApiServiceGenerator(this.context).createService(RestService.class);
        database = DbService.DB(this.context);
    }

    @Override
    public Fragment getItem(int i) {

        // The fragment and bundle are created for every position but used only for 0, 1 and 3. For
        // example, position 3 returns a fragment whose "index" is 4.
        FeedOneFragment fragment = new FeedOneFragment();
        Bundle bundle = new Bundle();
        switch (i) {
            case 0:
                bundle.putInt("index", 1);
                fragment.setArguments(bundle);
                return fragment;
            case 1:
                bundle.putInt("index", 2);
                fragment.setArguments(bundle);

                return fragment;
            case 2:
                return new GroupListFragment();
            case 3:
                bundle.putInt("index", 4);
                fragment.setArguments(bundle);

                return fragment;
            case 4:
                return new JobListFragment();
            case 5:
                return new MenuFragment();
            // `getCount` returns 6, so the pager does not request positions past 5.
            default:
                return null;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // An unknown position yields the empty title.
        String title = "";

        switch (position) {
            case 0:
                title = "Feed";
                break;
            case 1:
                title = "Batch";
                // Each title request for this tab also starts a network fetch, so the stored batch
                // name is refreshed whenever the pager asks for titles.
                setGroupName(1);
                break;
            case 2:
                title = "Groups";
                break;
            case 3:
                title = "Chapter";
                setGroupName(2);
                break;
            case 4:
                title = "Jobs";
                break;
            case 5:
                title = "Menu";
                break;
        }

        return title;
    }

    /**
     * `type` 1 fetches the batch name and 2 fetches the chapter name; any other value leaves
     * `groupCall` null, so no request is made.
     */
    public void setGroupName(int type){
        // The DAO lookup runs on the caller's thread, keyed by the "user_id" held in
        // `Localstorage`.
        Member member = database.getMemberDAO().getMember(new Localstorage(context).getInt("user_id"));
        Call<GroupName> groupCall = null;

        if (type == 1){
            groupCall = restService.getGroupName(member.getBatchId());
        } else if (type == 2){
            groupCall = restService.getGroupName(member.getChapterId());
        }

        if (groupCall != null) {
            groupCall.enqueue(new Callback<GroupName>() {
                @Override
                public void onResponse(Call<GroupName> call, Response<GroupName> response) {
                    if (response.isSuccessful()) {
                        // Only types 1 and 2 create a call, so the else branch handles the chapter
                        // case.
                        if (type == 1){
                            new Localstorage(context).setString("batchName", response.body().getName());
                        } else {
                            new Localstorage(context).setString("chapterName", response.body().getName());
                        }
                    }
                }

                @Override
                public void onFailure(Call<GroupName> call, Throwable t) {

                }
            });
        }
    }

    @Override
    public int getCount() {
        // Must match the cases 0 to 5 in `getItem` and `getPageTitle`.
        return 6;
    }
}
