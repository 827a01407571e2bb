/*
 * Robolectric tests drive the code scanner with one synthetic camera frame each and hand its
 * result back to the calling screen by hand. A calling screen starts the scanner for a result; the
 * test builds the scanner from that captured intent, showCode pushes a frame through the camera
 * shadow, and receiveResult delivers the scanner's result intent to onActivityResult. The sign-in,
 * recharge and trace checks read the server data chosen by dataFile, through the base class's
 * signIn, launch and waitUntil.
 */
package com.telvolia.yslpublicapp.ui.eshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.telvolia.yslpublicapp.AppTestBase;
import com.telvolia.yslpublicapp.R;
import com.telvolia.yslpublicapp.qcode.CaptureActivity;
import com.telvolia.yslpublicapp.ui.IntefralRechargeActivity;
import com.telvolia.yslpublicapp.ui.ProductRetrospectActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The code scanner (qcode.CaptureActivity) fed by the camera shadow, and the screens that use it. */
public class ScanTest extends AppTestBase {

	@Override
	protected String dataFile() {
		// The points balances asserted in the recharge test come from this data set.
		return "eshop.json";
	}

	/** Hands the scanner's camera one NV21 preview frame showing the code. */
	private static void showCode(CaptureActivity capture, String text, BarcodeFormat format) throws Exception {
		// The camera sits in a private field, so it is read reflectively; the frame must be built
		// at its preview size for the decoder to accept it.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		BitMatrix code = new MultiFormatWriter().encode(text, format, size.width, size.height);
		// NV21 is a luma plane of width × height bytes followed by interleaved chroma of half that
		// size, so a 640×480 preview needs 307200 + 153600 = 460800 bytes.
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		// 128 is neutral chroma, so the frame is pure grey-scale; the luma bytes are overwritten
		// below.
		java.util.Arrays.fill(nv21, (byte) 128);
		for (int y = 0; y < size.height; y++)
			for (int x = 0; x < size.width; x++)
				nv21[y * size.width + x] = code.get(x, y) ? (byte) 0 : (byte) 255;
		// The scanner's registered preview callback gets the frame as though the camera had
		// delivered it.
		shadowOf(camera).invokePreviewCallback(nv21);
	}

	private static CaptureActivity scanner(Intent intent) {
		// setup() takes the activity through create, start and resume, so its camera and preview
		// callback exist before showCode reads them.
		return Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
	}

	@Test
	public void aScannedQrCodeFillsInTheRechargeCodeAndRecharges() throws Exception {
		signIn("liuna", "liuna2015");
		IntefralRechargeActivity recharge = launch(IntefralRechargeActivity.class, new Intent());
		recharge.findViewById(R.id.scanProductCode).performClick();
		// This same intent serves both to build the scanner and as the request in receiveResult,
		// so the request code matches what the recharge screen expects.
		Intent scan = shadowOf(recharge).getNextStartedActivityForResult().intent;
		CaptureActivity capture = scanner(scan);
		showCode(capture, "8866001234", BarcodeFormat.QR_CODE);
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		// Robolectric does not pass results between activities, so the scanner's result is
		// delivered to the recharge screen here.
		shadowOf(recharge).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
		assertEquals("8866001234", ((EditText) recharge.findViewById(R.id.productCode)).getText().toString());
		recharge.findViewById(R.id.rechargeBtn).performClick();
		// The recharge answer arrives asynchronously; String.valueOf turns a missing toast into
		// "null" so the poll does not throw.
		waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("积分充值成功"));
		assertEquals("积分充值成功，增加积分100分,余额:1380分", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void barcodesNeedAllCodeAndBackReturnsNoData() throws Exception {
		// Without the ALLCode extra the scanner accepts only QR codes, so the EAN-13 frame below
		// leaves it open.
		ActivityController<CaptureActivity> qrOnly = Robolectric.buildActivity(CaptureActivity.class, new Intent()).setup();
		showCode(qrOnly.get(), "6901234567892", BarcodeFormat.EAN_13);
		assertFalse(qrOnly.get().isFinishing());
		qrOnly.get().onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(qrOnly.get()).getResultCode());
		assertNull(shadowOf(qrOnly.get()).getResultIntent());
		// The camera is taken before pause so its release can be checked afterwards.
		Camera camera = ReflectionHelpers.getField(qrOnly.get(), "camera");
		qrOnly.pause();
		assertTrue(shadowOf(camera).isReleased());

		// ALLCode set to true makes the scanner accept the EAN-13 code and return it under the
		// "ponitcode" extra.
		CaptureActivity all = scanner(new Intent().putExtra("ALLCode", true));
		showCode(all, "6901234567892", BarcodeFormat.EAN_13);
		assertEquals("6901234567892", shadowOf(all).getResultIntent().getStringExtra("ponitcode"));
	}

	@Test
	public void productTracingOpensTheTracePageForATypedOrScannedCode() throws Exception {
		signIn("liuna", "liuna2015");
		ProductRetrospectActivity trace = launch(ProductRetrospectActivity.class, new Intent());
		String url = trace.getString(R.string.RetrospectURL);
		((EditText) trace.findViewById(R.id.ev_productcode)).setText(" A1B2C3 ");
		// The padded " A1B2C3 " is trimmed before being appended to the RetrospectURL string.
		trace.findViewById(R.id.bt_search).performClick();
		Intent browse = shadowOf(trace).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals(url + "A1B2C3", browse.getDataString());

		trace.findViewById(R.id.bt_scancode).performClick();
		Intent scan = shadowOf(trace).getNextStartedActivityForResult().intent;
		assertTrue(scan.getBooleanExtra("ALLCode", false));
		CaptureActivity capture = scanner(scan);
		// The trace page gets only the part after the slash, TRACE0099, not the whole scanned
		// text.
		showCode(capture, "86.1000.18/TRACE0099", BarcodeFormat.CODE_128);
		shadowOf(trace).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		assertEquals(url + "TRACE0099", shadowOf(trace).getNextStartedActivity().getDataString());
		// a cancelled scan hands back no data: nothing opens
		shadowOf(trace).clearNextStartedActivities();
		shadowOf(trace).receiveResult(scan, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(trace).getNextStartedActivity());
	}
}
