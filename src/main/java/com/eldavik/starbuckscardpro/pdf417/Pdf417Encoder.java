package com.eldavik.starbuckscardpro.pdf417;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public final class Pdf417Encoder {

    private ByteInput input;
    
    private Payload payload;

    private SecurityLevel securityLevel;
    
    private ErrorCorrection errorCorrection;
    
    private Dimensions dimensions;

    private int moduleWidth;

    private int rowHeight;
    
    private boolean compact;
    
    private int[] codewords;
    
    private byte[][][] matrix;

    /**
     * Construct new Pdf417 barcode generator.
     *
     * @param input - input data to transform.
     * @param moduleWidth - width of a single module in pixels.
     *
     */
    public Pdf417Encoder(final String input, final int moduleWidth) {
	// getBytes uses the platform default charset.
	this.input = new ByteInput(input.getBytes());
	// Fixed at 6 columns by 4 rows, so computeDimensions tries only this size and throws once data
	// plus error codewords exceed 24.
	this.dimensions = new Dimensions(6, 4);
        this.payload = new Payload();
        this.securityLevel = new SecurityLevel(); 
        this.errorCorrection = new ErrorCorrection(); 
	this.moduleWidth = moduleWidth;
	this.rowHeight = 5;
	// Compact mode leaves out the right row indicator and cuts the stop pattern to one bar.
	this.compact = true;
    }

    /**
     * Render barcode into bitmap image.
     *
     * @return barcode image.
     */
    public final Bitmap render() {
	payload.values = Pdf417Codec.encodeData(input.bytes);

        // One more than the data so the length descriptor codeword is counted.
        int lengthDescriptor = payload.values.length + 1;
	securityLevel.computeLevel(lengthDescriptor);
        dimensions.computeDimensions(lengthDescriptor, securityLevel.getLevel());

	codewords = new int[dimensions.getColumns() * dimensions.getRows()];

	// Length descriptor, then the data, then padding up to the error correction codewords
	int[] seq = new int[codewords.length - securityLevel.getErrorCodewordCount()];
	// The descriptor counts itself, the data and the padding, but not the error codewords; e.g. 24
	// cells at level 2 give 24 - 8 = 16.
	seq[0] = seq.length;
	System.arraycopy(payload.values, 0, seq, 1, payload.values.length);
	for (int i = payload.values.length + 1; i < seq.length; ++i) {
	    seq[i] = 900;
	}
	payload.values = seq;

        // Error codewords are computed over the padded sequence, so padding must come first.
        errorCorrection = new ErrorCorrection(payload.values, securityLevel);

        System.arraycopy(payload.values, 0, codewords, 0, payload.values.length);
        System.arraycopy(errorCorrection.codewords, 0, codewords, payload.values.length,
            errorCorrection.codewords.length);

        int columns = dimensions.getColumns();
        int rows = dimensions.getRows();

	// Creating big byte buffer
	if (compact) {
	    // Three extra entries per outer slot for the start pattern, left indicator and the
	    // one-module stop bar; non-compact has the right indicator and full stop pattern instead.
	    matrix = new byte[columns][rows + 3][];
	} else {
	    matrix = new byte[columns][rows + 4][];
        }

	// Evaluate left and right row indicator columns
	for (int i = 0; i < columns; ++i) {
	    matrix[i][0] = Pdf417Codec.START_PATTERN;
	    // The indicator value cycles with i % 3; the right side uses the same three values in
	    // rotated order.
	    switch (i % 3) {
		case 0:
		    matrix[i][1] = Pdf417Codec.codewordBars(i, (i / 3) * 30 + ((dimensions.getColumns() - 1) / 3));
		    break;
		case 1:
		    matrix[i][1] = Pdf417Codec.codewordBars(i, (i / 3) * 30 + securityLevel.getLevel() * 3 + ((dimensions.getColumns() - 1) % 3));
		    break;
		case 2:
		    matrix[i][1] = Pdf417Codec.codewordBars(i, (i / 3) * 30 + (dimensions.getRows() - 1));
		    break;
		default:
		    matrix[i][1] = Pdf417Codec.codewordBars(i, -1);
		    break;
	    }
	    if (compact) {
		matrix[i][rows + 2] = Pdf417Codec.COMPACT_STOP_BAR;
	    } else {
		matrix[i][rows + 3] = Pdf417Codec.STOP_PATTERN;
		switch (i % 3) {
		    case 0:
			matrix[i][rows + 2] = Pdf417Codec.codewordBars(i, (i / 3) * 30 + (dimensions.getRows() - 1));
			break;
		    case 1:
			matrix[i][rows + 2] = Pdf417Codec.codewordBars(i, (i / 3) * 30 + ((dimensions.getColumns() - 1) / 3));
			break;
		    case 2:
			matrix[i][rows + 2] = Pdf417Codec.codewordBars(i, (i / 3) * 30 + securityLevel.getLevel() * 3 + ((dimensions.getColumns() - 1) % 3));
			break;
		    default:
			throw new BarcodeException("Assertion failed while calculating right-row indicator.");
		}
	    }
	}

	// Evaluate symbol characters
        int index = 0;
        for (int i = 0; i < columns; ++i) {
	    for (int j = 2; j < rows + 2; ++j) {
                // The inner index fills first, so codewords are laid out in order within each
                // outer entry.
                matrix[i][j] = Pdf417Codec.codewordBars(i, codewords[index++]);
	    }
        }
	if (index != codewords.length) {
	    throw new BarcodeException("Internal error.");
	}

	// Now render to a graphics context.
	Bitmap image;
	{
	    int row, col;
	    row = matrix[0].length;
	    // Height is matrix.length bands plus four bands of margin.
	    int height = (matrix.length + 4) * moduleWidth * rowHeight;
	    int width = row * 17;
	    // One more module when the last entry has 9 elements.
	    if (matrix[0][row - 1].length == 9) {
		++width;
	    }
	    // Two modules of white margin on each side; drawing starts at 2 * moduleWidth.
	    width += 4;
	    width *= moduleWidth;

	    // Creating barcode image as RGBA 
	    image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(image);
	    Paint paint = new Paint();

	    paint.setColor(Color.WHITE);
	    canvas.drawColor(Color.WHITE);
	    for (int y = 0; y < matrix.length; ++y) {
		byte[][] p = matrix[y];
		col = 2 * moduleWidth;
		// Each outer entry becomes one horizontal band, offset two bands down.
		row = moduleWidth * ((y + 2) * rowHeight);
		for (int i = 0; i < p.length; ++i) {
		    byte[] e = p[i];
		    for (int j = 0; j < e.length; ++j) {
			int repeats = e[j] * moduleWidth;
			// Even elements are bars, odd elements spaces.
			if ((j % 2) == 0) {
			    paint.setColor(Color.BLACK);
			} else {
			    paint.setColor(Color.WHITE);
			}
			canvas.drawRect(new Rect(col, row + rowHeight * moduleWidth, col + repeats, row), paint);
			col += repeats;
		    }
                    // Fill to the end of row with white color.
		    paint.setColor(Color.WHITE);
		    canvas.drawRect(new Rect(col, row + rowHeight * moduleWidth, width, row), paint);
		}
	    }
	    paint.setColor(Color.WHITE);
	    canvas.drawRect(new Rect(0, height, width, (matrix.length + 2) * rowHeight * moduleWidth), paint);
	}

	return image;
    }
}
