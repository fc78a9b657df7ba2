/*
 * Tests member search and the personal network screens under Robolectric, reusing ProfileTest's
 * static helpers for menus, spinners, rows and going back. Row expectations are the texts of one
 * view per row joined by "|", and an empty string means no rows. Two tests store the token expired
 * so portal calls fail. They then check that the screens keep their labels and lists.
 */
package com.lantatix.login.hadia;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lantatix.login.hadia.util.Localstorage;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import portal.Portal;

import static com.lantatix.login.hadia.ProfileTest.back;
import static com.lantatix.login.hadia.ProfileTest.choose;
import static com.lantatix.login.hadia.ProfileTest.fromMenu;
import static com.lantatix.login.hadia.ProfileTest.open;
import static com.lantatix.login.hadia.ProfileTest.row;
import static com.lantatix.login.hadia.ProfileTest.rows;
import static com.lantatix.login.hadia.ProfileTest.text;
import static com.lantatix.login.hadia.ProfileTest.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class NetworkTest extends AppTest {
    /**
     * These are the add screen's member list and the network list.
     */
    private static final int MEMBERS = R.id.add_members_to_network_recyclerview, NETWORK = R.id.mynetwork_recyclerview;

    /**
     * Types a name, picks spinner entries by label, searches and waits for the result names.
     * Choosing Select Batch or Select Chapter leaves that filter off.
     */
    private static void search(SearchActivity s, String name, String batch, String chapter, String expected) {
        type(s, R.id.search_input, name);
        choose(s, R.id.search_batch_spinner, batch);
        choose(s, R.id.search_chapter_spinner, chapter);
        click(s, R.id.search_button);
        waitRows(s, R.id.search_result_list, R.id.search_result_name, expected);
    }

    private static void toggle(AddMemberToNetworkActivity add, int i) {
        // Each row's member_add button toggles membership and flips its label between Add and
        // Remove.
        click(row(add, MEMBERS, i).findViewById(R.id.member_add));
    }

    @Test
    public void searchesMembersByNameBatchAndChapterAndOpensOne() {
        fromMenu(R.id.menu_search);
        SearchActivity s = next(SearchActivity.class);
        // Both spinners must be filled before searching.
        waitFor("the filters", () -> s.selectedBatch != null && s.selectedChapter != null);
        click(s, R.id.search_button);
        // A search with nothing entered sets no result list at all.
        assertNull(((RecyclerView) s.findViewById(R.id.search_result_list)).getAdapter());
        // Batch alone gives two names, from two chapters.
        search(s, "", "Batch 2005", "Select Chapter", "Ameen Rahman|Basheer Ali");
        assertEquals("Calicut Chapter|Dubai Chapter", rows(s, R.id.search_result_list, R.id.search_result_chapter));
        search(s, "", "Select Batch", "Calicut Chapter", "Ameen Rahman|Farhan Kareem");
        search(s, "", "Batch 2005", "Calicut Chapter", "Ameen Rahman");
        // The name matches regardless of case.
        search(s, "SAMEER", "Select Batch", "Select Chapter", "Sameer Pookoya");
        // text with two ids joins their texts with "|".
        assertEquals("9880000004|Coastal Campus", text(s, R.id.search_result_phone, R.id.search_result_ugcollege));
        // A two-letter part of a name, narrowed by batch, leaves one result.
        search(s, "ee", "Batch 2008", "Select Chapter", "Farhan Kareem");

        click(row(s, R.id.search_result_list, 0).findViewById(R.id.search_result_name));
        ProfileView p = next(ProfileView.class);
        waitFor("Farhan's profile", () -> text(p, R.id.profile_name).equals("Farhan Kareem"));
        // Another member's profile hides the edit buttons, logout and the work and kids cards, but
        // shows the education card.
        for (int id : new int[]{R.id.profile_edit_button, R.id.edit_basic_profile_button, R.id.profile_edit_work_edit, R.id.profile_logout,
                R.id.profile_work_card, R.id.profile_kids_card})
            assertEquals(View.GONE, p.findViewById(id).getVisibility());
        assertEquals(View.VISIBLE, p.findViewById(R.id.profile_education_card).getVisibility());

    }

    @Test
    public void addsAndRemovesNetworkMembersAndOpensOne() {
        fromMenu(R.id.menu_network);
        // The controller is kept so back(nc) can act on the network screen after the add screen.
        ActivityController<MyNetWorkActivity> nc = open(MyNetWorkActivity.class);
        MyNetWorkActivity network = nc.get();
        // The network starts empty.
        waitRows(network, NETWORK, R.id.batch_or_chapter_name, "");
        click(network, R.id.fab);
        AddMemberToNetworkActivity add = next(AddMemberToNetworkActivity.class);
        waitRows(add, MEMBERS, R.id.member_name, "Basheer Ali|Farhan Kareem|Sameer Pookoya");
        toggle(add, 0);
        toggle(add, 2);
        // Rows 0 and 2 were added, and row 1 still offers Add.
        waitRows(add, MEMBERS, R.id.member_add, "Remove|Add|Remove");
        back(nc);
        // The network lists the two added members.
        waitRows(network, NETWORK, R.id.batch_or_chapter_name, "Basheer Ali|Sameer Pookoya");
        click(row(network, NETWORK, 1));
        ProfileView p = next(ProfileView.class);
        waitFor("Sameer's profile", () -> text(p, R.id.profile_name).equals("Sameer Pookoya"));

        click(network, R.id.fab);
        AddMemberToNetworkActivity remove = next(AddMemberToNetworkActivity.class);
        // The reopened add screen shows the memberships saved before.
        waitRows(remove, MEMBERS, R.id.member_add, "Remove|Add|Remove");
        toggle(remove, 0);
        waitRows(remove, MEMBERS, R.id.member_add, "Add|Add|Remove");
        // Searching "ar" narrows the add list to one member.
        type(remove, R.id.add_member_to_group_input, "ar");
        click(remove, R.id.add_member_to_group_search_button);
        waitRows(remove, MEMBERS, R.id.member_name, "Farhan Kareem");
        back(nc);
        // Removing row 0 leaves one member in the network.
        waitRows(network, NETWORK, R.id.batch_or_chapter_name, "Sameer Pookoya");
    }

    @Test
    public void searchesByNameWhenTheFiltersDidNotLoad() {
        fromMenu(R.id.menu_search);
        // The bad token is stored after the menu but before the search screen starts, so its
        // filter loading fails. The real token is then put back, and a name-only search still
        // works without filters.
        new Localstorage(app()).setString("token", "expired");
        SearchActivity s = next(SearchActivity.class);
        waitForToast("Failed to get HAFStatusList");
        new Localstorage(app()).setString("token", Portal.token(1));
        type(s, R.id.search_input, "sameer");
        click(s, R.id.search_button);
        waitRows(s, R.id.search_result_list, R.id.search_result_name, "Sameer Pookoya");
    }

    @Test
    public void aRefusedAddOrListKeepsTheLabelsAndTheList() {
        fromMenu(R.id.menu_network);
        ActivityController<MyNetWorkActivity> nc = open(MyNetWorkActivity.class);
        MyNetWorkActivity network = nc.get();
        waitRows(network, NETWORK, R.id.batch_or_chapter_name, "");
        click(network, R.id.fab);
        AddMemberToNetworkActivity add = next(AddMemberToNetworkActivity.class);
        waitRows(add, MEMBERS, R.id.member_name, "Basheer Ali|Farhan Kareem|Sameer Pookoya");
        toggle(add, 1);
        waitRows(add, MEMBERS, R.id.member_add, "Add|Remove|Add");
        back(nc);
        waitRows(network, NETWORK, R.id.batch_or_chapter_name, "Farhan Kareem");

        // With the token refused, toggling row 0 shows the failure toast and leaves every label as
        // it was.
        new Localstorage(app()).setString("token", "expired");
        toggle(add, 0);
        waitForToast("Failed adding member");
        assertEquals("Add|Remove|Add", rows(add, MEMBERS, R.id.member_add));
        back(nc);
        // A refused reload changes nothing visible, so the test waits a fixed 1.5 seconds before
        // checking that the list is unchanged.
        long end = System.currentTimeMillis() + 1500;
        waitFor("the refused network list", () -> System.currentTimeMillis() > end);
        assertEquals("Farhan Kareem", rows(network, NETWORK, R.id.batch_or_chapter_name));
    }
}
