package com.obrono.gallery;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.obrono.gallery.Managers.FileListingManager;
import com.obrono.gallery.Utility.Enumeration;
import com.obrono.gallery.glock.MainGalleryActivity;
import com.obrono.glock.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

import cloudserver.CloudServer;

/** The cloud side of the tests: the server stand-in where ServerURL points, and a user's way into it. */
public final class TestCloud {

    private TestCloud() {
    }

    /**
     * Starts the server stand-in on this machine, on the port that R.string.ServerURL names, and
     * puts the device on Wi-Fi, where the app backs up by default.
     */
    public static CloudServer startServer() throws Exception {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        return CloudServer.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.ServerURL)).getPort());
    }

    /** Grants what the login screens ask for, as the user does on the system's dialog. */
    public static void grantLoginPermissions() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS);
    }

    /** From the gallery's drawer to the sign-up or sign-in form ("Sign up" or "Sign in"); returns the form. */
    public static View openLogin(MainGalleryActivity gallery, String form) throws Exception {
        grantLoginPermissions();
        TestDevice.openDrawer(gallery);
        TestDevice.tap(gallery, "Cloud upload");
        Activity addCloud = TestDevice.start(TestDevice.next(gallery));
        addCloud.findViewById(R.id.btnAddCloudUpload).performClick();
        Activity login = TestDevice.start(TestDevice.next(addCloud));
        login.findViewById(form.equals("Sign up") ? R.id.btnSignUp : R.id.btnSignIn).performClick();
        ShadowLooper.idleMainLooper();
        return ((FragmentActivity) login).getSupportFragmentManager().findFragmentById(R.id.Login_container).getView();
    }

    /** Signs up with this email and password through the app's screens; returns the next screen's intent. */
    public static Intent signUp(MainGalleryActivity gallery, String email, String password) throws Exception {
        View login = openLogin(gallery, "Sign up");
        login.findViewById(R.id.btnSignUp).performClick();
        ((EditText) login.findViewById(R.id.etSignupEmail)).setText(email);
        ((EditText) login.findViewById(R.id.etSignupPassword)).setText(password);
        ((EditText) login.findViewById(R.id.etSignupConfirmPassword)).setText(password);
        login.findViewById(R.id.btnSignUp).performClick();
        return TestDevice.awaitNext((Activity) login.getContext(), "the sign-up");
    }

    /** Fills the sign-in form with this email and password and sends it. */
    public static void signIn(View form, String email, String password) {
        form.findViewById(R.id.btnSignIn).performClick();
        ((EditText) form.findViewById(R.id.etSignInEmail)).setText(email);
        ((EditText) form.findViewById(R.id.etSignInPassword)).setText(password);
        form.findViewById(R.id.btnSignIn).performClick();
    }

    /**
     * Signs in through the app's screens from the gallery; the app then opens a new gallery in
     * place of the old one, which this returns once the services started on the way have run.
     */
    public static MainGalleryActivity signInFrom(MainGalleryActivity gallery, String email, String password) throws Exception {
        View form = openLogin(gallery, "Sign in");
        signIn(form, email, password);
        Activity login = (Activity) form.getContext();
        Intent next = TestDevice.awaitNext(login, "the gallery");
        TestDevice.backTo(gallery);
        gallery.finish();
        MainGalleryActivity signedIn = (MainGalleryActivity) TestDevice.start(next);
        TestDevice.runStartedServices();
        return signedIn;
    }

    /** Hides the first photo of the gallery's Local page and runs the backup that follows. */
    public static void hideAndBackUp(MainGalleryActivity gallery) throws Exception {
        TestDevice.hideOrUnhide(gallery, 0, 1, "Hide", "Done: 1, failed: 0");
        TestDevice.runServicesOnceStarted();
    }

    /**
     * A user signed in to an account with this much space, on a phone with one photo,
     * DCIM/Camera/red.jpg; returns the gallery that the sign-in opens.
     */
    public static MainGalleryActivity signedInWithAPhoto(CloudServer server, long capacity) throws Exception {
        server.addAccount("rex@example.com", "secret1", capacity);
        TestDevice.afterFirstRun("0481", "Rex");
        TestMediaStore.install();
        TestMediaStore.addPhoto(new File(TestDevice.storage(), "DCIM/Camera/red.jpg"), 0xFFFF0000);
        return signInFrom(TestDevice.openGallery(), "rex@example.com", "secret1");
    }

    /** The files that the server lists as backed up from this device, as the app's restore lists them. */
    public static java.util.ArrayList<com.obrono.gallery.Entity.FileInfo> backedUpFiles() {
        FileListingManager listing = new FileListingManager(RuntimeEnvironment.getApplication());
        listing.enumListingFileType = Enumeration.ListingFileType.BulkListing;
        listing.sFilePath = "";
        return listing.arListFiles().get(Enumeration.PendingFilesType.Files);
    }
}
