/*
 * Runs a multi-step signup flow inside one fragment frame and resumes it where the user left off.
 * On first creation it reads the saved "step" number from the shared preferences file and shows
 * the matching screen. After that, each step fragment reports completion through its callback
 * interface, and the activity swaps in the next screen: welcome, then steps one to five, then the
 * completion screen.
 */
package com.lantatix.login.hadia;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class SignupActivity extends AppCompatActivity
        implements  SignupFirstStepFragment.onFirstStepComplete,
        SignupSecondFragment.onSecondStepComplete,
        SignupThirdFragment.OnThirdStepComplete,
        SignupFourthFragment.OnFourthStepComplete,
        SignupFifthFragment.OnFifthStepComplete,
        WelcomeFragment.OnWelcomeComplete {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_signup);

        SignupFirstStepFragment signupFirstStepFragment = new SignupFirstStepFragment();
        SignupSecondFragment signupSecondFragment = new SignupSecondFragment();
        SignupThirdFragment signupThirdFragment = new SignupThirdFragment();
        SignupFourthFragment signupFourthFragment = new SignupFourthFragment();
        SignupFifthFragment signupFifthFragment = new SignupFifthFragment();
        RegistratoinCompleteFragment registrationCompleteFragment = new RegistratoinCompleteFragment();
        WelcomeFragment welcomeFragment = new WelcomeFragment();

        // The step counter is shared with the step fragments through this preferences file; the
        // fifth step fragment writes 5 into it once its part is finished.
        SharedPreferences prefs = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // A missing key gives 0, so a first launch starts at the welcome screen.
        int currentStep = prefs.getInt("step", 0);


        //Check if there exists Fragment container frame
        if (findViewById(R.id.signup_fragment_frame) != null){

            // On recreation the fragment manager restores the fragment that was shown, so adding
            // one here again would stack a second copy in the frame.
            if (savedInstanceState != null){
                return;
            }

            // Maps the stored step to the screen after the last finished one; for example, a
            // stored 3 shows the fourth step fragment. A value outside 0 to 5 matches no case and
            // leaves the frame empty.
            switch (currentStep){

                case 0:
                    getSupportFragmentManager().beginTransaction().add(R.id.signup_fragment_frame,welcomeFragment).commit();
                    break;

                case 1:
                    getSupportFragmentManager().beginTransaction().replace(R.id.signup_fragment_frame,signupSecondFragment).commit();
                    break;

                case 2:
                    getSupportFragmentManager().beginTransaction().replace(R.id.signup_fragment_frame,signupThirdFragment).commit();
                    break;

                case 3:
                    getSupportFragmentManager().beginTransaction().replace(R.id.signup_fragment_frame,signupFourthFragment).commit();
                    break;

                case 4:
                    getSupportFragmentManager().beginTransaction().replace(R.id.signup_fragment_frame,signupFifthFragment).commit();
                    break;

                case 5:
                    getSupportFragmentManager().beginTransaction().replace(R.id.signup_fragment_frame,registrationCompleteFragment).commit();
                    break;
            }

        }
    }

    /**
     * Each callback replaces the frame content with a fresh instance of the next screen. None of
     * them adds the transaction to the back stack, so Back does not return to an earlier step.
     */
    @Override
    public void onFirstStepComplete() {
        getSupportFragmentManager().beginTransaction().replace(R.id.signup_fragment_frame,new SignupSecondFragment()).commit();
    }


    @Override
    public void onSecondStepComplete() {
        getSupportFragmentManager().beginTransaction().replace(R.id.signup_fragment_frame,new SignupThirdFragment()).commit();

    }

    @Override
    public void onThirdStepComplete() {
        getSupportFragmentManager().beginTransaction().replace(R.id.signup_fragment_frame,new SignupFourthFragment()).commit();

    }

    @Override
    public void onFourthStepComplete() {
        getSupportFragmentManager().beginTransaction().replace(R.id.signup_fragment_frame,new SignupFifthFragment()).commit();

    }

    @Override
    public void onFifthStepComplete() {
        getSupportFragmentManager().beginTransaction().replace(R.id.signup_fragment_frame,new RegistratoinCompleteFragment()).commit();

    }

    @Override
    public void OnWelcomeComplete() {
        getSupportFragmentManager().beginTransaction().replace(R.id.signup_fragment_frame,new SignupFirstStepFragment()).commit();
    }
}
