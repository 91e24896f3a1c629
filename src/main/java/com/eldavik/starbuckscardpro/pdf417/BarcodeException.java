package com.eldavik.starbuckscardpro.pdf417;

/**
 * Unchecked exception thrown when a Pdf417 barcode cannot be built.
 */
final class BarcodeException extends RuntimeException {

    /**
     * Construct exception without message.
     */
    public BarcodeException() {}

    /**
     * Construct exception with specific message.
     *
     * @param message to describe.
     */
    public BarcodeException(String message) {
        // Unchecked, so render callers need not declare it; getMessage returns this text.
        super(message);
    }
}
