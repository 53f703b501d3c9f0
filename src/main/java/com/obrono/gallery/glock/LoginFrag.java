/*
 * Landing fragment with sign-up and sign-in buttons; each tap records an analytics event and asks
 * the hosting activity to push the matching fragment. The host is cast to LoginActivity on each
 * tap, so this fragment works only inside it. The "what is" link only records an event.
 */
package com.obrono.gallery.glock;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrono.gallery.Utility.G9Log;
import com.obrono.gallery.Utility.GaTracker;
import com.obrono.glock.R;

public class LoginFrag extends BaseFragment implements View.OnClickListener {
    private final String TAG = "LoginFrag";
    private G9Log oG9Log;
    private String AnayticsCategory = "";
    private LinearLayout layoutButtonsContainer;
    private Button btnSignUp, btnSignIn;
    TextView tvWhatsGCloudLink;
    private View view;
    private GaTracker tracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        oG9Log = new G9Log(getClass());
        // The category string is read once, when the fragment is created.
        AnayticsCategory = getString(R.string.loginCategory);
        // One tracker per fragment, built from the host context, used by every click below.
        tracker = new GaTracker(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is attached by the fragment manager, so inflate is called with attachToRoot
        // false.
        view = inflater.inflate(R.layout.login, container, false);
        mContext.startTrack(R.string.screen_name_sign_up);
        btnSignIn = (Button) view.findViewById(R.id.btnSignIn);
        btnSignUp = (Button) view.findViewById(R.id.btnSignUp);
        layoutButtonsContainer = (LinearLayout) view.findViewById(R.id.layoutButtonsContainer);
        tvWhatsGCloudLink = (TextView) view.findViewById(R.id.tvWhatsGCloudLink);
        // Each label gets a trailing space, and the bold span starts and ends at the text length,
        // so it covers zero characters and the label keeps the button's normal style.
        String txt1 = getString(R.string.dont_have_an_account_text) + " ";
        SpannableString spString = new SpannableString(txt1);
        spString.setSpan(new StyleSpan(Typeface.BOLD), spString.length(), spString.length(), 0);
        btnSignUp.setText(spString);

        txt1 = getString(R.string.already_have_an_account_text) + " ";
        spString = new SpannableString(txt1);
        spString.setSpan(new StyleSpan(Typeface.BOLD), spString.length(), spString.length(), 0);
        btnSignIn.setText(spString);
        btnSignIn.setOnClickListener(this);
        btnSignUp.setOnClickListener(this);

        tvWhatsGCloudLink.setOnClickListener(this);
        // Applies text size 17 to both buttons through the shared utility.
        mContext.mUtility.handleTextSize(mContext, 17, btnSignIn, btnSignUp);
        return view;
    }

    @Override
    public void updateView(Bundle extra) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onClick(View v) {
        // The buttons and the link share this listener and are told apart by view id.
        switch (v.getId()) {
            case R.id.btnSignUp:
                tracker.ButtonPressed(getString(R.string.screen_name_login_screen),getString(R.string.event_name_SIGNUP));
                ( (LoginActivity) mContext ).startFragment(new SignUpFrag());
                break;
            case R.id.btnSignIn:
                tracker.ButtonPressed(getString(R.string.screen_name_login_screen), getString(R.string.event_name_SIGNIN));
                ( (LoginActivity) mContext ).startFragment(new SignInFrag());
                break;
            // The link records its event but opens nothing.
            case R.id.tvWhatsGCloudLink:
                tracker.ButtonPressed(getString(R.string.screen_name_login_screen), getString(R.string.event_name_what_is_glock));
                break;
        }
    }
}
