/*
 * One handler swaps a LoginFragment into the same container, and the other starts RegisterActivity
 * with the app's dest id.
 */
package tv.wizzard.podcastapp.Views;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.wizzard.podcastapp.MainViews.LibsynFragment;
import tv.wizzard.podcastapp.R;

/**
 * Picks how to sign in to the app's premium show: the private option signs in to an existing
 * account (LoginFragment), the public option registers a new one (RegisterActivity).
 */
public class SSOPrivatePublicSelectorFragment extends LibsynFragment
{
    public static Fragment newInstance() {
        return new SSOPrivatePublicSelectorFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sso_selector, parent, false);
        // Read once from resources as a string and passed unparsed to RegisterActivity.
        final String destId = getResources().getString(R.string.app_dest_id);

        v.findViewById(R.id.ssoPrivate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // newInstance(0) makes LoginFragment fall back to app_dest_id; the back stack
                // entry lets Back return to this selector.
                getFragmentManager().beginTransaction()
                        .replace(R.id.fragmentContainer, LoginFragment.newInstance(0))
                        .addToBackStack(null)
                        .commit();
            }
        });

        v.findViewById(R.id.ssoPublic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), RegisterActivity.class);
                intent.putExtra(RegisterActivity.DEST_ID, destId);
                startActivity(intent);
            }
        });

        return v;
    }
}
