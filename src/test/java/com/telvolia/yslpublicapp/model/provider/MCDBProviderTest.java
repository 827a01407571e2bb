package com.telvolia.yslpublicapp.model.provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.telvolia.yslpublicapp.common.DATASTRUCTURES;
import com.telvolia.yslpublicapp.common.DONERESULT.ERRORCODE;
import com.telvolia.yslpublicapp.entity.Attachment;
import com.telvolia.yslpublicapp.entity.PDT_Product;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The login log, video and product tables, written and read through the registered content providers. */
@RunWith(RobolectricTestRunner.class)
public class MCDBProviderTest {

	@Test
	public void loginsVideosAndProductsAreKeptInTheirTables() {
		MCDBProvider db = new MCDBProvider();
		assertEquals(ERRORCODE.SUCCESS, db.Init(RuntimeEnvironment.getApplication()));
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

		db.Login("liuna", "liuna2015", true, "device");
		Cursor log = resolver.query(DATASTRUCTURES.LOGINLOGDBCOLUMNS.CONTENT_URI, null, null, null, null);
		log.moveToFirst();
		assertEquals("liuna", log.getString(log.getColumnIndexOrThrow(DATASTRUCTURES.LOGINLOGDBCOLUMNS.USERNAME)));
		assertEquals(1, log.getInt(log.getColumnIndexOrThrow(DATASTRUCTURES.LOGINLOGDBCOLUMNS.KEEPPWD)));
		log.close();

		Attachment video = new Attachment();
		video.setGUID("5f0c2d1e-video");
		video.setExtName("mp4");
		video.setFileSize(2048);
		db.AddVideos(new ArrayList<Attachment>(Arrays.asList(video)));
		db.AddVideos(new ArrayList<Attachment>(Arrays.asList(video)));
		assertEquals(1, db.QueryVideos().size());
		assertEquals("5f0c2d1e-video.mp4", db.QueryVideo("5f0c2d1e-video").getAttName());
		assertEquals(2048, db.QueryVideo("5f0c2d1e-video").getFileSize());
		assertEquals(ERRORCODE.SUCCESS, db.DeleteVideo("5f0c2d1e-video"));
		assertEquals(ERRORCODE.FAILED, db.DeleteVideo("5f0c2d1e-video"));
		assertEquals(0, db.QueryVideos().size());

		PDT_Product cream = new PDT_Product();
		cream.setProductCode("YS1001");
		cream.setFullName("婴儿润肤霜");
		cream.setBarCode("6901234567890");
		db.AddProduct(new ArrayList<PDT_Product>(Arrays.asList(cream)));
		assertEquals("婴儿润肤霜", db.GetProducts(null).get(0).getFullName());
		Cursor byCode = resolver.query(Uri.withAppendedPath(DATASTRUCTURES.PDT_PRODUCTDBCOLUMNS.CONTENT_URI, "YS1001"),
				new String[] { DATASTRUCTURES.PDT_PRODUCTDBCOLUMNS.BARCODE }, null, null, null);
		byCode.moveToFirst();
		assertEquals("6901234567890", byCode.getString(0));
		byCode.close();
	}
}
