/*
 * Builds the menu screen, where each entry in fragment_menu opens one activity when tapped. Five
 * entries open the same filtered-posts screen and differ only in their title and numeric type
 * extras.
 */
package com.lantatix.login.hadia;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MenuFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment returns the view for its container to
        // add.
        View view = inflater.inflate(R.layout.fragment_menu, container, false);

        // Each intent is built once here and reused on every tap of its entry.
        link(view, R.id.menu_profile, new Intent(getActivity(), ProfileView.class));
        link(view, R.id.menu_network, new Intent(getActivity(), MyNetWorkActivity.class));
        link(view, R.id.menu_search, new Intent(getActivity(), SearchActivity.class));
        link(view, R.id.menu_discussions, filtered("Discussions", 1));
        link(view, R.id.menu_events, filtered("Events", 2));
        link(view, R.id.menu_donations, filtered("Donations", 3));
        link(view, R.id.menu_official, filtered("Official", 4));
        link(view, R.id.menu_campus, filtered("Campus", 5));
        link(view, R.id.menu_haf, new Intent(getActivity(), HafActivity.class));
        link(view, R.id.menu_haf_status, new Intent(getActivity(), HafStatusActivity.class));
        link(view, R.id.menu_restore, new Intent(getActivity(), RestoreDataActivity.class));
        link(view, R.id.menu_privacy, new Intent(getActivity(), PrivacySettingsActivity.class));
        link(view, R.id.menu_notifications, new Intent(getActivity(), NotificationSettingsActivity.class));
        return view;
    }

    /**
     * Bundles the screen title and post type. For example, "Events" is sent with type 2.
     */
    private Intent filtered(String title, int type) {
        return new Intent(getActivity(), FilteredPostsActivity.class).putExtra("title", title).putExtra("type", type);
    }

    private void link(View view, int id, Intent intent) {
        // The id must exist in fragment_menu, because the listener is set directly on the found
        // view.
        view.findViewById(id).setOnClickListener(v -> startActivity(intent));
    }
}
