/*
 * Main gallery dashboard screen. A view pager holds two tabs: position 0 is the local gallery and
 * position 1 is the hidden gallery. The screen also wires a navigation drawer for upload, export,
 * import, settings and sync, plus a floating filter menu that dims the screen with an overlay
 * while open. A chosen filter goes to every tab. Hide, unhide, import and share results are routed
 * to the tabs by fixed position. Two broadcast receivers are registered in onResume and
 * unregistered in onPause, and they show or dismiss the SD card permission dialog and the
 * hide/unhide dialog.
 */
package com.obrono.gallery.glock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrono.gallery.Adapter.BaseViewPagerAdapter;
import com.obrono.gallery.CustomView.CustomViewPager;
import com.obrono.gallery.CustomView.HideUnhideDialog;
import com.obrono.gallery.CustomView.MyFloatingActionMenu;
import com.obrono.gallery.Entity.GalleryActionMode;
import com.obrono.gallery.Entity.MyApplication;
import com.obrono.gallery.Entity.PSObject;
import com.obrono.gallery.GService.DeleteService;
import com.obrono.gallery.GService.RestoreService;
import com.obrono.gallery.GService.ShareCleanUpAlarmReceiver;
import com.obrono.gallery.GService.UploadService;
import com.obrono.gallery.LockedDirs.AutoLockAlbumsActivityNew;
import com.obrono.gallery.Utility.Enumeration;
import com.obrono.gallery.Utility.G9Utility;
import com.obrono.gallery.Utility.GSUtilities;
import com.obrono.gallery.Utility.GaTracker;
import com.obrono.gallery.Utility.ImportExport;
import com.obrono.gallery.Utility.LockDBHandler;
import com.obrono.gallery.Utility.LockUtil;
import com.obrono.gallery.Utility.PermissionUtil;
import com.obrono.glock.R;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;

import java.util.ArrayList;

/**
 * Fields such as mContext, mTracker, mUtility, mSharedPreferences, mSDPermissionDialog and
 * shouldActivateLockPattern are not declared in this class, so they come from the BaseActivity
 * hierarchy and are shared with it.
 */
