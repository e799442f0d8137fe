/*
 * Hosts the registration screen, reading the destination id from the DEST_ID string extra.
 */
package tv.wizzard.podcastapp.Views;

import android.app.Fragment;
import android.content.Intent;

public class RegisterActivity extends SingleFragmentActivity {

    public static String DEST_ID = "tv.wizzard.podcastapp.register_destId";

    @Override
    protected Fragment createFragment() {
        Intent intent = getIntent();
        String recvString = intent.getStringExtra(DEST_ID);
        // A missing or non-numeric extra makes Long.valueOf throw NumberFormatException.
        Long destId = Long.valueOf(recvString);
        return RegisterFragment.newInstance(destId);
    }
}
