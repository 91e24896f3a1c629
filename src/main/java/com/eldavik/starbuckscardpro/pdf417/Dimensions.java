package com.eldavik.starbuckscardpro.pdf417;

/**
 * Pdf417 symbol geometry.
 * Chooses the number of rows and columns of the barcode.
 */
final class Dimensions {

    /**
     * Calculated number of columns and rows.
     */
    private int columns, rows;

    /**
     * Fixed number of rows and columns; 0 means no constraint.
     */
    private int maxRows, maxColumns;

    /**
     * Create dimension object with no geometry constraints.
     * Actual geometry is only assigned after calling computeDimensions.
     */
    public Dimensions() {
        this(0, 0);
    }

    /**
     * Create geometry constraints for columns and rows.
     * @param columns - fixed columns, or 0
     * @param rows - fixed rows, or 0
     */
    public Dimensions(int columns, int rows) {
        this.columns = columns;
        this.maxColumns = columns;
        this.rows = rows;
        this.maxRows = rows;
    }

    /**
     * Finally calculated barcode rectangle dimensions.
     *
     * @return number of columns.
     */
    public final int getColumns() {
	return columns;
    }

    /**
     * Finally calculated barcode rectangle dimensions.
     *
     * @return number of rows.
     */
    public final int getRows() {
	return rows;
    }

    /**
     * Compute the amount of rows and columns for currently given
     * dataCodewords and securityLevel, keeping the candidate with the
     * lowest size score that still holds all codewords.
     * @param totalDataLength - numbers of codewords
     * @param securityLevel - symbol error resilience
     */
    protected final void computeDimensions(int totalDataLength, int securityLevel) {
        // The grid must hold the data plus 2 << securityLevel error codewords; e.g. 10 data
        // codewords at level 2 need 18 cells.
        totalDataLength = totalDataLength + (2 << securityLevel);
	int minCols = 3;
	int maxCols = 90;
	int minRows = 4;
	int maxRows = 30;
	int bestScore = 100000000;
	// A nonzero fixed size pins both bounds, so only that count is tried.
	if (this.maxColumns != 0) {
	    minCols = this.maxColumns;
	    maxCols = this.maxColumns;
	}
	if (this.maxRows != 0) {
	    minRows = this.maxRows;
	    maxRows = this.maxRows;
	}
	int newcols = 0;
	int newrows = 0;
	for (int r = minRows; r <= maxRows; ++r) {
	    for (int c = minCols; c <= maxCols; ++c) {
		if (r * c >= totalDataLength) {
		    // Cells are capped at 928; larger c in this row only grows r * c, so the inner loop
		    // stops.
		    if (r * c > 928) {
			break;
		    }
		    // Size score; e.g. 4 rows by 6 columns gives 1200 + 137 * 6 * 5 = 5310. Using <= lets
		    // a later candidate with an equal score win.
		    int score = r * 300 + ((r + 4) * 17 + 1) * c * 5;
		    if (score <= bestScore) {
			bestScore = score;
			newrows = r;
			newcols = c;
		    }
		}
	    }
	}
	// When no candidate fits, newrows and newcols stay 0 and this throws.
	if (newrows * newcols < totalDataLength) {
	    throw new BarcodeException("Desirable barcode size too small.");
	}
	rows = newrows;
	columns = newcols;
    }
}