public class MainGalleryActivity extends BaseActivity implements
		GalleryActionMode.ActionModeControlsListener,
		BaseGalleryFragment.RetrievingViewsListener, ImportExport.ImportFilesListener {
	/**
	 * Set in onCreate and cleared in onDestroy. Because it is static, it reflects the most recent
	 * create or destroy of any instance, not of one particular screen.
	 */
	static private boolean activityStarted = false;
	private CustomViewPager mDashboardViewPager = null;
	private BaseViewPagerAdapter mDashboardPagerAdapter;
	private GalleryActionMode galleryActionMode;
	public StatusHeader statusHeader;
	public FloatingActionButton floatingAutoLockButton;
	public MyFloatingActionMenu floatingMenuFilters;
	private FloatingActionButton fbFilterPhotos, fbFilterVideos,
			fbFilterAlbums, fbFilterAll;
	private View.OnClickListener mFabClickListener;
	private HideUnhideDialog mHideUnhideDialog;
	private View discoverView, viewPagerCotnainer;
	private View blurOverlayView;
	private RelativeLayout mRootCoordinatorLayout;
	private AppBarLayout mAppBar;
	private TabLayout tabLayout;

	public static boolean isActivityStarted() {
		return activityStarted;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here: addToolbar must run before initDrawer, because the drawer is built
		// with getToolBar() and then sets its navigation icon. initViewPager must run before any
		// filter click, because the shared click listener iterates the adapter it creates.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ps_main_gallery);
		activityStarted = true;
		statusHeader = new StatusHeader();
		statusHeader.initiate(mContext, findViewById(R.id.llStatusHeader));
		addToolbar(R.id.toolbar, getString(R.string.app_name));
		initViewPager();
		initDrawer();
		galleryActionMode = new GalleryActionMode(this, this);
		discoverView = findViewById(R.id.discover_details_view);
		mRootCoordinatorLayout = (RelativeLayout) findViewById(R.id.dashboard_root_coordinator);
		mAppBar = (AppBarLayout) findViewById(R.id.appbar);

		// MyApplication.onCreateCalled is set to true only inside HandleAppFirstRun, on the path
		// where locking is initialised. While the welcome screen or the security question is still
		// pending, this check runs again on every create.
		if ((!MyApplication.onCreateCalled))
			HandleAppFirstRun();

		floatingMenuFilters = (MyFloatingActionMenu) findViewById(R.id.floating_menu_filters);
		floatingAutoLockButton = (FloatingActionButton) findViewById(R.id.floating_button_auto_lock);
		fbFilterPhotos = (FloatingActionButton) findViewById(R.id.fb_filter_photo);
		fbFilterVideos = (FloatingActionButton) findViewById(R.id.fb_filter_video);
		fbFilterAlbums = (FloatingActionButton) findViewById(R.id.fb_filter_albums);
		fbFilterAll = (FloatingActionButton) findViewById(R.id.fb_filter_all);
		blurOverlayView = findViewById(R.id.blured_view);
		floatingMenuFilters.setIconAnimated(false);
		// Opening the menu shows the overlay directly. Closing relies on the toggle listener below
		// to fade the overlay out.
		floatingMenuFilters.setOnMenuButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (floatingMenuFilters.isOpened()) {
					floatingMenuFilters.close(true);
				} else {
					floatingMenuFilters.open(true);
					showBluredView();
				}
			}
		});
		floatingMenuFilters
				.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
					@Override
					public void onMenuToggle(boolean opened) {
						if (opened) {
							showBluredView();
						} else {
							hideBluredView();
						}
					}
				});
		// Tapping the dimmed overlay behaves like tapping outside the menu: the menu closes and
		// the overlay fades away.
		blurOverlayView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				floatingMenuFilters.close(true);
				hideBluredView();
			}
		});

		// One listener serves the four filter buttons and the auto-lock button, switching on view
		// id. The "all" button has no case of its own and reaches default, so it maps to AllSet.
		// Auto-lock returns early, so it neither pushes a filter nor closes the menu.
		mFabClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Enumeration.Filters mFilter;
				switch (v.getId()) {
					case R.id.fb_filter_albums:
						mFilter = Enumeration.Filters.Albums;
						break;
					case R.id.fb_filter_video:
						mFilter = Enumeration.Filters.Video;
						break;
					case R.id.fb_filter_photo:
						mFilter = Enumeration.Filters.Photos;
						break;
					case R.id.floating_button_auto_lock:
						startAutoLockActivity();
						return;
					default:
						mFilter = Enumeration.Filters.AllSet;
						break;
				}
				// The filter goes to every page, not just the visible one, so both tabs stay on
				// the same filter. The cast requires every adapter page to be a
				// BaseGalleryFragment.
				for (int i = 0; i < mDashboardPagerAdapter.getCount(); i++) {
					((BaseGalleryFragment) mDashboardPagerAdapter
							.getFragmentForPosition(i)).onFilterSelected(mFilter);
				}
				floatingMenuFilters.close(true);
			}
		};
		fbFilterPhotos.setOnClickListener(mFabClickListener);
		fbFilterVideos.setOnClickListener(mFabClickListener);
		fbFilterAlbums.setOnClickListener(mFabClickListener);
		fbFilterAll.setOnClickListener(mFabClickListener);
		floatingAutoLockButton.setOnClickListener(mFabClickListener);
	}

	public StatusHeader getStatusHeader() {
		return statusHeader;
	}

	/**
	 * The tracker is created lazily the first time it is needed, so the button-press event below
	 * never runs on a null tracker.
	 */
	private void startAutoLockActivity() {
		if (mContext.mTracker == null) {
			mContext.mTracker = new GaTracker(mContext);
		}
		mContext.mTracker.ButtonPressed(getString(R.string.autolockOp), getString(R.string.openAutoLock));
		mContext.startActivity(new Intent(mContext, AutoLockAlbumsActivityNew.class));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause, so SD card permission and auto-lock
		// broadcasts are only handled while this screen is in the foreground.
		registerBrodcastReceivers();
		// A share handed on by the pattern screen from a cold start is hidden once.
		if (getIntent().getType() != null) {
			handleSharedIntent();
			// Replacing the intent with an empty one makes getType() return null, so later resumes
			// of this screen skip the share handling.
			setIntent(new Intent());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// unregisterReceiver throws when a receiver is not registered, so the calls are wrapped
		// and any failure is only printed.
		try {
			mContext.unregisterReceiver(mSDCardPermissionDialogReceiver);
			mContext.unregisterReceiver(mAutoHideDialogReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showBluredView() {
		// Both calls drive the view's single property animator. The later target, alpha 0.7 over
		// 500 ms, is where the overlay settles once it is visible.
		blurOverlayView.animate().alpha(0).start();
		blurOverlayView.setVisibility(View.VISIBLE);
		blurOverlayView.animate().alpha(0.7f).setDuration(500).start();
	}

	public void hideBluredView() {
		// The view stays VISIBLE during the 500 ms fade and turns GONE only in the end action.
		// Only then does onBackPressed treat the overlay as closed, and only then does it stop
		// catching taps.
		blurOverlayView.animate().alpha(0).setDuration(500)
				.withEndAction(new Runnable() {
					@Override
					public void run() {
						blurOverlayView.setVisibility(View.GONE);
					}
				}).start();
	}

	/**
	 * Items carry identifiers 1 to 5, but the click listener compares them by reference, so these
	 * exact instances must be the ones added to the drawer.
	 */
	PrimaryDrawerItem mDrawerItemCloudUpload = new PrimaryDrawerItem()
			.withIdentifier(1).withName(R.string.navigation_item_cloud_upload);
	PrimaryDrawerItem mDrawerItemExport = new PrimaryDrawerItem()
			.withIdentifier(2).withName(R.string.navigation_item_export);
	PrimaryDrawerItem mDrawerItemImport = new PrimaryDrawerItem()
			.withIdentifier(3).withName(R.string.navigation_item_import);
	PrimaryDrawerItem mDrawerItemSettings = new PrimaryDrawerItem()
			.withIdentifier(4).withName(R.string.navigation_item_setting);
	/**
	 * The sync item is left out of addDrawerItems. It is added after build only when a user is
	 * logged in.
	 */
	PrimaryDrawerItem mDrawerItemSync = new PrimaryDrawerItem().withIdentifier(5).withName(R.string.navigation_item_sync_account);
	Drawer mNavigationDrawer;

	private void initDrawer() {
		mDrawerItemCloudUpload.withIcon(R.drawable.ic_cloud_upload_black_24dp);
		mDrawerItemExport.withIcon(R.drawable.ic_arrow_export_black_18dp);
		mDrawerItemImport.withIcon(R.drawable.ic_arrow_import_black_18dp);
		mDrawerItemSettings.withIcon(R.drawable.ic_settings_black_24dp);
		mDrawerItemSync.withIcon(R.drawable.ic_sync_account_black);
		// The header shows a single profile named after the device. The profile-change callback
		// returns false and performs no action.
		AccountHeader headerResult = new AccountHeaderBuilder()
				.withActivity(this)
				.withHeaderBackground(R.drawable.header_background)
				.withSelectionListEnabledForSingleProfile(false)
				.withCompactStyle(true)
				.addProfiles(
						new ProfileDrawerItem()
								.withName(G9Utility.getInstance(mContext).getDeviceName())
								.withIcon(getResources().getDrawable(R.mipmap.glock_launcher)))
				.withOnAccountHeaderListener(
						new AccountHeader.OnAccountHeaderListener() {
							@Override
							public boolean onProfileChanged(View view,
															IProfile profile, boolean currentProfile) {
								return false;
							}
						}).build();
		mNavigationDrawer = new DrawerBuilder()
				.withActivity(this)
				.withToolbar(getToolBar())
				.withDisplayBelowStatusBar(true)
				.withHeaderPadding(true)
				.withActionBarDrawerToggleAnimated(true)
				.addDrawerItems(mDrawerItemCloudUpload, mDrawerItemExport,
						mDrawerItemImport, mDrawerItemSettings)
				.withAccountHeader(headerResult)
				.withTranslucentNavigationBar(true)
				.withOnDrawerItemClickListener(
						new Drawer.OnDrawerItemClickListener() {
							@Override
							public boolean onItemClick(View view, int position,
													   IDrawerItem drawerItem) {
								return true;
							}
						})
				.withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {

					// Returning false at the end lets the drawer apply its default handling after
					// a click, instead of consuming the event.
					@Override
					public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
						if (drawerItem == mDrawerItemCloudUpload) {
							// Logged-in users go to the storage options screen. Everyone else goes
							// to the screen that adds a cloud storage account.
							mContext.startActivity(
									new Intent(mContext, mContext.mUtility.isUserLogedIn() ?
											CloudStorageOptionsActivity.class :
											AddCloudStorageActivity.class));
						}
						if (drawerItem == mDrawerItemExport) {
							// Export starts only when the restore flag is off and neither the
							// restore service nor the delete service is running. Otherwise a toast
							// asks the user to wait.
							if (!RestoreService.isIsRunning()
									&& !GSUtilities.bIsServiceRunning(mContext, RestoreService.class.getName())
									&& !GSUtilities.bIsServiceRunning(mContext, DeleteService.class.getName())) {
								ImportExport exportBackup = new ImportExport();
								exportBackup.startExporting(MainGalleryActivity.this);
							} else {
								Toast.makeText(mContext, R.string.please_wait_restore_completed, Toast.LENGTH_LONG).show();
							}
						}
						if (drawerItem == mDrawerItemImport) {
							// Import uses the same guard as export, and this activity receives its
							// progress callbacks through the listener argument.
							if (!RestoreService.isIsRunning()
									&& !GSUtilities.bIsServiceRunning(mContext, RestoreService.class.getName())
									&& !GSUtilities.bIsServiceRunning(mContext, DeleteService.class.getName())) {
								ImportExport importBackup = new ImportExport();
								importBackup.startImporting(MainGalleryActivity.this, MainGalleryActivity.this);
							} else {
								Toast.makeText(mContext, R.string.please_wait_restore_completed, Toast.LENGTH_LONG).show();
							}
						}
						if (drawerItem == mDrawerItemSettings) {
							// These flags are cleared so that opening settings, and coming back
							// from it, does not bring up the lock pattern screen.
							SettingsActivity.ActivateForgotPattern = false;
							shouldActivateLockPattern = false;
							MyApplication.DoNotShowLockPatternOnReturn = true;
							mTracker.ButtonPressed(getString(R.string.screen_name_app_drawer), getString(R.string.event_name_settings_drawer));
							mContext.startActivity(new Intent(mContext, SettingsActivity.class));
						}
						if (drawerItem == mDrawerItemSync) {
							// The purchase query runs on its own thread, off the UI thread.
							// Restore then starts only for a logged-in user while no restore or
							// upload service is running.
							new Thread(new Runnable() {
								@Override
								public void run() {
									mCheck.QueryPurchases(false);
								}
							}).start();
							if (mContext.mUtility.isUserLogedIn()) {
								if (!GSUtilities.bIsServiceRunning(mContext, RestoreService.class.getName())
										&& !GSUtilities.bIsServiceRunning(mContext, UploadService.class.getName())) {
									mContext.startService(new Intent(mContext, RestoreService.class));
								} else {
									showToast(R.string.please_wait_for_current_process);
								}
							}
						}
						return false;
					}
				})
				.build();

		if (mContext.mUtility.isUserLogedIn()) {
			mNavigationDrawer.addItem(mDrawerItemSync);
		}

		getToolBar().setNavigationIcon(R.drawable.ic_menu_white_24dp);
		// The toolbar's navigation button toggles the drawer, checking its current state each
		// time.
		getToolBar().setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mNavigationDrawer.isDrawerOpen())
					mNavigationDrawer.closeDrawer();
				else
					mNavigationDrawer.openDrawer();
			}
		});

	}

	private void initViewPager() {
		viewPagerCotnainer = ((View) findViewById(R.id.discover_view_pager_container));
		tabLayout = ((TabLayout) findViewById(R.id.tab_layout));
		mDashboardViewPager = ((CustomViewPager) findViewById(R.id.pager));
		if (mDashboardViewPager != null)
			mDashboardViewPager.setPagingEnabled(true);
		mDashboardPagerAdapter = new BaseViewPagerAdapter(mContext,
				getSupportFragmentManager());
		// Tab order is relied on elsewhere: hide, unhide, import and share handling address the
		// local gallery as position 0 and the hidden gallery as position 1.
		mDashboardPagerAdapter.addFrag(new LocalGalleryFragment(),
				getString(R.string.local_gallery_tab_title));
		mDashboardPagerAdapter.addFrag(new HiddenGalleryFragment(),
				getString(R.string.hidden_gallery_tab_title));
		mDashboardViewPager
				.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrolled(int position,
											   float positionOffset, int positionOffsetPixels) {

					}

					@Override
					public void onPageSelected(int position) {
						BaseFragment currentFragment = (BaseFragment) mDashboardPagerAdapter
								.getFragmentForPosition(position);

					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}

				});
		mDashboardPagerAdapter.setupAdapter(mDashboardViewPager, tabLayout, 0,
				3);
	}

	/**
	 * ActionMode Callback for handling ActionMode being started and finished
	 **/
	@Override
	public void startActionMode() {
		// The floating buttons are hidden while an action mode is active, and finishActionMode
		// makes them visible again.
		floatingMenuFilters.setVisibility(View.GONE);
		floatingAutoLockButton.setVisibility(View.GONE);
	}

	@Override
	public void updateActionModeText(String text) {

	}

	@Override
	public void finishActionMode() {
		floatingMenuFilters.setVisibility(View.VISIBLE);
		floatingAutoLockButton.setVisibility(View.VISIBLE);
	}

	@Override
	public View getViewPagerContainer() {
		return viewPagerCotnainer;
	}

	@Override
	public AppBarLayout getAppBarLayout() {
		return mAppBar;
	}

	@Override
	public RelativeLayout getRootCoordinatorLayout() {
		return mRootCoordinatorLayout;
	}

	@Override
	public View getDetailsView() {
		return discoverView;
	}

	@Override
	public BaseFragment getCurrentFragment() {
		return mDashboardPagerAdapter.getCurrentFragment();
	}

	public BaseViewPagerAdapter getDashboardPagerAdapter() {
		return mDashboardPagerAdapter;
	}

	@Override
	public GalleryActionMode getDiscoverActionMode() {
		return galleryActionMode;
	}

	@Override
	public void setfABclickListener(View.OnClickListener listener) {
	}

	@Override
	public MyFloatingActionMenu getFloatingFiltersMenu() {
		return floatingMenuFilters;
	}

	@Override
	public void openMediaPlayer(PSObject objectToPlay) {
		// The lock pattern flag is cleared so that returning from the player does not demand the
		// pattern. The PSObject extra must be Parcelable or Serializable for this putExtra call to
		// compile.
		shouldActivateLockPattern = false;
		Intent mIntent = new Intent(mContext, MediaPlayerActivity.class);
		mIntent.putExtra("mediaObject", objectToPlay);
		startActivity(mIntent);
	}

	@Override
	public void searchClicked() {

	}

	@Override
	public void setSearchSuggestions(String[] datasets) {
	}

	@Override
	public void onBackPressed() {

		// Back is handled in layers. First, an open overlay closes the menu. Then the current tab
		// gets a chance to handle it. The call is placed before "|| isHandled", so the fragment's
		// onBackPressed runs even when the overlay already handled back. The activity itself
		// finishes only if neither step handled it.
		boolean isHandled = false;
		if (blurOverlayView.getVisibility() == View.VISIBLE) {
			floatingMenuFilters.close(true);
			hideBluredView();
			isHandled = true;
		}
		if (mDashboardPagerAdapter.getCurrentFragment() instanceof BaseGalleryFragment) {
			isHandled = ((BaseGalleryFragment) mDashboardPagerAdapter
					.getCurrentFragment()).onBackPressed() || isHandled;
		}
		if (!isHandled)
			super.onBackPressed();
	}

	private void showDialogAccessSdCard() {
		// Set before the dialog appears, so that leaving for the system storage picker and coming
		// back does not bring up the lock pattern screen.
		MyApplication.DoNotShowLockPatternOnReturn = true;
		SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
			@Override
			protected Dialog onBuild(Context context, int defStyleAttr) {
				Dialog mDialog = super.onBuild(context, defStyleAttr);

				/* code for 50% width on tablets */
				DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
				// The value -1 is the match-parent width; tablets use half the screen instead. For
				// example, with widthPixels 1200 the width is 600. The height of -2 wraps the
				// content.
				int screenWidth = -1;
				if (mUtility.bIsTablet()) {
					screenWidth = (int) (displayMetrics.widthPixels * 0.5);
				}

				mDialog.layoutParams(screenWidth, -2);

				LayoutInflater inflater = ((LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
				View contentView = inflater.inflate(
						R.layout.dialog_access_sdcard_lolipop, null);
				TextView tvMessage = (TextView) contentView
						.findViewById(R.id.tv_dialog_message);
				// The message is formatted with mSdCardPath, so the user sees which card needs
				// access.
				tvMessage.setText(mContext.getString(
						R.string.dialog_message_access_sd_card, mSdCardPath));
				mDialog.contentView(contentView);
				// The dialog cannot be cancelled by back or by an outside tap, so the user must
				// pick yes or no.
				mDialog.setCancelable(false);
				mDialog.setCanceledOnTouchOutside(false);
				return mDialog;
			}

			@Override
			public void onPositiveActionClicked(DialogFragment fragment) {
				super.onPositiveActionClicked(fragment);
				MyApplication.DoNotShowLockPatternOnReturn = true;
				// Choosing yes starts the Storage Access Framework flow. Both result callbacks are
				// empty.
				documentPikerUtil
						.triggerStorageAccessFramework(new PermissionUtil.onPermissionResultListener() {
							@Override
							public void onPermissionGranted() {

							}

							@Override
							public void onPermissionDenied() {

							}
						});
			}
		};

		builder.title(
				mContext.getString(R.string.unhide_with_cloud_enabled_dialog_title))
				.positiveAction(mContext.getString(R.string.yes_button))
				.negativeAction(mContext.getString(R.string.no_button));

		// The fragment is kept in mSDPermissionDialog so the SD card receiver can re-add it later
		// instead of building a new one. commitAllowingStateLoss lets the add succeed even after
		// state has been saved, and the isFinishing check skips it while the activity is closing.
		mSDPermissionDialog = DialogFragment
				.newInstance(builder);
		if (!mContext.isFinishing()) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(mSDPermissionDialog, null);
			ft.commitAllowingStateLoss();
		}
	}

	@Override
	protected void onDestroy() {
		activityStarted = false;
		super.onDestroy();
	}

	public BroadcastReceiver mSDCardPermissionDialogReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing isKitKat extra counts as false, which leads to the access request dialog
			// rather than the access-denied dialog.
			final boolean isKitKat = intent.getBooleanExtra("isKitKat", false);
			DialogFragment hideUnhideDialog = (DialogFragment) mContext
					.getSupportFragmentManager()
					.findFragmentByTag("HideUnHideDialog");
			// Any hide/unhide dialog found by its tag is dismissed first, so only the permission
			// dialog stays on screen.
			if (hideUnhideDialog != null && hideUnhideDialog.getDialog() != null) {
				hideUnhideDialog.getDialog().dismiss();
			}
			MainGalleryActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Trace of the cases. With no stored fragment, a new dialog is built based on
					// isKitKat. With a stored fragment whose Dialog is null, a new one is also
					// built, which replaces mSDPermissionDialog. With a stored fragment whose
					// dialog exists but is hidden, that same fragment is added again.
					if (mSDPermissionDialog != null) {
						if (mSDPermissionDialog.getDialog() == null) {
							if (!isKitKat)
								showDialogAccessSdCard();
							else
								showSDCardAccessDeniedDialog();
							return;
						}
						if (!mSDPermissionDialog.getDialog().isShowing()) {
							if (!mContext.isFinishing()) {
								FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
								ft.add(mSDPermissionDialog, null);
								ft.commitAllowingStateLoss();
							}
						}
					} else {
						if (!isKitKat) {
							showDialogAccessSdCard();
						} else {
							showSDCardAccessDeniedDialog();
						}
					}

				}
			});

		}
	};

	/**
	 * Builds the full-width, non-cancellable variant, shown when isKitKat is true. Its only button
	 * is a proceed action, and it replaces mSDPermissionDialog like the other dialog does.
	 */
	private void showSDCardAccessDeniedDialog() {

		Dialog.Builder builder = new SimpleDialog.Builder(
				R.style.SimpleDialogLight) {

			@Override
			protected Dialog onBuild(Context context, int defStyleAttr) {
				Dialog mDialog = super.onBuild(context, defStyleAttr);

				mDialog.layoutParams(-1, -2);

				LayoutInflater inflater = ((LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE));

				View contentView = inflater.inflate(
						R.layout.sd_access_denied_dlg, null);
				mDialog.contentView(contentView);
				mDialog.setCancelable(false);
				mDialog.setCanceledOnTouchOutside(false);
				return mDialog;
			}
		};

		builder.positiveAction(mContext.getString(R.string.proceed_button));

		mSDPermissionDialog = DialogFragment
				.newInstance(builder);
		if (!mContext.isFinishing()) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(mSDPermissionDialog, null);
			ft.commitAllowingStateLoss();
		}
	}

	/**
	 * Called from onResume and undone in onPause. Both receivers listen for app-specific action
	 * strings.
	 */
	public void registerBrodcastReceivers() {
		IntentFilter sdCardIntentFilter = new IntentFilter(
				"glock.broadcast.sdcard.permission");
		mContext.registerReceiver(mSDCardPermissionDialogReceiver,
				sdCardIntentFilter);
		mContext.registerReceiver(mAutoHideDialogReceiver,
				new IntentFilter("glock.broadcast.autolock.notification"));
	}

	public BroadcastReceiver mAutoHideDialogReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, final Intent intent) {
			// The extra defaults to true, so a broadcast without it re-shows the dialog rather
			// than dismissing it.
			boolean mShowDialog = intent.getBooleanExtra("showDialog", true);
			if (!mShowDialog) {
				try {
					// When dismissal is requested, the fragment known to the base class is
					// preferred. The fragment found by the "HideUnHideDialog" tag is used only
					// when that one is null.
					if (getHideUnhideDialogFragment() != null) {
						if (getHideUnhideDialogFragment().getDialog() != null)
							getHideUnhideDialogFragment().getDialog().dismiss();
					} else {
						DialogFragment currentDialog = ((DialogFragment) mContext.getSupportFragmentManager()
								.findFragmentByTag("HideUnHideDialog"));
						if (currentDialog != null) {
							if (currentDialog.getDialog() != null) {
								currentDialog.getDialog().dismiss();
							}
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// This runs only when no dismissal was requested, so a dialog that exists but is not
			// showing is shown again.
			if (mShowDialog) MainGalleryActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {

						// A dialog found through the base-class getter is only re-shown here, and
						// the method returns before the tag lookup is attempted.
						if (getHideUnhideDialogFragment() != null) {
							if (getHideUnhideDialogFragment().getDialog() != null && !getHideUnhideDialogFragment().getDialog().isShowing())
								getHideUnhideDialogFragment().getDialog().show();
							return;
						}
						DialogFragment currentDialog = ((DialogFragment) mContext.getSupportFragmentManager()
								.findFragmentByTag("HideUnHideDialog"));
						if (currentDialog != null) {
							if (currentDialog.getDialog() != null && !currentDialog.getDialog().isShowing()) {
								currentDialog.getDialog().show();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		}
	};

	@Override
	public void onHideUnhideFinished(Intent progressIntent) {
		super.onHideUnhideFinished(progressIntent);
		// For a share operation, the pending URIs are read from the lock database before they are
		// cleared, because reversing that order would hand an empty list to the fragment. The
		// cleanup alarm is cancelled and set again, which restarts its schedule.
		boolean isShareOperationOverload = progressIntent
				.getBooleanExtra("IS_SHARE_OPERATION", false);
		if (isShareOperationOverload) {
			LockDBHandler lockDbHandler = new LockDBHandler(mContext,
					"GLockDB");
			lockDbHandler.open();
			lockDbHandler.vOpenDBConnection();
			ArrayList<Uri> mFilePaths = lockDbHandler.getPendingShare();
			lockDbHandler.clearAllSharePending();
			ShareCleanUpAlarmReceiver alarm = new ShareCleanUpAlarmReceiver();
			alarm.cancelAlarm(mContext);
			alarm.setAlarm(mContext);
			((BaseGalleryFragment) mDashboardPagerAdapter
					.getCurrentFragment())
					.onFilesReadyToBeShared(mFilePaths);
		}
		((BaseGalleryFragment) mDashboardPagerAdapter
				.getFragmentForPosition(0))
				.onHideUnhideFinished(false);
		((BaseGalleryFragment) mDashboardPagerAdapter
				.getFragmentForPosition(1))
				.onHideUnhideFinished(false);
	}

	@Override
	public void onItemHidden(String itemPath) {
		super.onItemHidden(itemPath);
		// The path moves from the local tab (position 0) to the hidden tab (position 1). Any
		// exception is printed, and a failure in the first call skips the second.
		try {
			((BaseGalleryFragment) mDashboardPagerAdapter
					.getFragmentForPosition(0)).onItemRemoved(itemPath);
			((BaseGalleryFragment) mDashboardPagerAdapter
					.getFragmentForPosition(1)).onItemAdded(itemPath);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	@Override
	public void onItemUnhidden(String itemPath) {
		super.onItemUnhidden(itemPath);
		// This is the mirror of onItemHidden: the path moves from the hidden tab back to the local
		// tab.
		try {
			((BaseGalleryFragment) mDashboardPagerAdapter
					.getFragmentForPosition(0)).onItemAdded(itemPath);
			((BaseGalleryFragment) mDashboardPagerAdapter
					.getFragmentForPosition(1)).onItemRemoved(itemPath);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void HandleAppFirstRun() {
		// Trace of the branches. With the first-run preference unset (default true), the welcome
		// screen opens. Once that flag is false and the stored answer is empty, the security
		// question screen opens. Both use request code 3. Otherwise, lock loading runs and the
		// application flag is set, unless the launching intent asks for the hidden tab.
		if (mSharedPreferences.GetBooleanPreferences("AppFirstTimeRun",
				true)) {
			Intent intent = new Intent(mContext.getApplicationContext(),
					WelcomeScreenActivity.class);
			startActivityForResult(intent, 3);
		} else {

			if (GSUtilities.isNullOrEmpty(mSharedPreferences
					.GetStringPreferences(
							"SecurityQuestionAnswer", ""))) {
				Intent intent = new Intent(mContext.getApplicationContext(),
						SecurityQuestionActivity.class);
				startActivityForResult(intent, 3);
			} else {
				boolean ShowHidden = false;
				if (mContext.getIntent().hasExtra("showHiddenTab")) {
					ShowHidden = mContext.getIntent().getBooleanExtra("showHiddenTab",
							false);
				}
				if (!ShowHidden) {
					LockUtil.initialLoading(mContext);
					MyApplication.onCreateCalled = true;
				}
			}
		}
	}

	@Override
	public void onImportStarted() {
		// Import start and progress are only logged. For example, 512 bytes done of 2048 logs "512
		// OutOF 2048".
		Log.i("Importing::", "IMPORT STARTED");
	}

	@Override
	public void onImportProgress(long currentProgress, long totalSize) {
		Log.i("Importing::", currentProgress + " OutOF " + totalSize);
	}

	/**
	 * When an import finishes, both tabs are refreshed with true.
	 */
	@Override
	public void onImportFinished() {
		((BaseGalleryFragment) mDashboardPagerAdapter
				.getFragmentForPosition(0))
				.onHideUnhideFinished(true);
		((BaseGalleryFragment) mDashboardPagerAdapter
				.getFragmentForPosition(1))
				.onHideUnhideFinished(true);
		Log.i("Importing::", "IMPORT FINISHED");
	}
}
