/*
 * Shows one catalog Show as a horizontal row with its image, title, description and a badge
 * counting its new episodes. Clicking the row saves the show and opens its detail screen. init
 * inflates the row layout into this view and registers it as its own click listener.
 * onFinishInflate, or doInflate, looks up the subviews and sets the inflated flag, and setShow
 * stores the show. updateViews fills the subviews only when both the flag and a show are present,
 * so inflation and setShow may happen in either order.
 */
package tv.wizzard.podcastapp.Widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tv.wizzard.podcastapp.CatalogViews.CatalogShowDetailActivity;
import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.Managers.ItemManager;
import tv.wizzard.podcastapp.Managers.ShowManager;
import tv.wizzard.podcastapp.Network.BackendService;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.Utils;

public class CatalogShowWidget extends LinearLayout implements View.OnClickListener {

    private static final String TAG = "CatalogShowWidget";

    private Context mContext;
    /**
     * Set only after the subviews are looked up, so updateViews never touches them while they are
     * still null.
     */
    private boolean mIsInflated = false;

    private TextView mTextView;
    private TextView mTitleView;
    private LibsynImageView mImageView;
    private RelativeLayout mDetails;
    private TextView mShowBadge;

    /**
     * Null until setShow is called; onClick reads it without a check, so the row must not be
     * clicked before that.
     */
    private Show mShow;

    public CatalogShowWidget(Context context) {
        super(context);
        init(context);
    }

    public CatalogShowWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CatalogShowWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CatalogShowWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        this.setOrientation(HORIZONTAL);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated views as children of this widget.
        inflater.inflate(R.layout.catalog_show_view, this);
        mContext = context;
        this.setOnClickListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mImageView = (LibsynImageView) findViewById(R.id.show_image);
        mShowBadge = (TextView) findViewById(R.id.show_badge);
        mTitleView = (TextView) findViewById(R.id.show_title);
        mTextView = (TextView) findViewById(R.id.show_text);
        mDetails = (RelativeLayout) findViewById(R.id.show_details);
        mIsInflated = true;
        updateViews();
    }

    /**
     * Look up the subviews and set their contents.
     */
    public void doInflate() {
        // For a widget built in code rather than inflated from XML, this runs the same subview
        // lookup and fill that inflation would trigger.
        onFinishInflate();
    }
    /**
     * Remember the Show that was supplied as an argument and update the view if already initialized.
     */
    public void setShow(Show current) {
        mShow = current;
        updateViews();
    }

    /**
     * Set the show contents in the widget subviews, but only when we have both
     * values and views.
     */
    private void updateViews() {
        if (!mIsInflated || mShow == null) {
            return;
        }

        mImageView.imageLoadUrl(LibsynApp.getContext(),
                mShow.getUrl(),
                0,
                0,
                R.drawable.ic_launcher,
                R.drawable.ic_launcher);
        mTitleView.setText(mShow.getTitle());
        mTextView.setText(mShow.getDescription());

        // Display new episode count for podcast
        int new_count = ItemManager.get().getNewItemCount(mShow.getDestId());
        // The badge is hidden with GONE rather than showing 0, so a badge set for an earlier show
        // does not linger.
        if (new_count > 0) {
            mShowBadge.setVisibility(VISIBLE);
            mShowBadge.setText(Integer.toString(new_count));
        } else {
            mShowBadge.setVisibility(GONE);
        }
    }

    /**
     * Only valid after inflation, because mDetails is assigned in onFinishInflate.
     */
    public void setVerbose(boolean verbose) {
        if (verbose) mDetails.setVisibility(VISIBLE);
        else mDetails.setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        Log.i(TAG, "Show:" + mShow.getTitle() + " was clicked");
        Intent intent = new Intent(mContext, CatalogShowDetailActivity.class);

        // Update Show with new or existing data points...
        Show show = ShowManager.get().getShow(mShow.getDestId());
        // No stored show for this destId yet, so the catalog Show itself is stored with an empty
        // app id and its URL cut at the first '?', e.g. "a/b.jpg?w=300" becomes "a/b.jpg".
        if (show == null) {
            show = mShow;
            show.setAppId("");
            if (!Utils.empty(show.getUrl())) {
                show.setUrl(show.getUrl().split("\\?")[0]);
            }
        } else {
            // An existing record takes the catalog title, URL, description and show id, and keeps
            // its other fields.
            show.setTitle(mShow.getTitle());
            if (!Utils.empty(mShow.getUrl())) {
                show.setUrl(mShow.getUrl().split("\\?")[0]);
            }
            show.setDescription(mShow.getDescription());
            show.setShowId(mShow.getShowId());
        }
        ShowManager.get().updateShow(show);

        // Start Show Detail Activity...
        Bundle b = new Bundle();
        // The detail screen receives only the destId, not the Show object.
        b.putSerializable("tv.wizzard.podcastapp.show_destid", mShow.getDestId());
        intent.putExtras(b);
        mContext.startActivity(intent);

        // Start Background Service for this show...
        Intent serviceIntent = new Intent(mContext, BackendService.class);
        // The service extra uses a different key name from the activity extra above.
        serviceIntent.putExtra("tv.wizzard.podcastapp.destId", mShow.getDestId());
        mContext.startService(serviceIntent);
    }
}
