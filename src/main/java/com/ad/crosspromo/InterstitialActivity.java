/*
 * Full-screen activity that shows the current interstitial image from the cache and reports its
 * impression as it opens. A tap on the image opens the market link and reports a click. Finishing,
 * by the close cross or any other way, restarts the can-show timer. The video subclass replaces
 * show but reuses showCard, openMarket and finish.
 */
package com.ad.crosspromo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class InterstitialActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        show();
    }

    /**
     * Protected so a subclass can replace what onCreate shows. The impression request runs on a
     * pool thread and does not hold up drawing.
     */
    protected void show() {
        showCard(CacheCrossPromo.Api.getInterstitial(this), CacheCrossPromo.Api.getInterstitialMarketUrl(this), CacheCrossPromo.Api.getInterstitialClickStatUrl(this));
        Network.get(CacheCrossPromo.Api.getInterstitialImpStatUrl(this));
    }

    /** shows the image with its close cross; a tap on the image opens the market url */
    void showCard(String imagePath, final String marketUrl, final String clickStatUrl) {
        setContentView(R.layout.interstitial_banner);
        ImageView image = findViewById(R.id.imageView);
        // decodeFile returns null for a missing or undecodable file, which leaves the view empty.
        image.setImageBitmap(BitmapFactory.decodeFile(imagePath));
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMarket(marketUrl, clickStatUrl);
            }
        });
        findViewById(R.id.close_cross_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    void openMarket(String marketUrl, String clickStatUrl) {
        // Network.get returns at once and only logs its errors, so the click report never delays
        // or breaks the market intent.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl)));
        Network.get(clickStatUrl);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish on every finish, the close cross included, and starts the wait
        // before the next video or interstitial may show.
        CacheCrossPromo.startCanShowVideoInterstitialTimer();
    }
}
