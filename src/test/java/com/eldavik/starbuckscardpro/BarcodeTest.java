/*
 * Robolectric tests of the barcode screen. The rendered PDF417 image is decoded with ZXing's
 * reader and must equal the stored card number. A second start must show the image from the cached
 * file at once. With a PIN set, the check screen opens first, and cancelling it finishes the
 * barcode screen. setUp marks the app paid and inserts the one card whose id every test uses.
 */
package com.eldavik.starbuckscardpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.eldavik.starbuckscardpro.data.NetworkUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.pdf417.PDF417Reader;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes Canvas and Bitmap really draw pixels, which the decoder needs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BarcodeTest {

	private long cardId;

	@Before
	public void setUp() {
		Ui.paid();
		cardId = Ui.insertCard(Ui.GREEN_CARD, Ui.GREEN_PIN, "Green", 25.5f);
	}

	/**
	 * Draws the barcode 40 pixels in from each edge of a white page, binarizes the page and
	 * returns the decoded text. The reader throws if it finds no symbol, which fails the test.
	 */
	private static String decode(Bitmap barcode) throws Exception {
		// A white margin around the symbol, as on a screen.
		final Bitmap page = Bitmap.createBitmap(barcode.getWidth() + 80, barcode.getHeight() + 80, Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(page);
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(barcode, 40, 40, null);
		final int[] pixels = new int[page.getWidth() * page.getHeight()];
		page.getPixels(pixels, 0, page.getWidth(), 0, 0, page.getWidth(), page.getHeight());
		return new PDF417Reader().decode(new BinaryBitmap(new HybridBinarizer(
			new RGBLuminanceSource(page.getWidth(), page.getHeight(), pixels)))).getText();
	}

	@Test
	public void barcodeReadsBackAsTheCardNumberAndIsCached() throws Exception {
		final BarcodeActivity screen = Ui.start(BarcodeActivity.class, new Intent().putExtra("_id", cardId));
		final ImageView barcode = (ImageView) screen.findViewById(R.id.barcode);
		// The image is produced asynchronously, so the test waits for the drawable before decoding
		// it.
		Ui.waitFor(() -> barcode.getDrawable() != null);
		assertEquals(Ui.GREEN_CARD, decode(((BitmapDrawable) barcode.getDrawable()).getBitmap()));
		assertEquals("6010 1234 1234 1234", Ui.text(screen, R.id.card_number));
		assertTrue(new File(screen.getCacheDir(), cardId + ".png").length() > 0);

		// There is no wait here: the drawable must already be set when the second screen starts,
		// and the PNG cached by the first run provides it.
		final BarcodeActivity again = Ui.start(BarcodeActivity.class, new Intent().putExtra("_id", cardId));
		final ImageView cached = (ImageView) again.findViewById(R.id.barcode);
		assertNotNull(cached.getDrawable());
		assertEquals(Ui.GREEN_CARD, decode(((BitmapDrawable) cached.getDrawable()).getBitmap()));
	}

	@Test
	public void withAPinSetThePinScreenComesFirstAndCancelClosesTheBarcode() {
		// Stores the MD5 hex of the PIN under the preference key the screens read, so
		// BarcodeActivity treats a PIN as set.
		PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit()
			.putString("unlock_pin", NetworkUtils.md5Hex("1234")).commit();
		final BarcodeActivity screen = Ui.start(BarcodeActivity.class, new Intent().putExtra("_id", cardId));
		final CheckPinActivity check = Ui.start(CheckPinActivity.class, shadowOf(screen).peekNextStartedActivityForResult().intent);
		check.findViewById(R.id.cancel).performClick();
		Ui.returnResult(screen, check);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(check).getResultCode());
		assertTrue(screen.isFinishing());
	}
}
