/*
 * Builds a barcode image for one card off the main thread and shows it on the barcode screen.
 * onPreExecute replaces the barcode view with an animated spinner. doInBackground reads the card
 * number from the database, renders it with Pdf417Encoder, crops it and saves a PNG copy in the
 * cache directory. onPostExecute removes the spinner and shows either the image or an error dialog
 * whose button is handled by FinishOwnerListener. A null bitmap is the only failure signal passed
 * between the two phases.
 */
package com.eldavik.starbuckscardpro;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import com.eldavik.starbuckscardpro.pdf417.Pdf417Encoder;
import com.eldavik.starbuckscardpro.data.CardDatabaseHelper;

final class GenerateBarcodeTask extends AsyncTask
{
  final BarcodeActivity activity;
  private Context      context;
  
  GenerateBarcodeTask(BarcodeActivity activity, Context context)
  {
    this.activity = activity;
    this.context = context;
  }
  
  /**
   * Expects the card row id in ids[0]. Returns null when the row is missing or when any render or
   * write step throws.
   */
  private Bitmap generateBarcode(Long... ids)
  {
    Bitmap barcodeImage = null;
    
    // Opens its own helper and database, and the finally block closes the database even on the
    // early return below.
    CardDatabaseHelper helper = new CardDatabaseHelper(context);
    SQLiteDatabase database   = helper.getReadableDatabase();
    
    String barcodeData = null;
    
    Cursor cursor = database.query("cards", new String[] { "number" }, "_id=" + Long.toString(ids[0]), null, null, null, null);
    try
    {
      // When no row matches, moveToFirst fails and getString throws; the catch turns that into a
      // null result.
      cursor.moveToFirst();
      barcodeData = cursor.getString(cursor.getColumnIndex("number"));
    }
    catch (Exception e)
    {
      return null;
    }
    finally
    {
      if (cursor != null) {
        cursor.close();
      }
      database.close();
    }
    try
    {
      // Newer devices render with encoder argument 6 and crop a 626 by 200 region at offset 2,50.
      // Older devices render with 1, crop 106 by 34 at 0,8 and scale that 4 times with filtering,
      // giving 424 by 136.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
      {
        Pdf417Encoder encoder = new Pdf417Encoder(barcodeData, 6);
        
        barcodeImage = Bitmap.createBitmap(encoder.render(), 2, 50, 626, 200);
      }
      else
      {
        Pdf417Encoder encoder = new Pdf417Encoder(barcodeData, 1);
        
        Matrix matrix = new Matrix();
        matrix.postScale(4.0F, 4.0F);
        
        barcodeImage = Bitmap.createBitmap(encoder.render(), 0, 8, 106, 34, matrix, true);
      }
      File cache = context.getCacheDir();
      // The file is named after activity.cardId rather than the queried id, so a card with id 42
      // is saved as 42.png.
      File output = new File(cache, Long.toString(activity.cardId) + ".png");
      
      FileOutputStream out = new FileOutputStream(output);
      try
      {
        // PNG is lossless, so the quality argument 100 does not change the output.
        barcodeImage.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.flush();
      }
      finally
      {
        out.close();
      }
    }
    catch (Exception e)
    {
      // Any failure discards the image and leads to the error dialog. That includes a failed cache
      // write after the bitmap was already built.
      barcodeImage = null;
      
      e.printStackTrace();
    }
    return barcodeImage;
  }
  
  @Override
  protected final Object doInBackground(Object... params) {
    return generateBarcode((Long[])params);
  }
  
  @Override
  protected final void onPostExecute(Object result) {
    Bitmap barcodeImage = (Bitmap)result;
    super.onPostExecute(barcodeImage);
    // Once the task has been cancelled, none of the view changes below are made.
    if (!isCancelled())
    {
      ImageView progressView = (ImageView)activity.findViewById(R.id.spinner);
      progressView.clearAnimation();
      progressView.setVisibility(View.GONE);
      
      ImageView barcodeView = (ImageView)activity.findViewById(R.id.barcode);
      if (barcodeImage != null)
      {
        barcodeView.setImageBitmap(barcodeImage);
        barcodeView.setVisibility(View.VISIBLE);
      }
      else
      {
        new AlertDialog.Builder(context)
          .setMessage(R.string.error_generate_barcode_failed)
          .setNegativeButton(android.R.string.ok, new FinishOwnerListener(this))
          .show();
      }
    }
  }
  
  @Override
  protected final void onPreExecute() {
    super.onPreExecute();
    
    // Runs on the main thread before rendering starts, so the spinner is visible for the whole
    // background step.
    ImageView barcodeView = (ImageView)activity.findViewById(R.id.barcode);
    ImageView progressView = (ImageView)activity.findViewById(R.id.spinner);
    
    barcodeView.setVisibility(View.GONE);
    progressView.setVisibility(View.VISIBLE);
    progressView.startAnimation(AnimationUtils.loadAnimation(context, R.drawable.progress_large_white));
  }
}
