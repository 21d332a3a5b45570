/*
 * Lists purchasable features and records checkout analytics. onCreate registers the activity as
 * LicenseManager's ProductListener and asks it to refresh licenses. The loaded features fill the
 * InAppPurchaseAdapter, and each one is sent as checkout step 1; a selected product is marked in
 * the adapter and sent as step 3. Purchase results from onActivityResult go to LicenseManager
 * first. If a GoPro network was connected at creation, its SSID is kept and reconnected when the
 * activity is destroyed.
 */
package com.obnebex.gopro.view.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.gopro.analytics.EventTracker;
import com.obnebex.gopro.licensing.LicenseManager;
import com.obnebex.gopro.licensing.Product;
import com.obnebex.gopro.licensing.ProductCatalog;
import com.obnebex.gopro.licensing.ProductListener;
import com.obnebex.gopro.model.licensing.Feature;
import com.obnebex.gopro.view.adapter.InAppPurchaseAdapter;
import com.obnebex.gopro.view.dialog.RatingDialog;
import com.obnebex.gopro.wifi.GoProWifiManager;

import java.util.List;

public class InAppPurchaseActivity extends BaseAdActivity implements ProductListener {

	// =================================================================================================================
	// Members
	// =================================================================================================================

	private RecyclerView recyclerView;
	private LinearLayoutManager layoutManager;
	InAppPurchaseAdapter productAdapter;

	/**
	 * Set only when a GoPro was connected in onCreate; null means onDestroy has nothing to
	 * reconnect.
	 */
	private String reconnectSsid;

	// =================================================================================================================
	// Lifecycle
	// =================================================================================================================

	@Override
	public void onProductSelected(Product product) {
		// Marks the product in the list, then converts it to a Feature so the analytics entry
		// carries the same SKU, title and net price as in onFeaturesLoaded.
		this.productAdapter.selectProduct(product);

		Feature feature = ProductCatalog.buildFeature(product);

		com.google.android.gms.analytics.ecommerce.Product analyticsProduct = new com.google.android.gms.analytics.ecommerce.Product()
				.setId(feature.getSku())
				.setName(getString(feature.getTitleId()))
				.setPrice(feature.getNetPrice())
				.setBrand("GoPro Cam Suite")
				.setCategory("In-App Purchase");

		com.google.android.gms.analytics.ecommerce.ProductAction productAction = new com.google.android.gms.analytics.ecommerce.ProductAction("checkout")
				.setCheckoutStep(3);

		EventTracker.getInstance().sendTransaction(analyticsProduct, productAction);
	}

	@Override
	public void onFeaturesLoaded(List<Feature> features) {
		this.productAdapter.setFeatures(features);

		// Sends one analytics event per feature; an empty list sends none.
		for (Feature feature : features) {
			com.google.android.gms.analytics.ecommerce.Product analyticsProduct = new com.google.android.gms.analytics.ecommerce.Product()
					.setId(feature.getSku())
					.setName(getString(feature.getTitleId()))
					.setPrice(feature.getNetPrice())
					.setBrand("GoPro Cam Suite")
					.setCategory("In-App Purchase");

			com.google.android.gms.analytics.ecommerce.ProductAction productAction = new com.google.android.gms.analytics.ecommerce.ProductAction("checkout")
					.setCheckoutStep(1);

			EventTracker.getInstance().sendTransaction(analyticsProduct, productAction);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// LicenseManager gets the result first. Results it does not handle go to the default
		// handling, and handled ones may trigger the rating prompt.
		if (!LicenseManager.getInstance().handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			RatingDialog.promptIfNeeded(this);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Intent
		setContentView(R.layout.activity_inapppurchase);
		Intent intent = getIntent();
		// Defaults to false when the extra is absent; passed to the buy listener.
		boolean featureOffered = intent.getBooleanExtra("extra-feature-offered", false);

		this.recyclerView = (RecyclerView) findViewById(R.id.iap_recycler_view);
		this.recyclerView.setHasFixedSize(true);

		this.layoutManager = new LinearLayoutManager(this);
		this.recyclerView.setLayoutManager(this.layoutManager);

		this.productAdapter = new InAppPurchaseAdapter(this);
		this.productAdapter.setOnBuyListener(new PurchaseFeatureListener(this, featureOffered));

		this.recyclerView.setAdapter(productAdapter);

		if (GoProWifiManager.getInstance().isGoProConnected()) {
			this.reconnectSsid = GoProWifiManager.getInstance().getSsid();
		}

		// Set before the refreshLicenses call at the end of onCreate, so the listener is in place
		// before any product callback.
		LicenseManager.getInstance().setListener(this);

		Toolbar toolbar = (Toolbar) findViewById(R.id.iap_toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

			setActionBarTitle(getSupportActionBar().getTitle());
		} else {
			throw new RuntimeException("Layout does not contain R.id.detail_view_toolbar");
		}

		LicenseManager.getInstance().refreshLicenses(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu is inflated here.
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (this.reconnectSsid != null) {
			// Reconnects to the GoPro network remembered in onCreate.
			GoProWifiManager.getInstance().connectSsid(this.reconnectSsid);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			default:
				ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	@Override
	protected void onStart() {
		super.onStart();
		EventTracker.getInstance().sendScreen("In-App Purchase Screen");
	}
}
