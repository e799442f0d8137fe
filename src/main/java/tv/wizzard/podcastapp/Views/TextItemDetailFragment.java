package tv.wizzard.podcastapp.Views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.wizzard.podcastapp.CatalogViews.CatalogMainActivity;
import tv.wizzard.podcastapp.MainViews.LibsynFragment;
import tv.wizzard.podcastapp.Managers.ItemManager;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Widgets.LibsynPlayButton;

//
// This is a "detail" fragment to show a text article, blog post, etc.
//

public class TextItemDetailFragment extends ItemDetailFragment {

    private static final String TAG = "TextItemDetailFragment";

    @Override
    protected int getLayoutResId() {
        // Catalog screens use the shared detail layout, while single-fragment hosts use the
        // _singlefrag variant.
        if(getActivity() instanceof CatalogMainActivity)
            return R.layout.fragment_audio_item_detail;
        else
            return R.layout.fragment_audio_item_detail_singlefrag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // mItem and mImageView are set up by the superclass, so this call has to come before they
        // are used below.
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Let the hosting activity handle the image if it supports that

        if(getActivity() instanceof LibsynFragment.setMaximizeImage)
            ((LibsynFragment.setMaximizeImage) getActivity()).onSetMaximizeImage(mImageView);

        // Any format gets marked as played

        mItem.setPlayed(true);
        // Opening the detail view counts as playing it, so the played state is saved as soon as
        // the view is created.
        ItemManager.get().updateItem(mItem);

        // Text items don't need a play button

        LibsynPlayButton playButton = (LibsynPlayButton) v.findViewById(R.id.playImageButton);
        // Null-checked because the layout variants may not contain a play button.
        if(playButton != null) playButton.setVisibility(View.GONE);

        return v;
    }

    @Override
    protected void updateStaticWidgets() {
        super.updateStaticWidgets();
    }

    @Override
    protected void updateDynamicWidgets() {
        super.updateDynamicWidgets();
    }

    @Override
    protected String getFragmentTitleText() {
        // Fixed title for every text item.
        return "Text";
    }
}
