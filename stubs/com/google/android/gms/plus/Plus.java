/*
 * Sign-in stand-in for Google+ (com.google.android.gms.plus is not served). Its API plugs into the
 * served GoogleApiClient, but its client never signs in: every connect ends in SIGN_IN_FAILED, and
 * there is no current person or account.
 */
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.zzf;
import com.google.android.gms.common.internal.zzp;
import com.google.android.gms.plus.model.people.Person;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Set;

public final class Plus {

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("Plus.API", new Api.zza<NeverSignedInClient, Api.ApiOptions.NoOptions>() {
        @Override
        public NeverSignedInClient zza(Context context, Looper looper, zzf settings, Api.ApiOptions.NoOptions options,
                                       GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener listener) {
            return new NeverSignedInClient();
        }
    }, new Api.zzc<NeverSignedInClient>());

    public static final Scope SCOPE_PLUS_PROFILE = new Scope("https://www.googleapis.com/auth/plus.me");

    public static final People PeopleApi = new People();
    public static final Account AccountApi = new Account();

    private Plus() {
    }

    public static final class People {
        public Person getCurrentPerson(GoogleApiClient client) {
            return null;
        }
    }

    public static final class Account {
        public String getAccountName(GoogleApiClient client) {
            return null;
        }
    }

    private static final class NeverSignedInClient implements Api.zzb {
        @Override
        public void zza(GoogleApiClient.zza connectionCallback) {
            // No pending intent is passed, so hasResolution() is false and the app cannot start a
            // sign-in screen, as it could with the real Plus client.
            connectionCallback.zza(new ConnectionResult(ConnectionResult.SIGN_IN_FAILED, null));
        }

        @Override
        public void disconnect() {
        }

        @Override
        public boolean isConnected() {
            return false;
        }

        @Override
        public void zza(zzp accountAccessor, Set<Scope> scopes) {
        }

        @Override
        public boolean zzmE() {
            return false;
        }

        @Override
        public boolean zznb() {
            return false;
        }

        @Override
        public Intent zznc() {
            return null;
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }

        @Override
        public IBinder zzoT() {
            return null;
        }
    }
}
