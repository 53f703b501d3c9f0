/*
 * Runs the sign-in screen, which logs a user in with an email and password, a Facebook account or
 * a Google account, and then authenticates the device against the account service. Each path ends
 * in validateLogin, which checks the phone-state permission and starts a LoginTask. The task
 * gathers credentials and device details into the shared UserManager on a background thread and
 * calls authenticateAccount. Failures go to the activity's handler as error codes, while success
 * finishes the screen. The fields LogInMethod, UserID and UserEmail carry the chosen path from the
 * sign-in callbacks into the task, so they must be set before validateLogin runs.
 */
package com.obrono.gallery.glock;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dd.CircularProgressButton;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.obrono.gallery.Entity.CustomAsyncTask;
import com.obrono.gallery.Entity.CustomProgressDialog;
import com.obrono.gallery.Entity.MyApplication;
import com.obrono.gallery.Managers.LockTimerManager;
import com.obrono.gallery.Managers.UserManager;
import com.obrono.gallery.Utility.CustomExceptions;
import com.obrono.gallery.Utility.Enumeration;
import com.obrono.gallery.Utility.G9Log;
import com.obrono.gallery.Utility.GSUtilities;
import com.obrono.gallery.Utility.SocialUserInfo;
import com.obrono.glock.R;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.plus.model.people.Person;
import com.rey.material.widget.CheckBox;

import java.util.Arrays;
import java.util.Locale;

