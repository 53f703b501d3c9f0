/*
 * Drives the sign-up screen, where a user registers with an email and password or through a
 * Facebook or Google account. The collected credentials and device details are then handed to
 * UserManager on a background task. The email path runs from a button tap or the Enter key through
 * vValidateFields to SignUpUser. The Facebook callback and OnGoogleLogInResult instead store
 * social profile data and call SignUpUser directly. LogInMethod, UserID and UserEmail are the
 * state these entry points share with LoginTask, which reads them when it builds the request. The
 * task reports its outcome as a numeric code posted either to oHandler or to the activity's own
 * handler.
 */
package com.obrono.gallery.glock;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dd.CircularProgressButton;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.obrono.gallery.Entity.CustomAsyncTask;
import com.obrono.gallery.Entity.CustomDialog;
import com.obrono.gallery.Entity.CustomProgressDialog;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Acts as its own listener for clicks, Enter key presses in the three text fields and the
 * show-characters check box, so each callback switches on the view it receives.
 */
public class SignUpFrag extends BaseFragment implements View.OnClickListener, View.OnKeyListener, CompoundButton.OnCheckedChangeListener {
	private UserManager oUserManager; 
	private EditText etSignupEmail;
	private EditText etSignupPassword;
	private EditText etSignupConfirmPassword;
	private TextView txtTermOfService;
	
	private TextView tvSignUpShowCharacters;
	
	private CircularProgressButton btnSignUp;
	private LoginButton btnSignUpFacebook;
	private Button btnInstallFB;
	private SignInButton btnSignUpGoogle;
	
	private LinearLayout layoutContentHover;
	private LinearLayout layoutButtonsContainer;
	private RelativeLayout llSignUpEmailSection;
	private ScrollView scroll;
	private View vSignUpSpacer;
	private CheckBox chkShowCharacters;
	
	private View view;
	private CustomDialog dialog;
	private CustomProgressDialog progressDialog;
	private TextView tvGoogleLogin;
	/**
	 * Chooses both the request format in vPrepareSignUp and the progress style in iniProgress and
	 * cancelProgress; each entry point sets it just before calling SignUpUser.
	 */
	private Enumeration.LogInUsing LogInMethod = Enumeration.LogInUsing.Email;
	/**
	 * Provider id from Facebook or Google; social sign-ups also send it as the password, and every
	 * attempt copies it into UserManager.LoginUserID.
	 */
	private String UserID;
	private String UserEmail;
	/**
	 * Set by a Facebook button click once phone permission is granted and cleared by the user info
	 * callback, so user info that arrives without a fresh click does not start a sign-up.
	 */
	public boolean IsFacebookClicked = false;
	/**
	 * SignUpUser cancels the previous task before starting another, and onDestroy cancels it.
	 */
	public LoginTask oLoginTask;
	private G9Log oG9Log;
	
	public interface OnButtonClick {
		public void OnCancelClicked();
	}
	
