/*
 * Hosts the login screens in one container, starting with LoginFrag and stacking sign-in or
 * sign-up fragments on top, and runs Facebook session and Google+ sign-in on their behalf. A
 * fragment starts Google sign-in through LogIntoGoogle, which records the fragment and sets
 * mSignInClicked. The client callbacks then either launch the resolution of a saved failed
 * ConnectionResult, which comes back through onActivityResult with RC_SIGN_IN, or on connect hand
 * the profile and account name back to the recorded fragment. These callbacks share the flag, the
 * saved result and the fragment, and each Google path that ends an attempt clears the flag and
 * removes the progress dialog. Lifecycle events are forwarded to the Facebook helper, and back
 * navigation is refused while any login is pending.
 */
package com.obrono.gallery.glock;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.obrono.gallery.GService.UploadService;
import com.obrono.gallery.Utility.G9Log;
import com.obrono.gallery.Utility.LockUtil;
import com.obrono.glock.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

public class LoginActivity extends BaseFragmentActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    private final String TAG = "LoginActivity";
    private G9Log oG9Log;
    /* GOOGLE VARIABLES */
    private static final int RC_SIGN_IN = 0;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Last failed connection result, kept so that LogIntoGoogle can launch its resolution;
     * onConnected sets it back to null.
     */
    private ConnectionResult mConnectionResult;
    /**
     * True from a user-started Google sign-in until a callback ends it; it gates delivery in
     * onConnected, the failure toast in onConnectionFailed, and back presses.
     */
    private boolean mSignInClicked;
    /* FACEBOOK VARIABLES */
    private UiLifecycleHelper uiHelper;

    /**
     * Fragment that requested Google sign-in; onConnected and onActivityResult choose their branch
     * by its type.
     */
    private Fragment GoogleLoginFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login2);
        if (!BaseActivity.mPermissions.phonePermissionGranted()) {
            BaseActivity.mPermissions.requestPhoneStatePermission();
        }
        mContext.startTrack(R.string.screen_name_login_screen);
        // The callback field is initialised when the activity is constructed, so it is already set
        // when the helper is built here.
        uiHelper = new UiLifecycleHelper(this, callback);
        uiHelper.onCreate(savedInstanceState);
        // Connecting at the end of onCreate lets onConnectionFailed store a result early, so a
        // later tap can go straight to its resolution.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_PROFILE).build();
        oG9Log = new G9Log(this.getClass());
        BaseActivity.shouldActivateLockPattern = false;
        Fragment fragment = new LoginFrag();
        // The first fragment receives the launching intent's extras as its arguments.
        fragment.setArguments(getIntent().getExtras());
        String TAG = fragment.getClass().getSimpleName();
        // commitAllowingStateLoss does not throw when the commit happens after the state has been
        // saved.
        FM.beginTransaction().replace(R.id.Login_container, fragment, TAG).commitAllowingStateLoss();

        mGoogleApiClient.connect();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        uiHelper.onResume();
    }

    /**
     * When the Facebook session closes or its login fails, IsFacebookClicked is reset on the
     * visible sign-in or sign-up fragment, so back presses are accepted again.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        public void call(Session session, SessionState state, Exception exception) {
            if (state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED) {
                BaseFragment fragment = (BaseFragment) FM.findFragmentById(R.id.Login_container);
                if (fragment != null) {
                    if (fragment instanceof SignUpFrag) {
                        ((SignUpFrag) fragment).IsFacebookClicked = false;
                    }
                    if (fragment instanceof SignInFrag) {
                        ((SignInFrag) fragment).IsFacebookClicked = false;
                    }
                }
            }

        }
    };

    /**
     * SignInFrag slides in from one side and every other fragment from the opposite side; add
     * keeps LoginFrag underneath, and the back-stack entry lets back return to it.
     */
    public void startFragment(BaseFragment fragment) {
        FragmentTransaction FT = FM.beginTransaction();
        if (fragment instanceof SignInFrag) {
            FT.setCustomAnimations(R.anim.right_to_left_enter_slide,
                    R.anim.left_to_right_exit_slide, R.anim.right_to_left_enter_slide,
                    R.anim.left_to_right_exit_slide);
        } else {
            FT.setCustomAnimations(R.anim.left_to_right_enter_slide,
                    R.anim.right_to_left_exit_slide, R.anim.left_to_right_enter_slide,
                    R.anim.right_to_left_exit_slide);
        }
        FT.add(R.id.Login_container, fragment);
        FT.addToBackStack(fragment.getClass().getSimpleName());
        FT.commitAllowingStateLoss();
    }

    @Override
    protected void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Disconnects only when connected; onConnectionSuspended would otherwise reconnect after a
        // suspension.
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Starts UploadService through the application context each time this screen is destroyed.
        mContext.getApplicationContext().startService(new Intent(mContext.getApplicationContext(), UploadService.class));
        uiHelper.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for request 981 go to LockUtil; all others go first to the Facebook helper and
        // then to the Google checks below.
        if (requestCode == 981) {
            LockUtil.onActivityResult(mContext, resultCode, data);
        } else {
            uiHelper.onActivityResult(requestCode, resultCode, data);
            /* GOOGLE */
            if (GoogleLoginFragment instanceof SignUpFrag && requestCode == RC_SIGN_IN) {
                if (!mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()) {
                    mGoogleApiClient.connect();
                } else {
                    mSignInClicked = false;
                    mContext.vRemoveProgressDialog();
                    mContext.showToast(R.string.toast_failed_signup);
                    if (resultCode != RESULT_OK) {
                        mSignInClicked = false;
                        mContext.vRemoveProgressDialog();
                        mContext.showToast(R.string.toast_failed_sigin);
                    } else {
                        if (!mGoogleApiClient.isConnected()
                                && !mGoogleApiClient.isConnecting()) {
                            mGoogleApiClient.connect();
                        }
                    }
                }
            } else if (GoogleLoginFragment instanceof SignInFrag && requestCode == RC_SIGN_IN) {
                if (!mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()) {
                    mGoogleApiClient.connect();
                } else {
                    if (resultCode != RESULT_OK) {
                        mSignInClicked = false;
                        mContext.vRemoveProgressDialog();
                        mContext.showToast(R.string.toast_failed_sigin);
                    } else {
                        if (!mGoogleApiClient.isConnected()
                                && !mGoogleApiClient.isConnecting()) {
                            mGoogleApiClient.connect();
                        }
                    }
                }
            }
        }
    }

    /**
     * If the client is already connected, disconnecting and reconnecting makes onConnected fire
     * again for the newly recorded fragment. If a saved failure has a resolution it is launched,
     * and a SendIntentException falls back to connect. With neither, no call is made here, and the
     * dialog stays until a client callback arrives.
     */
    protected void LogIntoGoogle(Fragment fragment) {
        mSignInClicked = true;
        mContext.vShowProgressDialog(
                getString(R.string.dataSelection_RestartServiceWait), false);
        GoogleLoginFragment = fragment;
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
            mGoogleApiClient.connect();
        }
        if (mConnectionResult != null && mConnectionResult.hasResolution()) {
            try {
                mConnectionResult.startResolutionForResult(this, RC_SIGN_IN);
            } catch (IntentSender.SendIntentException e) {
                mGoogleApiClient.connect();
            }
        }
    }

    /* GOOGLE CALLBACKS */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // The failure is always stored for the next LogIntoGoogle call; the user is told only when
        // a tap is pending, so the silent connect from onCreate shows no toast.
        mConnectionResult = result;
        if (mSignInClicked) {
            mSignInClicked = false;
            mContext.vRemoveProgressDialog();
            mContext.showToast(R.string.toast_failed_sigin);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Connections that no fragment asked for, such as the one started in onCreate, skip
        // delivery and only reset the state below.
        if (GoogleLoginFragment != null && mSignInClicked) {
            if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
                Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
                String email = "";
                // If reading the account name throws, the email stays an empty string and is still
                // passed on.
                try {
                    email = Plus.AccountApi.getAccountName(mGoogleApiClient);
                } catch (Exception e) {
                }
                if (GoogleLoginFragment instanceof SignUpFrag) {
                    mTracker.ButtonPressed(getString(R.string.screen_name_sign_up), getString(R.string.event_name_signin_with_google));
                    ((SignUpFrag) GoogleLoginFragment).OnGoogleLogInResult(currentPerson, email);
                }
                if (GoogleLoginFragment instanceof SignInFrag) {
                    mTracker.ButtonPressed(getString(R.string.screen_name_sign_in), getString(R.string.event_name_signup_with_google));
                    ((SignInFrag) GoogleLoginFragment).OnGoogleLogInResult(currentPerson, email);
                }
            } else {
                mContext.showToast(R.string.toast_failed_sigin);
            }
        }
        // Reset on every connection, so a later failure does not toast and an already-used
        // resolution is not reused.
        mSignInClicked = false;
        mConnectionResult = null;
        mContext.vRemoveProgressDialog();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Any suspension is answered with an immediate reconnect.
        mGoogleApiClient.connect();
    }

    @Override
    public void onBackPressed() {
        boolean Back = true;

        BaseFragment fragment = (BaseFragment) FM.findFragmentById(R.id.Login_container);
        if (fragment != null) {
            // Because && binds tighter than ||, back is refused when the fragment's login task is
            // running, or a Facebook login is pending, or a Google sign-in is pending.
            if (fragment instanceof SignUpFrag && (( (SignUpFrag) fragment ).oLoginTask != null && ( (SignUpFrag) fragment ).oLoginTask.isRunning() || ( (SignUpFrag) fragment ).IsFacebookClicked || mSignInClicked)) {
                Back = false;
            }
            if (fragment instanceof SignInFrag && (( (SignInFrag) fragment ).oLoginTask != null && ( (SignInFrag) fragment ).oLoginTask.isRunning() || ( (SignInFrag) fragment ).IsFacebookClicked || mSignInClicked)) {
                Back = false;
            }
        }
        if (Back) {
            super.onBackPressed();
        }
    }
}
