/*
 * Displays the server's confirmation cards. showConfirmationCards packs the JSON array into the
 * intent as text and starts this screen. onCreate parses that text back, inflates one item per
 * array element into the container, and sets its title and message. The done button only finishes
 * the screen.
 */
package me.welretor.ui.confirmationcard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import me.welretor.R;
import me.welretor.activity.BaseLiteActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.views.ColoredButton;

/**
 * Shows the confirmation cards the server sent back after an action, such as answering a poll:
 * each card's title and message, and a button to close them.
 */
public class ConfirmationCardFragmentActivity extends BaseLiteActivity {

    /**
     * Intent extra key, shared by the starter and onCreate.
     */
    private static final String CONFIRMATION = "confirmation";

    /**
     * Does nothing when the server sent no cards.
     */
    public static void showConfirmationCards(JsonArray confirmation, Activity activity) {
        // A null or empty array, or no activity, starts nothing.
        if (confirmation == null || confirmation.size() == 0 || activity == null) {
            return;
        }
        Intent intent = new Intent(activity, ConfirmationCardFragmentActivity.class);
        // The array travels as its JSON text, and onCreate parses it back.
        intent.putExtra(CONFIRMATION, confirmation.toString());
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirmation_cards);
        ViewGroup cards = (ViewGroup) findViewById(R.id.confirmation_cards_container);

        // Every element must be a JSON object, or getAsJsonObject throws.
        JsonArray confirmation = new JsonParser().parse(getIntent().getStringExtra(CONFIRMATION)).getAsJsonArray();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (JsonElement element : confirmation) {
            JsonObject card = element.getAsJsonObject();
            // attachToRoot is false so the container's layout params apply. The card is then added
            // explicitly below.
            View cardView = inflater.inflate(R.layout.confirmation_card_item, cards, false);
            ((TextView) cardView.findViewById(R.id.confirmation_card_title)).setText(getString(card, "Title"));
            ((TextView) cardView.findViewById(R.id.confirmation_card_message)).setText(getString(card, "Message"));
            cards.addView(cardView);
        }

        ((ColoredButton) findViewById(R.id.confirmation_cards_done)).setData(getString(R.string.ok), UIUtils.getPrimaryColor(this), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * A missing key or a JSON null gives an empty string. For example, {"Title": null} shows a
     * blank title.
     */
    private static String getString(JsonObject card, String key) {
        JsonElement value = card.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
