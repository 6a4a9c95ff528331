/*
 * Builds the channel list screen: it places a ChannelsRoomListFragment in a child container and
 * adds a floating button that opens the attendee list to start a chat. The title comes from a
 * "TITLE" extra in the fragment arguments, or the default messages string when there is none.
 * Pressing back clears the new-message flag before normal handling.
 */
package me.welretor.ui.channels;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnykov.fab.FloatingActionButton;

import me.welretor.ChannelStateManager;
import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.activity.MainTabActivity;
import me.welretor.analytics.MetricBuilder;
import me.welretor.image.Utils;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.util.UIUtils;

public class ChannelsRoomFragment extends BaseFragment {

    /**
     * Margin for all sides of the floating button; only the bottom margin changes when the bottom
     * bar is shown.
     */
    private static final int MARGIN = 16;

    private Intent intent;
    private Context mContext;
    private FloatingActionButton mFloatingActionButton;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Saved here because onAttach runs before onCreateView, which passes it to the button
        // setup, and it is reused when back is pressed.
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Built here and read in onActivityCreated, which the lifecycle runs after onCreateView.
        intent = BaseFragmentActivity.fragmentArgumentsToIntent(getArguments());
        View v = inflater.inflate(R.layout.channels_room_list_layout, container, false);

        // Each view creation puts a new list fragment into the container, replacing any that was
        // there.
        getChildFragmentManager().beginTransaction().replace(R.id.headlines_fragment, new ChannelsRoomListFragment()).commit();

        setupFloatingActionButton(v, mContext);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setActionBarTitle(intent.hasExtra("TITLE") ? intent.getStringExtra("TITLE") : getResources().getString(R.string.messages));
    }

    @Override
    public String getViewTrackerConstant() {
        return "list";
    }

    @Override
    public boolean onBackButtonPressed(int keyCode) {
        // The flag is cleared before the base class handles the key, whatever that handling
        // returns.
        ChannelStateManager.setNewMessageReceive(mContext, false);
        return super.onBackButtonPressed(keyCode);
    }

    private void setupFloatingActionButton(View v, final Context context) {
        mFloatingActionButton = (FloatingActionButton) v.findViewById(R.id.button_floating_action);

        // Casts the host activity directly, so this fragment needs a MainTabActivity host.
        MainTabActivity.MODE mode = ((MainTabActivity) getActivity()).getMode();
        if (mode == MainTabActivity.MODE.MORE_MENU) {
            UIUtils.setMargins(mFloatingActionButton, MARGIN, MARGIN, MARGIN, MARGIN);
        } else {
            // getDimension returns pixels, and dividing by density gives dp. For example, 112 px
            // at density 2.0 gives 56, and the int cast drops any fraction.
            int bottomBarWithFabHeightInDp = (int) (getResources().getDimension(R.dimen.bottom_bar_with_fab_height) / getResources().getDisplayMetrics().density);

            UIUtils.setMargins(mFloatingActionButton, MARGIN, MARGIN, MARGIN, bottomBarWithFabHeightInDp);
        }

        mFloatingActionButton.setColorNormal(UIUtils.getPrimaryColor(context));
        // The pressed colour is the primary colour darkened with a factor of 0.9.
        mFloatingActionButton.setColorPressed(UIUtils.getDarkerPrimaryColorWithHSB(context, 0.9f));
        mFloatingActionButton.setColorRipple(UIUtils.getAccentColor(context));

        Utils.tintDrawable(mFloatingActionButton.getDrawable(), Color.WHITE);

        mFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MetricBuilder.create()
                        .setMetricType("action")
                        .setIdentifier("addChatButton")
                        .addMetadata("View", "chat")
                        .track();

                // The listener captures the context given at setup, not the one from getActivity()
                // at click time.
                Intent intent = ChannelsAttendeeListActivity.createIntent(context);
                ChannelsRoomFragment.this.startActivity(intent);
            }
        });
    }
}