public class SignInFrag extends BaseFragment implements View.OnClickListener, View.OnKeyListener,
        CompoundButton.OnCheckedChangeListener
{
    /**
     * Created in onActivityCreated, so it is null until then; the login task both fills its
     * request fields and reads its nErrorCode.
     */
    private UserManager oUserManager;

    /**
     * Starts empty, so an email login sends an empty LoginUserID; a social sign-in replaces it
     * with that provider's account id.
     */
    private String UserID = "";
    /**
     * Set only by the social sign-in paths; when it is null or empty, vPrepareLogin falls back to
     * the typed email.
     */
    private String UserEmail;
    private LoginButton btnSignInFacebook;
    private SignInButton btnSignInGoogle;
    private CircularProgressButton btnSignIn;
    private TextView txtForgetPass;
    private RelativeLayout llSignInEmailSection;
    private LinearLayout layoutContentHover;
    private LinearLayout layoutButtonsContainer;
    private EditText etSignInEmail;
    private EditText etSignInPassword;
    private CheckBox chkShowCharacters;
    private TextView tvSignInShowCharacters;
    private TextView tvGoogleLogin;
    private View view;
    private View vSignInSpacer;

    private G9Log oG9Log;

    /**
     * Kept so onDestroy can cancel a login still in progress.
     */
    public LoginTask oLoginTask;
    /**
     * Selects both the progress UI (the button spinner for Email, a dialog otherwise) and how
     * vPrepareLogin builds the credentials.
     */
    private Enumeration.LogInUsing LogInMethod = Enumeration.LogInUsing.Email;

    /**
     * Set by a click on the Facebook button and cleared when user info arrives, so a user-info
     * fetch starts a login only after such a click.
     */
    public boolean IsFacebookClicked = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        oG9Log = new G9Log(this.getClass());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mContext.startTrack(R.string.screen_name_sign_in);//tracker
        view = inflater.inflate(R.layout.signin_frag, container, false);
        vSignInSpacer = view.findViewById(R.id.vSignInSpacer);
        etSignInEmail = (EditText) view.findViewById(R.id.etSignInEmail);
        etSignInPassword = (EditText) view.findViewById(R.id.etSignInPassword);
        txtForgetPass = (TextView) view.findViewById(R.id.txtForgetPass);
        btnSignIn = (CircularProgressButton) view.findViewById(R.id.btnSignIn);
        btnSignInFacebook = (LoginButton) view.findViewById(R.id.btnSignInFacebook);
        btnSignInGoogle = (SignInButton) view.findViewById(R.id.btnSignInGoogle);
        layoutContentHover = (LinearLayout) view.findViewById(R.id.layoutContentHover);
        layoutButtonsContainer = (LinearLayout) view.findViewById(R.id.layoutButtonsContainer);
        llSignInEmailSection = (RelativeLayout) view.findViewById(R.id.llSignInEmailSection);
        chkShowCharacters = (CheckBox) view.findViewById(R.id.chkSignInShowCharacters);
        tvSignInShowCharacters = (TextView) view.findViewById(R.id.tvSignInShowCharacters);

        //Email TextChangeWatcher
        etSignInEmail.addTextChangedListener(new TextChangeWatcher());
        // Both fields share the watcher, so typing in either one counts as activity for the lock
        // timer.
        etSignInPassword.addTextChangedListener(new TextChangeWatcher());

        //Sign-in button text
        String txt = getString(R.string.SignIn_Email);
        btnSignIn.setText(txt);
        // The same label is used as the completion text, so the button reads the same after its
        // progress state ends.
        btnSignIn.setCompleteText(txt);

        chkShowCharacters.setOnCheckedChangeListener(this);

        btnSignInFacebook.setOnClickListener(this);
        // The email permission is requested because the callback below reads the "email" property;
        // without it the email may be missing and the typed email is used instead.
        btnSignInFacebook.setReadPermissions(Arrays.asList("public_profile", "email"));
        btnSignInFacebook.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback()
        {

            @Override
            public void onUserInfoFetched(GraphUser user)
            {
                // A non-null user alone is not enough: the flag must also be set by a click, and
                // resetting it at once stops a later fetch from starting a second login.
                if (user != null && IsFacebookClicked)
                {
                    IsFacebookClicked = false;//reset
                    LogInMethod = Enumeration.LogInUsing.FaceBook;
                    UserID = user.getId();
                    try
                    {
                        // A failed read leaves UserEmail empty, so vPrepareLogin will use the
                        // email typed into the form.
                        UserEmail = (String) user.getProperty("email");
                    } catch (Exception e)
                    {
                        UserEmail = "";
                        oG9Log.i("Facebook Sign IN: " + "ERROR:" + e.toString());
                    }
                    SocialUserInfo userInfo = new SocialUserInfo();
                    userInfo.setLoginId(UserID);
                    userInfo.setLoginMethod(LogInMethod);
                    try
                    {
                        userInfo.setBirthDay(user.getBirthday());
                        userInfo.setName(user.getName());
                        // Any other gender value, or none, leaves the gender unset.
                        if ("male".equals(user.getProperty("gender")))
                        {
                            userInfo.setGender(SocialUserInfo.Gender.Male);
                        }
                        if ("female".equals(user.getProperty("gender")))
                        {
                            userInfo.setGender(SocialUserInfo.Gender.Female);
                        }
                        userInfo.setImageUrl(String.format("https://graph.facebook.com/%s/picture", UserID));
                        // Every profile field is optional: an exception part way through leaves
                        // the later fields unset, but the partly filled info is still stored and
                        // the login still goes ahead.
                        userInfo.setLocation(user.getLocation() != null ? user.getLocation().getLocation().toString() : "");
                    } catch (Exception e)
                    {
                        oG9Log.i("Facebook Sign IN: " + "ERROR:" + e.toString());
                    }
                    mContext.mDataStorage.vWriteSocialUserInfo(userInfo);
                    // The profile is stored before authentication, so it is saved even if the
                    // login then fails.
                    validateLogin();
                }
            }
        });

        //Underline ForGet Password
        SpannableString spString = new SpannableString(getString(R.string.forget_password));
        spString.setSpan(new UnderlineSpan(), 0, spString.length(), 0);
        txtForgetPass.setText(spString);

        //Click Callbacks
        btnSignIn.setOnClickListener(this);
        btnSignInGoogle.setOnClickListener(this);
        // Only the first TextView child of the Google button is relabelled and restyled, and it is
        // kept in tvGoogleLogin so handleTextSize can size it with the other buttons.
        btnSignInGoogle.setSize(SignInButton.SIZE_WIDE);

        //handle Google+ plus button style to match design
        for (int ii = 0; ii < btnSignInGoogle.getChildCount(); ii++)
        {
            View v = btnSignInGoogle.getChildAt(ii);
            if (v instanceof TextView)
            {
                TextView tv = (TextView) v;
                tv.setText(R.string.SignIn_GooglePlus);
                tv.setTypeface(Typeface.DEFAULT);
                tvGoogleLogin = tv;
                break;
            }
        }

        txtForgetPass.setOnClickListener(this);
        // Listens on the password field only, so the Enter key submits the form from that field.
        etSignInPassword.setOnKeyListener(this);

        handleTextSize();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        handleOnCreate();
    }

    /*
     * -=In order to init correct each variable=-
     */
    private void handleOnCreate()
    {
        oUserManager = new UserManager(mContext);
    }

    private void handleTextSize()
    {
        //EditText
        mContext.mUtility.handleTextSize(mContext, 15, etSignInEmail, etSignInPassword);
        //TextView
        mContext.mUtility.handleTextSize(mContext, 14, txtForgetPass);
        //Sign-in + facebook + G+ buttons
        mContext.mUtility.handleTextSize(mContext, 18, btnSignIn, btnSignInFacebook, tvGoogleLogin);

        // The padding starts as a nominal size of 10, is scaled like a text size and is then
        // converted before being applied to all four sides of both inputs.
        int pad = mContext.mUtility.getTextSize(mContext, 10);
        pad = mContext.mUtility.convertValue(pad);
        etSignInEmail.setPadding(pad, pad, pad, pad);
        etSignInPassword.setPadding(pad, pad, pad, pad);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btnSignIn:
                // The first tap on the button only reveals the email section and hides the spacer;
                // validation happens on a later tap, once the section is visible.
                if (llSignInEmailSection.getVisibility() == View.GONE)
                {
                    vSignInSpacer.setVisibility(View.GONE);
                    llSignInEmailSection.setVisibility(View.VISIBLE);
                } else
                    validateFields();
                break;
            case R.id.btnSignInGoogle:
                // Both social buttons require the phone-state permission first; without it the
                // permission is requested and the click has no further effect.
                if (BaseActivity.mPermissions.phonePermissionGranted())
                    ((LoginActivity) mContext).LogIntoGoogle(this);
                else
                    BaseActivity.mPermissions.requestPhoneStatePermission();
                break;
            case R.id.btnSignInFacebook:
                if (BaseActivity.mPermissions.phonePermissionGranted())
                    IsFacebookClicked = true;
                else
                    BaseActivity.mPermissions.requestPhoneStatePermission();
                break;
            case R.id.txtForgetPass:
                showForgotPasswordPage();
                break;
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event)
    {
        // Only the key-down of Enter submits, so one press does not validate twice.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && keyCode == KeyEvent.KEYCODE_ENTER)
        {
            GSUtilities.vShowHideSoftKeyboard(mContext, false, v);
            validateFields();
        }
        // Returning false leaves the key event unconsumed, so the field's normal key handling
        // still runs.
        return false;
    }

    private void showForgotPasswordPage()
    {
        mContext.mUtility.vShowPage("http://account.portal.example/Account/ForgetPassword");
    }

    /**
     * in order to validation fields Email and Password
     */
    private void validateFields()
    {
        // Checks run in order: empty fields, then password length, then email format. The first
        // failure shows a message, moves focus to the field at fault and stops.
        if (etSignInEmail.length() == 0 || etSignInPassword.length() == 0)
        {
            mContext.showToast(R.string.signUp_AllFieldsAreRequired);
            if (etSignInEmail.length() == 0)
                etSignInEmail.requestFocus();
            else
                etSignInPassword.requestFocus();
            return;
        } else if (etSignInPassword.getText().length() <= 5)
        {
            mContext.showToast(R.string.signUp_PasswordLength);
            etSignInPassword.requestFocus();
            return;
        } else
        {
            // Only the email is trimmed; the password is checked and sent as typed.
            String text = etSignInEmail.getText().toString().trim();
            if (!GSUtilities.bIsValidEmail(text))
            {
                mContext.showToast(R.string.signUp_InvalidEmailAddress);
                etSignInEmail.requestFocus();
                return;
            } else
            {
                //perform signIn
                LogInMethod = Enumeration.LogInUsing.Email;
                validateLogin();
            }
        }
    }

    private void validateLogin()
    {
        // Checked again here because the social callbacks reach this point directly, and
        // vPrepareLogin reads the IMEI and serial number.
        if (BaseActivity.mPermissions.phonePermissionGranted())
        {
            oLoginTask = new LoginTask();
            // The flag is set before the task starts, so it is already in place during
            // authentication.
            MyApplication.DoNotShowLockPatternOnReturn = true;
            oLoginTask.start();
        } else
            BaseActivity.mPermissions.requestPhoneStatePermission();
    }

    @Override
    public void updateView(Bundle extra) { }

    private void iniProgress(CustomProgressDialog progress)
    {
        try
        {
            // Email logins show the indeterminate spinner on the sign-in button and mark
            // layoutContentHover clickable; the social paths show the modal dialog.
            if (LogInMethod == Enumeration.LogInUsing.Email)
            {
                btnSignIn.setIndeterminateProgressMode(true);
                btnSignIn.setProgress(50);

                layoutContentHover.setClickable(true);
            } else
            {
                progress.show();
            }
        } catch (Exception e)
        {
            oG9Log.i("SignInFrag: iniProgress: " + "ERROR:" + e.toString());
        }
    }

    private void cancelProgress(CustomProgressDialog progress, boolean isComplete)
    {
        try
        {
            // Undoes iniProgress for the same LogInMethod; any exception from the views or the
            // dialog is logged and ignored.
            if (LogInMethod == Enumeration.LogInUsing.Email)
            {
                btnSignIn.setIndeterminateProgressMode(false);
                layoutContentHover.setClickable(false);
            } else
            {
                progress.dismiss();
            }
        } catch (Exception e)
        {
            oG9Log.i("SignInFrag: cancelProgress: " + "ERROR:" + e.toString());
        }
    }

