/*
 * Exercises MCDBProvider together with the content providers it writes through. The data is read
 * back both with the provider's own query methods and directly through the ContentResolver, using
 * table and row URIs. Each test builds and initialises a new MCDBProvider on the Robolectric
 * application. Counts such as exactly one log row rely on every test starting with empty tables.
 */
package com.telvolia.yslpublicapp.model.provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.telvolia.yslpublicapp.MCApplication;
import com.telvolia.yslpublicapp.common.DATASTRUCTURES;
import com.telvolia.yslpublicapp.common.DONERESULT.ERRORCODE;
import com.telvolia.yslpublicapp.entity.Attachment;
import com.telvolia.yslpublicapp.entity.PDT_Product;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The login log, video and product tables, written and read through the registered content providers. */
@RunWith(RobolectricTestRunner.class)
public class MCDBProviderTest {

	/** The application's heartbeat thread must not outlive the test. */
	@After
	public void stopHeartbeat() {
		MCApplication.getInstance().stopGetNewMsg();
	}

	@Test
	public void loginsVideosAndProductsAreKeptInTheirTables() {
		MCDBProvider db = new MCDBProvider();
		// Init has to succeed before any other call; the other tests ignore its result.
		assertEquals(ERRORCODE.SUCCESS, db.Init(RuntimeEnvironment.getApplication()));
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

		db.Login("liuna", "liuna2015", true, "device");
		Cursor log = resolver.query(DATASTRUCTURES.LOGINLOGDBCOLUMNS.CONTENT_URI, null, null, null, null);
		log.moveToFirst();
		assertEquals("liuna", log.getString(log.getColumnIndexOrThrow(DATASTRUCTURES.LOGINLOGDBCOLUMNS.USERNAME)));
		// A kept password is stored as 1 in the KEEPPWD column.
		assertEquals(1, log.getInt(log.getColumnIndexOrThrow(DATASTRUCTURES.LOGINLOGDBCOLUMNS.KEEPPWD)));
		log.close();

		Attachment video = new Attachment();
		video.setGUID("5f0c2d1e-video");
		video.setExtName("mp4");
		video.setFileSize(2048);
		db.AddVideos(new ArrayList<Attachment>(Arrays.asList(video)));
		// Adding the same GUID twice still leaves a single row, so video rows are unique by GUID.
		db.AddVideos(new ArrayList<Attachment>(Arrays.asList(video)));
		assertEquals(1, db.QueryVideos().size());
		// The attachment name is built from the GUID, a dot and the extension.
		assertEquals("5f0c2d1e-video.mp4", db.QueryVideo("5f0c2d1e-video").getAttName());
		assertEquals(2048, db.QueryVideo("5f0c2d1e-video").getFileSize());
		assertEquals(ERRORCODE.SUCCESS, db.DeleteVideo("5f0c2d1e-video"));
		// A second delete of the same GUID finds no row and reports FAILED.
		assertEquals(ERRORCODE.FAILED, db.DeleteVideo("5f0c2d1e-video"));
		assertEquals(0, db.QueryVideos().size());

		PDT_Product cream = new PDT_Product();
		cream.setProductCode("YS1001");
		cream.setFullName("婴儿润肤霜");
		cream.setBarCode("6901234567890");
		db.AddProduct(new ArrayList<PDT_Product>(Arrays.asList(cream)));
		// A null condition returns every product.
		assertEquals("婴儿润肤霜", db.GetProducts(null).get(0).getFullName());
		// A product row URI ends in the product code, and the projection limits the cursor to the
		// bar code column, which is read as index 0.
		Cursor byCode = resolver.query(Uri.withAppendedPath(DATASTRUCTURES.PDT_PRODUCTDBCOLUMNS.CONTENT_URI, "YS1001"),
				new String[] { DATASTRUCTURES.PDT_PRODUCTDBCOLUMNS.BARCODE }, null, null, null);
		byCode.moveToFirst();
		assertEquals("6901234567890", byCode.getString(0));
		byCode.close();
	}

	@Test
	public void aCursorStaysReadableWhileItsTableIsWritten() {
		MCDBProvider db = new MCDBProvider();
		db.Init(RuntimeEnvironment.getApplication());
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		Cursor logins = resolver.query(DATASTRUCTURES.LOGINLOGDBCOLUMNS.CONTENT_URI, null, null, null, null);
		Cursor videos = resolver.query(DATASTRUCTURES.PLAY_VIDEODBCOLUMNS.CONTENT_URI, null, null, null, null);
		Cursor products = resolver.query(DATASTRUCTURES.PDT_PRODUCTDBCOLUMNS.CONTENT_URI, null, null, null, null);
		// These writes come after the three queries and go through the same providers.
		db.Login("liuna", "liuna2015", true, "device");
		db.DeleteVideo("5f0c2d1e-video");
		db.AddProduct(new ArrayList<PDT_Product>(Arrays.asList(new PDT_Product())));
		// each cursor is first read now, and sees the rows written since its query
		assertEquals(1, logins.getCount());
		// Deleting a video that was never added leaves the table empty.
		assertEquals(0, videos.getCount());
		// Even a product with no fields set is stored as a row.
		assertEquals(1, products.getCount());
	}

	@Test
	public void aRowUriDeletesThatRowAloneAndAConditionPicksTheProducts() {
		MCDBProvider db = new MCDBProvider();
		db.Init(RuntimeEnvironment.getApplication());
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// Each code serves as a login name, a video GUID and a product code, so every table gets
		// two rows keyed the same way.
		for (String code : new String[] { "YS1001", "YS1002" }) {
			db.Login(code, "", false, "device");
			Attachment video = new Attachment();
			video.setGUID(code);
			db.AddVideo(video);
			PDT_Product product = new PDT_Product();
			product.setProductCode(code);
			db.AddProduct(new ArrayList<PDT_Product>(Arrays.asList(product)));
		}
		// The condition is a raw SQL WHERE clause over the column names.
		assertEquals("YS1002", db.GetProducts("ProductCode='YS1002'").get(0).getProductCode());
		assertEquals(1, db.GetProducts("ProductCode='YS1002'").size());
		// Login rows are addressed by their numeric row id, and 1 is the first id SQLite assigns
		// in an empty table.
		assertEquals(1, resolver.delete(Uri.withAppendedPath(DATASTRUCTURES.LOGINLOGDBCOLUMNS.CONTENT_URI, "1"), null, null));
		assertEquals(1, resolver.delete(Uri.withAppendedPath(DATASTRUCTURES.PLAY_VIDEODBCOLUMNS.CONTENT_URI, "YS1001"), null, null));
		// Video and product rows are addressed by GUID and by product code; each delete returning
		// 1 shows that the row for the other code was left alone.
		assertEquals(1, resolver.delete(Uri.withAppendedPath(DATASTRUCTURES.PDT_PRODUCTDBCOLUMNS.CONTENT_URI, "YS1001"), null, null));
	}
}
