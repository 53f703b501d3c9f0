/*
 * Runs a background task that asks UserManager for an OAuth token when none is held and returns it
 * as the task result, which onPostExecute only passes on to the base class. The activity given to
 * the constructor serves as both the context for UserManager and the failure listener.
 */
package com.obrono.gallery.Utility;

import android.os.AsyncTask;
import android.util.Log;

import com.obrono.gallery.Managers.UserManager;
import com.obrono.gallery.glock.BaseActivity;

public class ShowAuthorizedWebView extends AsyncTask<Void,Void,String>
{
	private BaseActivity mContext;
	private String AuthToken;
	/**
	 * Relative path ending in an oauth query parameter, so a token can be appended to it directly.
	 */
	public static final String MOBILEWEBVIEW_URL = "Account/Mobile/Login?oauth=";
	private Boolean ShowProgressDialog = false;
	
	public OnShowAuthorizedWebView mShowAuthorizedWebView;
	public interface OnShowAuthorizedWebView
	{
		void onFailureShowAuthorizedWebView();
	}
	
	public ShowAuthorizedWebView(BaseActivity context)
	{
		mContext = context;
		// The cast throws ClassCastException unless the activity implements
		// OnShowAuthorizedWebView.
		mShowAuthorizedWebView=(OnShowAuthorizedWebView) mContext;
		if(GSUtilities.isNullOrEmpty(AuthToken))
			ShowProgressDialog = true;
	}
	
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Void... params)
	{
		// A token is requested only when none is held. Any failure is logged, so the returned
		// value may be null or empty.
		if(GSUtilities.isNullOrEmpty(AuthToken))
		{
			try
			{
				UserManager oUserManager=new UserManager(mContext);
				AuthToken = oUserManager.GenerateOpenAuthorizationToken();
			}
			catch (Exception ex)
			{
				Log.e("ShowAuthorizedWebView", "Failed to generate authorization token", ex);
			}
		}
		return AuthToken;
	}
	
	@Override
	protected void onPostExecute(String Url)
	{
		super.onPostExecute(Url);
	}
}
