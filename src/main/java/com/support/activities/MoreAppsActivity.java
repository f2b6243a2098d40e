/*
 * Shows a grid of promoted apps passed in by the launching intent and opens the tapped app's store
 * page. onCreate parses a JSON string from the KEY_PROMOTIONAL_APPS extra into a ConfigModel. It
 * copies each entry into a PromotionResponse and hands that model to a MoreAppsAdapter inside a
 * three-column RecyclerView. Taps come back through the adapter's listener as a package name,
 * which is passed on to the application object; the close button just finishes the activity.
 */
package com.support.activities;

import android.app.Application;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.support.BaseApplication;
import com.support.BaseApplicationKotlin;
import com.support.adapters.MoreAppsAdapter;
import com.support.library.R;
import com.support.response.PromotionResponse;
import com.support.utils.ConfigModel;
import com.support.utils.MoreAppItem;
import com.support.utils.Utils;

import java.util.ArrayList;

public class MoreAppsActivity extends BaseActivity {

    // Tag
    private static final String TAG = "MoreAppsActivity";

    /**
     * Kept so the item click listener can choose which application base class to call.
     */
    private Application myApp;

    // UI objects
    AppCompatImageView btnClose;
    RecyclerView rvMoreApps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_apps);

        // My app: either base, both open the store page the same way
        myApp = getApplication();

        // UI component initialize
        rvMoreApps = findViewById(R.id.rvMoreApps);
        btnClose = findViewById(R.id.moreApps_btnClose);

        // Close press
        btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // Populate list here
        ConfigModel config = ConfigModel.Companion.fromJsonJava(getIntent().getStringExtra(Utils.BundleKeys.KEY_PROMOTIONAL_APPS));

        // Entries are copied field by field (name, package, icon URL). The list is created only
        // when the first entry arrives, so with no entries the model keeps whatever list its
        // constructor gave it.
        PromotionResponse model = new PromotionResponse();
        for (MoreAppItem appItem : config.getMoreApps().getApps()) {
            if (model.getApps() == null) {
                model.setApps(new ArrayList<PromotionResponse.PromotionalApp>());
            }
            model.getApps().add(new PromotionResponse.PromotionalApp(appItem.getAppName(), appItem.getPackageName(), appItem.getIconUrl()));
        }

        final int column = 3;
        GridLayoutManager layoutManager = new GridLayoutManager(this, column);
        rvMoreApps.setLayoutManager(layoutManager);
        rvMoreApps.setItemAnimator(new DefaultItemAnimator());

        MoreAppsAdapter adapter = new MoreAppsAdapter(model);
        rvMoreApps.setAdapter(adapter);

        // Set on Item click listener
        adapter.setOnItemClickListener(new MoreAppsAdapter.OnItemClickListener() {
            public void onItemClick(String packageName) {
                // Both bases are called the same way, with the campaign string. Any application
                // that is not a BaseApplication is cast to BaseApplicationKotlin, so the app's
                // Application class must extend one of the two.
                if (myApp instanceof BaseApplication)
                    ((BaseApplication) myApp).openAppInPlayStore(MoreAppsActivity.this, packageName, getString(R.string.campaign_string));
                else
                    ((BaseApplicationKotlin) myApp).openAppInPlayStore(MoreAppsActivity.this, packageName, getString(R.string.campaign_string));
            }
        });
    }
}