	@Override
	public void updateView(Bundle bundle) {
		// No Implementation for this view
	}
		
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Created here because onAttach runs before onCreateView, and the listeners wired there
		// log through it.
		oG9Log = new G9Log(getClass());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.signup_frag, container, false);
		oUserManager = new UserManager(mContext);
		// Order matters: controls must be looked up before sizing, and handleTextSize also uses
		// tvGoogleLogin, which is only found while the Google button is set up.
		vSetControlsHandlersAndValues();
		handleTextSize();
		// Prefilling the email comes after the text watchers are attached, so this setText also
		// resets the lock timer.
		vInitiatControls();
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initialize();
		scrollView();
	}
	
	/**
	 * Checks for the Facebook app by package name; getPackageInfo throws NameNotFoundException
	 * when the package is absent, which becomes false.
	 */
	private boolean isFacebookAppInstalled(Context context) {
	    String packagename = "com.facebook.katana";
	    PackageManager pm = context.getPackageManager();   
	    try {
	        pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
	        return true;
	    }  catch (PackageManager.NameNotFoundException e) {
	        return false;
	    }
	}

	private void vSetControlsHandlersAndValues() {
		vSignUpSpacer = (View)view.findViewById(R.id.vSignUpSpacer);
		scroll = (ScrollView)view.findViewById(R.id.scroll);
		layoutButtonsContainer = (LinearLayout)view.findViewById(R.id.layoutButtonsContainer);
		llSignUpEmailSection = (RelativeLayout)view.findViewById(R.id.llSignUpEmailSection);
		layoutContentHover = (LinearLayout)view.findViewById(R.id.layoutContentHover);
		etSignupEmail = (EditText)view.findViewById(R.id.etSignupEmail);
		etSignupPassword = (EditText)view.findViewById(R.id.etSignupPassword);
		etSignupConfirmPassword = (EditText)view.findViewById(R.id.etSignupConfirmPassword);
		txtTermOfService = (TextView)view.findViewById(R.id.txtTermOfService);
		btnSignUp = (CircularProgressButton)view.findViewById(R.id.btnSignUp);
		btnSignUpFacebook = (LoginButton)view.findViewById(R.id.btnSignUpFacebook);
		btnInstallFB = (Button)view.findViewById(R.id.btnInstallFB);
		btnInstallFB.setOnClickListener(this);
		btnSignUpGoogle = (SignInButton)view.findViewById(R.id.btnSignUpGoogle);
		
		chkShowCharacters = (CheckBox)view.findViewById(R.id.chkSignUpShowCharacters);
		tvSignUpShowCharacters = (TextView)view.findViewById(R.id.tvSignUpShowCharacters);
		// The same label serves as the idle and the completed text of the progress button, so
		// finishing progress does not change the wording.
		String txt = getString(R.string.SignUp_Email);
		btnSignUp.setText(txt);
		btnSignUp.setCompleteText(txt);
		chkShowCharacters.setOnCheckedChangeListener(this);
		
		//***FaceBook********/
		btnSignUpFacebook.setOnClickListener(this);
		//Set the base facebook login button so we can listen to it's click event and apply the flag
		btnSignUpFacebook.setReadPermissions(Arrays.asList("public_profile", "email"));
		// Runs whenever the Facebook widget fetches user info, but only proceeds when a user
		// object exists and the button was clicked in this fragment.
		btnSignUpFacebook.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {
			@Override
			public void onUserInfoFetched(GraphUser user) {
				if(user != null && IsFacebookClicked) {
					// Clearing the flag first keeps a second callback from starting a duplicate
					// sign-up.
					IsFacebookClicked = false;
					LogInMethod = Enumeration.LogInUsing.FaceBook;
					UserID = user.getId();
					// A missing or non-string email property is caught and leaves UserEmail empty,
					// so vPrepareSignUp falls back to the typed email.
					try {
						UserEmail  = (String) user.getProperty("email");
					} catch (Exception e) {
						oG9Log.i("SignUpFrag: FacebookLogin: ERROR:" + e.toString());
						UserEmail = "";
					}
					SocialUserInfo userInfo = new SocialUserInfo();
					userInfo.setLoginId(UserID);
					userInfo.setLoginMethod(LogInMethod);
					// All profile fields share one try block: the first one that throws skips the
					// rest, but the partly filled info is still stored and sign-up continues.
					try {
						userInfo.setBirthDay(user.getBirthday());
						userInfo.setName(user.getName());
						// Gender stays unset for any value other than these two.
						if("male".equals(user.getProperty("gender")))
							userInfo.setGender(SocialUserInfo.Gender.Male) ;
						if("female".equals(user.getProperty("gender")))
							userInfo.setGender(SocialUserInfo.Gender.Female) ;
						userInfo.setImageUrl(String.format("https://graph.facebook.com/%s/picture",UserID));
						userInfo.setLocation(user.getLocation() != null ? user.getLocation().getLocation().toString() : "") ;
					} catch (Exception e) {
						oG9Log.i("SignUpFrag: FacebookLogin: ERROR:" + e.toString());
					}
					mContext.mDataStorage.vWriteSocialUserInfo(userInfo);
					SignUpUser();
				}
			}
		});//END FaceBook********/
		// The terms string marks where the link starts with '@': the marker becomes a space, and
		// the rest of the text is underlined and coloured white. For 'Read @terms', offset is 5
		// and the span covers index 6 to the end; without '@', offset is -1 and the whole text is
		// styled.
		String text = getString(R.string.signUp_TermsOfService);
		int offset = text.indexOf("@");
		SpannableString spannable = new SpannableString(text.replace("@", " "));
		spannable.setSpan(new UnderlineSpan(), offset + 1, spannable.length(), 0);
		spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), offset + 1, spannable.length(), 0);
		txtTermOfService.setText(spannable);
		btnSignUp.setOnClickListener(this);
		
		//***Google**********/
		btnSignUpGoogle.setOnClickListener(this);
		btnSignUpGoogle.setSize(SignInButton.SIZE_WIDE);
		// Finds the first TextView inside the Google button, replaces its label and font, and
		// keeps it in tvGoogleLogin for later text sizing; if none is found, the field stays null.
		for(int i = 0, len = btnSignUpGoogle.getChildCount(); i < len; i++) {
			View vv = btnSignUpGoogle.getChildAt(i);
			if(vv instanceof TextView) {
				TextView oTV = (TextView) vv;
				oTV.setText(R.string.SignUp_GooglePlus);
				oTV.setTypeface(Typeface.DEFAULT);
				tvGoogleLogin = oTV;
				break;
			}
		}//*******END Google**********/
		
		txtTermOfService.setOnClickListener(this);
		etSignupEmail.setOnKeyListener(this);
		etSignupPassword.setOnKeyListener(this);
		etSignupConfirmPassword.setOnKeyListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Runs on every resume, so coming back after installing the app swaps the install button
		// for the login button.
		if (!isFacebookAppInstalled(getActivity())) {

			btnInstallFB.setVisibility(View.VISIBLE);
			btnSignUpFacebook.setVisibility(View.GONE);
		}else{

			btnInstallFB.setVisibility(View.GONE);
			btnSignUpFacebook.setVisibility(View.VISIBLE);

		}
	}
	
	private void vInitiatControls() {
		try {
			// Collects the names of Google-type accounts that pass the email check and prefills
			// the first one.
			Account[] accounts = AccountManager.get(mContext).getAccounts();
			ArrayList<String> Emails = new ArrayList<String>();
			for (Account account : accounts) {
				if (account.type.equalsIgnoreCase("com.google") && GSUtilities.bIsValidEmail(account.name)) {
					Emails.add(account.name);
				}
			}
			// An empty list makes get(0) throw; the catch logs it and the field stays empty, as it
			// also does when reading accounts fails.
			etSignupEmail.setText(Emails.get(0));
		} catch(Exception e) {
			oG9Log.i("SignUpFrag: vInitiatControls: ERROR:" + e.toString());
		}
	}
	
	private void handleTextSize() {
		// Base sizes are handed to the shared utility for scaling: 17 for the fields, 12 for the
		// terms line and 18 for the three buttons.
		mContext.mUtility.handleTextSize(mContext, 17, etSignupEmail, etSignupPassword, etSignupConfirmPassword);
		mContext.mUtility.handleTextSize(mContext, 12, txtTermOfService);
		mContext.mUtility.handleTextSize(mContext, 18, btnSignUp, btnSignUpFacebook, tvGoogleLogin);
		
		// Field padding is the scaled size for a base of 10, converted by the utility and applied
		// equally on all four sides.
		int textSize = mContext.mUtility.getTextSize(mContext, 10);
		int pad = mContext.mUtility.convertValue(textSize);
		etSignupEmail.setPadding(pad, pad, pad, pad);
		etSignupPassword.setPadding(pad, pad, pad, pad);
		etSignupConfirmPassword.setPadding(pad, pad, pad, pad);
		
		// Each field gets its own watcher instance, and each one only resets the inactivity lock
		// timer.
		etSignupEmail.addTextChangedListener(new TextChangeWatcher());
		etSignupPassword.addTextChangedListener(new TextChangeWatcher());
		etSignupConfirmPassword.addTextChangedListener(new TextChangeWatcher());
	}
	
	private void initialize() { }
		
	private void scrollView() {
		scroll.setVerticalScrollBarEnabled(true);
		// Both timers start together: at 700 ms the view scrolls toward its bottom, and at 1200 ms
		// it returns to the top and hides the scroll bar again.
		scroll.postDelayed(new Runnable() {
			@Override   
	        public void run() { 
				// getBottom is the view's bottom edge within its parent, not the content height,
				// so the distance scrolled depends on where the ScrollView sits.
				scroll.smoothScrollTo(0, scroll.getBottom()); 
	        }
		}, 700);
		scroll.postDelayed(new Runnable() {
			@Override   
	        public void run() { 
				scroll.smoothScrollTo(0, 0);
				scroll.setVerticalScrollBarEnabled(false);
	        }
		}, 1200);
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only the key-down half of Enter triggers, so one press validates once; the keyboard is
		// hidden first.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if(keyCode == KeyEvent.KEYCODE_ENTER) {
				GSUtilities.vShowHideSoftKeyboard(mContext, false, v);
				vValidateFields();
			}
        }
		// Returning false lets the field still handle the key normally.
		return false;
	}

	public class TextChangeWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Every edit in any field restarts the timer kept by the shared LockTimerManager
			// instance.
			LockTimerManager.getInstance(mContext).resetTimer();
		}
		@Override
		public void afterTextChanged(Editable s) { }
	}
		
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSignUp:
			// Email sign-up needs contacts permission; without it the tap only requests the
			// permission and must be repeated.
			if(BaseActivity.mPermissions.contactsPermissionGranted()) {
				// The first tap reveals the hidden email form and removes the spacer; only a tap
				// while the form is visible validates and submits.
				if(llSignUpEmailSection.getVisibility() == View.GONE) {
					vSignUpSpacer.setVisibility(View.GONE);
					llSignUpEmailSection.setVisibility(View.VISIBLE);
				} else
					vValidateFields();
			} else {
				BaseActivity.mPermissions.requestContactsPermission();
			}
			break;
		case R.id.txtTermOfService:
			showTermOfService();
			break;
		case R.id.btnSignUpGoogle:
			// Both social buttons need phone permission, which the sign-up request later relies on
			// for device identifiers.
			if(BaseActivity.mPermissions.phonePermissionGranted()) {
				((LoginActivity) mContext).LogIntoGoogle(this);
			} else {
				BaseActivity.mPermissions.requestPhoneStatePermission();
			}
			break;
		case R.id.btnSignUpFacebook:
			if(BaseActivity.mPermissions.phonePermissionGranted()) {
				// This only arms the flag read by the user info callback; without phone permission
				// the flag stays false, and fetched user info is ignored.
				IsFacebookClicked = true;
			} else {
				BaseActivity.mPermissions.requestPhoneStatePermission();
			}
			break;
		case R.id.btnInstallFB:
			vShowDialog (R.string.install_fb_dialog_title, R.string.install_fb_dialog_msg);

			break;
        }
	}
	
	public void vShowDialog(int Title, int Msg) {
		CustomDialog dialog = new CustomDialog(mContext);
		dialog.setIcon(android.R.drawable.ic_dialog_info);
		dialog.setTitle(Title);
		dialog.setMessage(Msg);
		// First tries the store app's market URI; if no activity can open it, falls back to the
		// store web page.
		dialog.setPositiveButton(R.string.install_Button, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.facebook.katana")));
				} catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.facebook.katana")));
				}

			}
		});
		dialog.setNegativeButton(R.string.cancel_button, null);
		dialog.show();
	}
	
	private void vValidateFields() {
		// Clearing focus first means the requestFocus calls below decide where focus lands.
		if (mContext.getCurrentFocus() != null) mContext.getCurrentFocus().clearFocus();
		
		if (etSignupEmail.length() == 0 || etSignupPassword.length() == 0 || etSignupConfirmPassword.length() == 0) {
			mContext.showToast(R.string.signUp_AllFieldsAreRequired);
			// When several fields are empty, the later requestFocus wins, so focus ends on the
			// lowest empty field; an empty password and an empty confirmation, for example, leave
			// focus on the confirmation.
			if (etSignupEmail.length() == 0) etSignupEmail.requestFocus();
			if (etSignupPassword.length() == 0) etSignupPassword.requestFocus();
			if (etSignupConfirmPassword.length() == 0) etSignupConfirmPassword.requestFocus();
			return;
		}
		if (!GSUtilities.bIsValidEmail(etSignupEmail.getText())) {
			mContext.showToast(getString(R.string.signUp_InvalidEmailAddress), true);
			etSignupEmail.requestFocus();
			return;
		}
		
		// Accepted password lengths are 6 to 30 characters: 5 fails here and 31 fails the next
		// check.
		if (etSignupPassword.getText().length() <= 5) {
			mContext.showToast(getString(R.string.signUp_PasswordLength), true);
			etSignupPassword.requestFocus();
			return;
		}
		if (etSignupPassword.getText().length() > 30) {
			mContext.showToast(getString(R.string.signUp_PasswordLengthMax), true);
			etSignupPassword.requestFocus();
			return;
		}
		
		// An exact, case-sensitive comparison of the two fields' text.
		if (!etSignupPassword.getText().toString().equals(etSignupConfirmPassword.getText().toString())) {
			mContext.showToast(getString(R.string.signUp_PasswordConfirmError), true);
			etSignupConfirmPassword.requestFocus();
			return;
		}
		
		// Set here because a previous social attempt may have left LogInMethod as FaceBook or
		// GooglePlus.
		LogInMethod = Enumeration.LogInUsing.Email;
		SignUpUser();
		return;
	}
	
	private void SignUpUser() {
		// A running task is cancelled first; its vAddUser checks isCanceled and then posts
		// nothing.
		if (oLoginTask != null) oLoginTask.cancel();
		// Without phone permission the attempt ends at the permission request, and the user must
		// trigger sign-up again.
		if(BaseActivity.mPermissions.phonePermissionGranted()) {
			oLoginTask = new LoginTask();
			oLoginTask.start();
		} else {
			BaseActivity.mPermissions.requestPhoneStatePermission();
		}
		
	}
	
	/**
	 * Runs one sign-up attempt: onPreExecute shows progress, doInBackground builds and sends the
	 * request, and onPostExecute clears the progress state.
	 */
	class LoginTask extends CustomAsyncTask {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new CustomProgressDialog(mContext);
			progressDialog.setMessage(R.string.dataSelection_RestartServiceWait);
			progressDialog.setCancelable(false);
			// Resetting before showing clears state left by an earlier attempt; both calls choose
			// between the button spinner and the dialog from LogInMethod.
			cancelProgress(progressDialog, false);
			iniProgress(progressDialog);
		}
		
		@Override
		protected void doInBackground() {
			SystemClock.sleep(500);
			vPrepareSignUp();
			vAddUser();
		}
		
		@Override
		protected void onPostExecute() {
			super.onPostExecute();
			// Only progress is reset here; moving on or reporting errors happens through the
			// messages posted in vAddUser.
			cancelProgress(progressDialog, true);
			btnSignUp.setProgress(0);
		}
		
		private void vPrepareSignUp() {
			// Email sign-ups send the trimmed email text and the password exactly as typed.
			String UN = "";
			String PWD = "";
			
			if(etSignupEmail == null) {
				UN	= "";
			} else {
				UN = etSignupEmail.getText().toString().trim();
			}
			PWD = etSignupPassword.getText().toString();
			
			switch(LogInMethod) {
				case FaceBook:
				case GooglePlus:
					// Social logins use the provider id as password
					UN = UserEmail != null && !GSUtilities.isNullOrEmpty(UserEmail) ? UserEmail : UN;
					PWD = UserID;
					break;
			}
			
			//PUT USER AUTHENTIFCATION INFO
			oUserManager.LoginUserID = UserID;
			// The method is sent as its enum ordinal, so reordering Enumeration.LogInUsing changes
			// the value sent.
			oUserManager.LoginUserMethod = String.valueOf(LogInMethod.ordinal());
			oUserManager.sEmailAddress = UN;
			oUserManager.sPassword = PWD;
			// These device identifier reads are why SignUpUser insists on phone permission.
			oUserManager.sIMEI = mContext.mUtility.sGetPhoneIMEI();
			oUserManager.sSerialNumber = mContext.mUtility.sGetPhoneSerialNumber();
			oUserManager.sAndroidVersion = Build.VERSION.RELEASE;
			oUserManager.sManufacturer = Build.MANUFACTURER;
			oUserManager.sModelNumber = Build.MODEL;
			oUserManager.sTimeZone = String.valueOf(GSUtilities.nGetTimeZone());
			oUserManager.sDeviceLanguage = Locale.getDefault().getDisplayName();
			oUserManager.sDeviceID = "";
		}
		
		private void vAddUser() {
			// Codes 0, 1003 and 1004 go to oHandler; any other code, and the code carried by a
			// thrown CustomExceptions, goes to the activity's handler.
			int SignupStatus = 0;
			try {
				if(!isCanceled()) {
					oUserManager.vAddUser();
					//Check & process ERROR code
					if (oUserManager.nErrorCode == 0 || oUserManager.nErrorCode == 1004 ||  oUserManager.nErrorCode == 1003) {
						SignupStatus = oUserManager.nErrorCode;
						// Authentication overwrites nErrorCode. Example: vAddUser gives 1004,
						// SignupStatus keeps 1004 and authentication sets 0; the next lines then
						// restore 1004, so oHandler takes its 1004 branch.
						oUserManager.authenticateAccount();
						// Login succeeded for an already existing user: keep the existing-user status
						if(oUserManager.nErrorCode == 0 && SignupStatus == 1004)
							oUserManager.nErrorCode = 1004;
					}
					// A task cancelled meanwhile, for example by onDestroy, posts nothing.
					if(!isCanceled()) {
						if (oUserManager.nErrorCode == 0 || oUserManager.nErrorCode == 1004 ||  oUserManager.nErrorCode == 1003) {
							oHandler.sendEmptyMessage(oUserManager.nErrorCode);
						} else {
							mContext.hBaseActivity.sendEmptyMessage(oUserManager.nErrorCode);
						}
					}
				}
			} catch (CustomExceptions e) {
				oG9Log.i("SignUpFrag: vAddUser: ERROR:" + e.toString());
				e.printStackTrace();
				mContext.hBaseActivity.sendEmptyMessage(e.getErrorCode());
			}
		}
		
	}
	
	private void iniProgress(final CustomProgressDialog oDialog) {
		try {
			// Email sign-ups show an indeterminate spinner on the sign-up button and make the
			// overlay layout clickable; social sign-ups show the modal progress dialog instead.
			if (LogInMethod == Enumeration.LogInUsing.Email) {
				btnSignUp.setIndeterminateProgressMode(true);
				btnSignUp.setProgress(50);
				layoutContentHover.setClickable(true);
				
			} else {
				oDialog.show();
			}
		} catch(Exception e) {
			oG9Log.i("SignUpFrag: iniProgress: ERROR:" + e.toString());
		}
	}
	
	private void cancelProgress(final CustomProgressDialog oDialog, boolean isComplete) {
		try {
			// Reverses iniProgress, choosing the branch from the same LogInMethod.
			if (LogInMethod == Enumeration.LogInUsing.Email) {
				btnSignUp.setIndeterminateProgressMode(false);
				layoutContentHover.setClickable(false);
			} else {
				oDialog.dismiss();
			}
		} catch(Exception e) {
			oG9Log.i("SignUpFrag: cancelProgress: ERROR:" + e.toString());
		}
	}

	public void showTermOfService() {
		mContext.mUtility.vShowPage("http://www.legal.example/linker/links.aspx?linkid=356&srcid=564");
	}

	/**
	 * Created without a looper argument, so messages are handled on the thread that constructed
	 * the fragment.
	 */
	private Handler oHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 1003 is passed on to the activity handler and focuses the password field; this
			// branch skips vRemoveProgressDialog.
			if (msg.what == 1003) {
				mContext.hBaseActivity.sendEmptyMessage(msg.what);
				etSignupPassword.requestFocus();
			} else {
				if (msg.what == 0) {
					if(dialog != null) dialog.dismiss();
					
					// Code 0 stores the sent email and password in preferences, then opens
					// CloudStorageOptionsActivity and finishes the current activity.
					mContext.mSharedPreferences.SetStringPreferences("userName", oUserManager.sEmailAddress);
					mContext.mSharedPreferences.SetStringPreferences("password", oUserManager.sPassword);
					mContext.mSharedPreferences.SetStringPreferences("name", mContext.mUtility.getProfileName());
					Intent oIntent = new Intent(mContext, CloudStorageOptionsActivity.class);
					mContext.startActivity(oIntent);
					mContext.finish();
				} else if (msg.what == 1004) {
					// Code 1004 runs handleSameEmailLogin on a new thread with the credentials
					// just sent.
					new Thread(new Runnable() {
					    public void run() {
					    	mContext.mUtility.handleSameEmailLogin(mContext, oUserManager.sEmailAddress, oUserManager.sPassword );
					    }
					}).start();
				} 
				
				// Runs for every code except 1003.
				mContext.vRemoveProgressDialog();
			}
		}
	};
	
	/**
	 * Entry point for a Google login result; it sets the shared sign-up state and stores the
	 * profile before starting sign-up, as the Facebook callback does.
	 */
	public void OnGoogleLogInResult(Person person, String Email) {
		LogInMethod = Enumeration.LogInUsing.GooglePlus;		
		UserID = person.getId();
		UserEmail = Email;

		SocialUserInfo userInfo = new SocialUserInfo();
		userInfo.setLoginId(UserID) ;
		userInfo.setLoginMethod(LogInMethod) ;
		try {
			userInfo.setBirthDay(person.getBirthday());
			userInfo.setName(person.getDisplayName()) ;
			userInfo.setLocation(person.getCurrentLocation());
			userInfo.setNickName(person.getNickname()) ;
			// Maps the provider's integer straight to an enum index; a value outside the enum
			// throws, and the image URL set after it is then skipped too.
			userInfo.setGender(SocialUserInfo.Gender.values()[person.getGender()]);
			userInfo.setImageUrl(person.getImage().getUrl());
		} catch(Exception e) {
			oG9Log.i("SignUpFrag: OnGoogleLogInResult: ERROR:" + e.toString());
		}
		
		// Stored even when some profile fields failed to load.
		mContext.mDataStorage.vWriteSocialUserInfo(userInfo);

		SignUpUser();
	}
	
	@Override
    public void onDestroy() {
    	// Cancelling stops a task still running after destruction from posting its results.
    	if (oLoginTask != null) oLoginTask.cancel();
    	super.onDestroy();
    }
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch(buttonView.getId()) {
			case R.id.chkSignUpShowCharacters:
				if(isChecked) {
					// Both password fields switch together between visible and masked input.
					etSignupPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					etSignupConfirmPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					etSignupPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					etSignupConfirmPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				break;
		}
	}
}