//////////////////////////////////////////////////////////////////////////////////////
//////////////////////////////Google+Sign////////////////////////////////////////////

    public void OnGoogleLogInResult(Person person, String Email)
    {
        // Called with the Google person and email once the activity's Google sign-in finishes; it
        // mirrors the Facebook callback, so the Google account id becomes UserID and later the
        // password.
        LogInMethod = Enumeration.LogInUsing.GooglePlus;
        UserID = person.getId();
        UserEmail = Email;
        SocialUserInfo userInfo = new SocialUserInfo();
        userInfo.setLoginId(UserID);
        userInfo.setLoginMethod(LogInMethod);
        try
        {
            userInfo.setBirthDay(person.getBirthday());
            userInfo.setName(person.getDisplayName());
            userInfo.setLocation(person.getCurrentLocation());
            userInfo.setNickName(person.getNickname());
            // The gender index is used directly as a position in SocialUserInfo.Gender; an index
            // outside that range throws, which the catch below absorbs, leaving the image URL
            // unset.
            userInfo.setGender(SocialUserInfo.Gender.values()[person.getGender()]);
            userInfo.setImageUrl(person.getImage().getUrl());
        } catch (Exception e)
        {
            oG9Log.i("SignInFrag: OnGoogleLogInResult: " + "ERROR:" + e.toString());
        }
        mContext.mDataStorage.vWriteSocialUserInfo(userInfo);
        validateLogin();
    }

    @Override
    public void onDestroy()
    {
        if (oLoginTask != null) oLoginTask.cancel();
        // The flag is set again on destroy whether or not a login ran.
        MyApplication.DoNotShowLockPatternOnReturn = true;
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        switch (buttonView.getId())
        {
            case R.id.chkSignInShowCharacters:
                if (isChecked)
                    etSignInPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                else
                    etSignInPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
        }
    }

    /**
     * Runs onPreExecute, then doInBackground, then onPostExecute, and reads the fragment's fields
     * directly, so LogInMethod, UserID and UserEmail must not change while it runs.
     */
    class LoginTask extends CustomAsyncTask
    {
        CustomProgressDialog progress;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progress = new CustomProgressDialog(mContext);
            progress.setMessage(R.string.dataSelection_RestartServiceWait);
            progress.setCancelable(false);
            // The progress UI is reset first and only then started, so each login begins from the
            // same state.
            cancelProgress(progress, false);
            iniProgress(progress);
        }

        @Override
        protected void doInBackground()
        {
            // Sleeps 500 ms before reading the form and contacting the server.
            SystemClock.sleep(500);
            vPrepareLogin();
            authenticateUser();
        }

        @Override
        protected void onPostExecute()
        {
            super.onPostExecute();
            cancelProgress(progress, true);
            btnSignIn.setProgress(0);//reset sign in button progress
            // Only a zero error code closes the screen; any failure was already reported to the
            // activity in authenticateUser, and the form stays open for another try.
            if (oUserManager.nErrorCode == 0)
            {
                finish();
            }
        }

        /*
         * in order to prepare parameters for login
         */
        private void vPrepareLogin()
        {
            String email = etSignInEmail.getText().toString().trim();
            String Password = etSignInPassword.getText().toString();
            switch (LogInMethod)
            {
                case FaceBook:
                case GooglePlus:
                    email = !GSUtilities.isNullOrEmpty(UserEmail) ? UserEmail : email;
                    Password = UserID;
                    break;
                default:
                    break;
            }
            oUserManager.LoginUserID = UserID;
            // The method is sent as its ordinal in string form, so reordering the LogInUsing
            // constants changes the value the server receives.
            oUserManager.LoginUserMethod = String.valueOf(LogInMethod.ordinal());
            oUserManager.sEmailAddress = email;
            oUserManager.sPassword = Password;
            oUserManager.sIMEI = mContext.mUtility.sGetPhoneIMEI();
            oUserManager.sSerialNumber = mContext.mUtility.sGetPhoneSerialNumber();
            oUserManager.sManufacturer = Build.BRAND;
            oUserManager.sModelNumber = Build.MODEL;
            oUserManager.sAndroidVersion = Build.VERSION.RELEASE;
            oUserManager.sDeviceLanguage = Locale.getDefault().getDisplayName();
            // The device details here are read through utilities that need the phone-state
            // permission checked in validateLogin.
            oUserManager.sTimeZone = String.valueOf(GSUtilities.nGetTimeZone());
        }

        /*
         * in order to authenticate the current user
         */
        private void authenticateUser()
        {
            try
            {
                oUserManager.authenticateAccount();
                if (oUserManager.nErrorCode == 0)
                {
                    // Runs only after a zero error code, with the same email and password that
                    // were just accepted.
                    mContext.mUtility.handleSameEmailLogin(mContext, oUserManager.sEmailAddress, oUserManager.sPassword);
                } else
                {
                    if (LogInMethod == Enumeration.LogInUsing.FaceBook)
                    {
                        // A failed Facebook login closes the active session and clears its token,
                        // so the next click asks Facebook again instead of reusing the rejected
                        // account.
                        Session session = Session.getActiveSession();
                        session.closeAndClearTokenInformation();
                    }

                    mContext.hBaseActivity.sendEmptyMessage(oUserManager.nErrorCode);
                }
            } catch (CustomExceptions customExceptions)
            {
                oG9Log.i("SignInFrag: authenticateUser: " + "ERROR:" + customExceptions.toString());
                // Exceptions thrown by authenticateAccount report their own error code through the
                // same handler that reports a nonzero nErrorCode.
                mContext.hBaseActivity.sendEmptyMessage(customExceptions.getErrorCode());
            }
        }
    }

    public class TextChangeWatcher implements TextWatcher
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // Each text change resets the shared lock timer, so typing keeps the lock from
            // starting during sign-in.
            LockTimerManager.getInstance(mContext).resetTimer();
        }
        @Override
        public void afterTextChanged(Editable s) {}
    }
}
