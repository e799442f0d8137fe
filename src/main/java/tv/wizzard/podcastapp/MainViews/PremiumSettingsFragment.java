/*
 * Adds a PREMIUM section above the inherited settings rows, and which rows it holds depends on the
 * login state when the list is built. When logged in, one row logs out and rebuilds the list. When
 * logged out, one row opens the login page inside the settings and another starts the registration
 * activity.
 */
package tv.wizzard.podcastapp.MainViews;

import android.content.Intent;

import java.util.ArrayList;

import tv.wizzard.podcastapp.DB.PodcastAppDatabaseHelper;
import tv.wizzard.podcastapp.Views.LoginFragment;
import tv.wizzard.podcastapp.Views.RegisterActivity;
import tv.wizzard.podcastapp.Views.SettingItem;
import tv.wizzard.podcastapp.Views.SettingItemSection;

/**
 * The settings plus the premium account: log in or out, and register a new account.
 */
public class PremiumSettingsFragment extends SettingsFragment {

    @Override
    protected void buildItems(ArrayList<SettingItem> items) {
        items.add(new SettingItemSection("PREMIUM"));
        if (LoginFragment.isLoggedIn()) {
            // The title includes the stored login email, so it is fixed when the list is built.
            items.add(new ActionItem("Log Out " + LoginFragment.getLoginEmail()) {
                @Override
                void run() {
                    LoginFragment.logout(PodcastAppDatabaseHelper.get().getWritableDatabase());
                    // The list is rebuilt so the section swaps this row for the Log In and
                    // Register rows.
                    reloadItems();
                }
            });
        } else {
            items.add(new ActionItem("Log In") {
                @Override
                void run() {
                    showFragment(LoginFragment.newInstance(getAppDestId()));
                }
            });
            items.add(new ActionItem("Register") {
                @Override
                void run() {
                    Intent intent = new Intent(getActivity(), RegisterActivity.class);
                    // The dest id goes in as a string built by concatenation, so the catalog app's
                    // 0 is sent as "0".
                    intent.putExtra(RegisterActivity.DEST_ID, "" + getAppDestId());
                    startActivity(intent);
                }
            });
        }
        // The base rows are appended after this section, so PREMIUM always appears first.
        super.buildItems(items);
    }
}
