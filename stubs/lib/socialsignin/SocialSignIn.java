// Stand-in for the social sign-in providers (Google Sign-In, Facebook Login, Twitter), which can't be had here:
// in place of the provider's account picker it hands the app the account that the device is signed in
// with at that provider (id, email, first and last name). With no such account nothing comes back, as
// when the user closes the picker.
package socialsignin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SocialSignIn {

    /** The provider's account: its id there, email, first and last name. */
    public static class Account {
        public final String id, email, firstName, lastName;

        public Account(String id, String email, String firstName, String lastName) {
            this.id = id;
            this.email = email;
            this.firstName = firstName;
            this.lastName = lastName;
        }
    }

    public interface Callback {
        void onSignedIn(Account account);
    }

    private static final Map<String, Account> accounts = new HashMap<>();

    /** Signs the device in at the provider ("google", "facebook", "twitter") with this account, or out with null. */
    public static void setAccount(String provider, Account account) {
        accounts.put(provider, account);
    }

    /** Asks the provider for its account; it comes back on the main thread, as the picker's result would. */
    public static void signIn(Activity activity, String provider, final Callback callback) {
        final Account account = accounts.get(provider);
        if (account != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onSignedIn(account));
        }
    }
}
