package com.eldavik.starbuckscardpro.pdf417;

final class SecurityLevel {

    private int level;
    
    private boolean automatic = true;

    /**
     * Barcode security level.
     *
     * @return security level at current time.
     */
    public final int getLevel() {
        return level;
    }
    
    /**
     * Select the security level for the given symbol length.
     *
     * @param length number of data codewords including the length descriptor.
     * @return the selected security level.
     */
    final int computeLevel(int length) {
	// Nothing in this class clears automatic, so this branch returns the stored level unchanged.
	if (!automatic) {
	    return level;
        }
        if (length <= 40) {
            level = 2;
        } else if (length <= 160) {
            level = 3;
        } else if (length <= 320) {
            level = 4;
        } else if (length <= 863) {
            level = 5;
        } else {
            level = 0;
            // Above 863 codewords the level shrinks with the room left under 927; e.g. length 900
            // leaves 27, giving level 3.
            length = 927 - length;
            if (length >= 32) {
	        level = 4;
            } else if (length >= 16) {
	        level = 3;
	    } else if (length >= 8) {
	        level = 2;
	    } else if (length >= 4) {
	        level = 1;
	    }
        }
        return level;
    }
    
    /**
     * Number of error correction codewords for the current level.
     *
     * @return 2 to the power of (level + 1).
     */
    public final int getErrorCodewordCount() {
	// 2 << level equals 2^(level + 1); e.g. level 3 gives 16 codewords.
	return 2 << level;
    }

}
