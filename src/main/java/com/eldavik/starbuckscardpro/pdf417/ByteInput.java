package com.eldavik.starbuckscardpro.pdf417;

/**
 * Raw input bytes for Pdf417Encoder.
 */
final class ByteInput {

    /**
     * Input data.
     */
    byte[] bytes;

    /**
     * Construct empty encoder input data.
     */
    ByteInput() {
        bytes = new byte[0];
    }

    /**
     * Construct encoder input data.
     *
     * @param bytes to encode; null is treated as empty.
     */
    ByteInput(byte[] bytes) {
	this.bytes = bytes;
        // Null becomes an empty array, so encoding never sees null input.
        if (this.bytes == null) {
            this.bytes = new byte[0];
        }
    }
}
