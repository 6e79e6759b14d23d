/*
 * Fetches the signed-in user's names, genders and birthdays from the Google People API on a
 * background thread, then hands the result to the launcher activity on the UI thread. The
 * constructor builds an OAuth2 credential for the "profile" scope, bound to the account's email,
 * and a PeopleService client on top of it. doInBackground runs the request and records any failure
 * as a code in authError. onPostExecute reads that code to choose between calling signIn, logging
 * a warning, or saving and printing the person; AsyncTask runs it after doInBackground, so the
 * code it reads is already set.
 */
package com.ixdebex.bookworm.pro;

import android.accounts.Account;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.people.v1.PeopleService;
import com.google.api.services.people.v1.model.Person;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Collections;

public class GetProfileDetails extends AsyncTask<Void, Void, Person> {

    private PeopleService peopleService;
    private String TAG;
    private WeakReference<AndroidLauncher> weakAct;
    /**
     * Failure code shared between the two AsyncTask phases: -1 means no failure, 0 a
     * user-recoverable auth error, 1 a JSON error response from the API, 2 any other I/O error.
     */
    private int authError = -1;

    public GetProfileDetails(GoogleSignInAccount acct, WeakReference<AndroidLauncher> weakAct, String TAG) {
        this.TAG = TAG;
        this.weakAct = weakAct;
        // The activity is taken from the weak reference here to serve as the credential's context.
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(
                weakAct.get(), Collections.singleton("profile"));
        credential.setSelectedAccount(new Account(acct.getEmail(), "com.google"));
        HttpTransport transport = AndroidHttp.newCompatibleTransport();
        JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();
        peopleService = new PeopleService.Builder(transport, jsonFactory, credential)
                .setRootUrl(System.getProperty("people.root.url", PeopleService.DEFAULT_ROOT_URL))
                .setApplicationName("Google Sign In Quickstart")
                .build();
    }

    @Override
    protected Person doInBackground(Void... params) {
        try {
            // "people/me" targets the account the credential is bound to, and only these three
            // person fields are requested.
            return peopleService.people().get("people/me")
                    .setPersonFields("names,genders,birthdays")
                    .execute();
        } catch (UserRecoverableAuthIOException e) {
            // Both exceptions above are IOException subclasses, so their catches must come before
            // the general IOException catch or the more specific codes would never be set.
            e.printStackTrace();
            authError = 0;
        } catch (GoogleJsonResponseException e) {
            e.printStackTrace();
            authError = 1;
        } catch (IOException e) {
            e.printStackTrace();
            authError = 2;
        }
        // Every caught failure ends here with null, so onPostExecute relies on authError, not on
        // the null, to tell the failures apart.
        return null;
    }

    @Override
    protected void onPostExecute(Person person) {
        // If the activity has been collected or the reference cleared, the result is dropped and
        // nothing is called.
        AndroidLauncher activity = weakAct.get();
        if (activity != null) {
            activity.printBasic();
            if (authError == 0) {
                System.out.println("ERROR HERE");
                activity.signIn();
            } else if (authError == 1) {
                Log.w(TAG, "People API might not enable at https://console.developers.google.com/apis/library/people.googleapis.com/?project=<project name>");
            } else if (authError == 2) {
                Log.w(TAG, "API io error");
            } else if (person != null) {
                activity.saveAdvanced(person);
                activity.printAdvanced();
            }
        }
    }
}
