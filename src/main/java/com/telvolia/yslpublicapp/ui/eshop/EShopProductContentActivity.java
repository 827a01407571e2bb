/*
 * Shows the HTML content of the Product passed in the "Product" extra, centered in a WebView. The
 * activity closes at once when that extra is missing.
 */
package com.telvolia.yslpublicapp.ui.eshop;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.entity.Product;
import com.telvolia.yslpublicapp.ui.BaseActivity;

// 网购商品图文详情
public class EShopProductContentActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eshopproductcontent);
		Product mPdt = (Product) getIntent().getSerializableExtra("Product");
		// Without a product there is nothing to render, so return stops the rest of setup.
		if (mPdt == null) {
			finish();
			return;
		}
		((TextView) findViewById(R.id.txtTitle)).setText("商品详情");
		findViewById(R.id.navBack).setOnClickListener(this);

		WebView description = (WebView) findViewById(R.id.interfralexchangeDetail_description);
		description.getSettings().setLoadsImagesAutomatically(true);
		description.getSettings().setBuiltInZoomControls(true);
		description.getSettings().setDefaultTextEncodingName("utf-8");
		// The content is wrapped in center tags and loaded as inline data declared as UTF-8 HTML.
		description.loadData("<center>" + mPdt.getContent() + "</center>", "text/html; charset=UTF-8", null);
	}
}
