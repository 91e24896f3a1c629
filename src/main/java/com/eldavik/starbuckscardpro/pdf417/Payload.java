package com.eldavik.starbuckscardpro.pdf417;

/**
 * Pdf417 payload data.
 */
final class Payload {

    /**
     * Data codewords; once padded, the first one holds the length descriptor.
     */
    int[] values;
    
}
