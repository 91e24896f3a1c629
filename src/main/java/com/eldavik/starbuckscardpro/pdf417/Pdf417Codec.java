/*
 * Turns raw bytes into PDF417 codewords, looks up each codeword's bar and space widths for a row's
 * cluster, and computes Reed-Solomon check codewords modulo 929. The static block fills the width
 * table once from ZXing's symbol table, so codewordBars needs no setup call. encodeData and
 * computeErrorCorrection are independent, and a caller passes the data codewords it wants
 * protected to the latter.
 */
package com.eldavik.starbuckscardpro.pdf417;

import com.google.zxing.pdf417.PDF417Common;

/**
 * Pdf417 codewords: byte compaction of the data, the bar and space widths of a codeword in a row's
 * cluster, and the Reed-Solomon error correction codewords over GF(929).
 */
final class Pdf417Codec {
	
	/**
	 * Both patterns list alternating bar and space widths, starting with a bar. The start pattern
	 * sums to 17 modules, like a codeword, and the stop pattern sums to 18.
	 */
	static final byte[] START_PATTERN = { 8, 1, 1, 1, 1, 1, 1, 3 };
	static final byte[] STOP_PATTERN = { 7, 1, 1, 3, 1, 1, 1, 2, 1 };
	/** Compact symbols end each row with a single module bar instead of the stop pattern. */
	static final byte[] COMPACT_STOP_BAR = { 1 };
	
	private static final int MODULUS = 929;
	
	/**
	 * Widths of every codeword in each of the three clusters, indexed [row % 3][codeword], taken
	 * from the standard's symbol table.
	 */
	private static final byte[][][] BARS = new byte[3][MODULUS][];
	
	static {
		for (final int symbol : PDF417Common.SYMBOL_TABLE) {
			final byte[] widths = new byte[8];
			int element = 0;
			// 17 modules, the first one a bar: each change of colour starts the next element.
			for (int bit = 16; bit >= 0; --bit) {
				// Even elements are bars and odd ones are spaces, so the index moves on whenever
				// the bit's colour differs from the current element's colour.
				if ((((symbol >> bit) & 1) == 1) != (element % 2 == 0)) {
					++element;
				}
				++widths[element];
			}
			// The cluster number is 0, 3 or 6, computed from the bar widths.
			final int cluster = (widths[0] - widths[2] + widths[4] - widths[6] + 9) % 9;
			BARS[cluster / 3][PDF417Common.getCodeword(symbol)] = widths;
		}
	}
	
	private Pdf417Codec() {}
	
	/**
	 * Byte compaction: a latch (924 when the length is a multiple of 6, else 901), five codewords for
	 * each full group of six bytes, then one codeword for each byte left.
	 */
	static int[] encodeData(final byte[] data) {
		// For 13 bytes, grouped is 12, giving one latch, ten codewords for the two groups and one
		// for the last byte, twelve in all, with latch 901. An empty array gives only the 924
		// latch.
		final int grouped = data.length / 6 * 6;
		final int[] codewords = new int[1 + grouped / 6 * 5 + data.length - grouped];
		codewords[0] = (data.length % 6 == 0) ? 924 : 901;
		int n = 1;
		for (int i = 0; i < grouped; i += 6, n += 5) {
			long value = 0;
			for (int j = 0; j < 6; ++j) {
				value = (value << 8) | (data[i + j] & 0xff);
			}
			// Six bytes make a 48-bit value below 900^5, so five base-900 digits hold it, stored
			// most significant first.
			for (int j = 4; j >= 0; --j, value /= 900) {
				codewords[n + j] = (int) (value % 900);
			}
		}
		for (int i = grouped; i < data.length; ++i) {
			codewords[n++] = data[i] & 0xff;
		}
		return codewords;
	}
	
	/** Bar and space widths of the codeword in the cluster of the given row. */
	static byte[] codewordBars(final int row, final int codeword) {
		return BARS[row % 3][codeword];
	}
	
	/** Error correction codewords for the data, as many as the security level asks for. */
	static int[] computeErrorCorrection(final int[] data, final SecurityLevel securityLevel) {
		final int count = securityLevel.getErrorCodewordCount();
		// Generator polynomial: the product of (x - 3^i) for i = 1..count, lowest power first.
		final int[] generator = new int[count + 1];
		generator[0] = 1;
		// With two check codewords, the array is [926, 1] after i = 1, that is x - 3. After i = 2
		// it is [27, 917, 1], that is x^2 - 12x + 27 = (x - 3)(x - 9).
		for (int i = 1, power = 1; i <= count; ++i) {
			power = power * 3 % MODULUS;
			for (int j = i; j > 0; --j) {
				generator[j] = (generator[j - 1] + (MODULUS - power) * generator[j]) % MODULUS;
			}
			generator[0] = (MODULUS - power) * generator[0] % MODULUS;
		}
		// Remainder of the data polynomial divided by the generator.
		final int[] remainder = new int[count];
		// Each data codeword is shifted through the remainder register. generator[count] is always
		// 1 and is never read, and every product stays below 929 * 929, well inside int.
		for (final int value : data) {
			final int factor = (value + remainder[count - 1]) % MODULUS;
			for (int j = count - 1; j > 0; --j) {
				remainder[j] = (remainder[j - 1] + MODULUS - factor * generator[j] % MODULUS) % MODULUS;
			}
			remainder[0] = (MODULUS - factor * generator[0] % MODULUS) % MODULUS;
		}
		final int[] codewords = new int[count];
		for (int j = 0; j < count; ++j) {
			// The remainder is negated and reversed so the highest-order term comes first. Empty
			// data gives all zeros.
			codewords[j] = (MODULUS - remainder[count - 1 - j]) % MODULUS;
		}
		return codewords;
	}
}
