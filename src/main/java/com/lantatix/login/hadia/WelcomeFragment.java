/*
 * Inflates the welcome layout and forwards a tap on its start button to the host activity, which
 * is captured in onAttach as OnWelcomeComplete.
 */
package com.lantatix.login.hadia;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * First screen of the signup flow: a static intro whose start button moves on to account creation.
 */
public class WelcomeFragment extends Fragment {

    public interface OnWelcomeComplete {
        void OnWelcomeComplete();
    }

    OnWelcomeComplete onWelcomeComplete;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_welcome, container, false);
        v.findViewById(R.id.welcome_start_button).setOnClickListener(view -> onWelcomeComplete.OnWelcomeComplete());
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement OnWelcomeComplete makes this cast throw, so the failure
        // shows up at attach time rather than at the later click.
        onWelcomeComplete = (OnWelcomeComplete) context;
    }
}
