package com.eldavik.starbuckscardpro.pdf417;

/**
 * Error correction codewords calculation.
 * Adds the error correction codewords to the Pdf417 encoded barcode data.
 */
final class ErrorCorrection {

    /**
     * List of all ECC codewords.
     */
    int[] codewords;

    /**
     * Empty placeholder until render has the padded data.
     */
    public ErrorCorrection() {
        codewords = new int[0];
    }

    /**
     * Construct error correction codewords.
     *
     * @param data - to protect.
     * @param securityLevel - it's length and security tolerance level.
     */
    public ErrorCorrection(int[] data, SecurityLevel securityLevel) {
	// The level is used as passed, so render computes it before constructing this.
	codewords = Pdf417Codec.computeErrorCorrection(data, securityLevel);
    }
}
