package me.welretor.ui.survey;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.model.SurveyToComplete;

/**
 * Hosts the full list of surveys the user still has to complete; the fragment reads the list from
 * this activity's intent.
 */
public class SurveysToCompleteListFragmentActivity extends TabFragmentActivity {

    public static Intent createIntent(Context context, ArrayList<SurveyToComplete> surveys) {
        Intent intent = new Intent(context, SurveysToCompleteListFragmentActivity.class);
        // An ArrayList goes in through the Serializable overload of putExtra, so every survey must
        // serialize. The fragment reads the list back under the same key.
        intent.putExtra(SurveysToCompleteListFragment.SURVEYS_LIST_KEY, surveys);
        return intent;
    }

    @Override
    protected Fragment onCreatePane() {
        // The fragment takes its data from this intent, not from arguments.
        return new SurveysToCompleteListFragment();
    }
}
