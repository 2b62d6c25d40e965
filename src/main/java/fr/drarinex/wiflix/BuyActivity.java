package fr.drarinex.wiflix;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import fr.drarinex.wiflix.utils.PixelUtils;

/**
 * The unlock screen: tells what the full version brings and how it comes. It grants no licence:
 * the licence comes only from the server's ping.
 */
public class BuyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = new TextView(this);
        int padding = PixelUtils.getPixelsFromDp(this, 24);
        message.setPadding(padding, padding, padding, padding);
        message.setText(R.string.buy_message);
        setContentView(message);
    }
}
