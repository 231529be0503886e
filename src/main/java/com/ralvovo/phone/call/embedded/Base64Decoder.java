/*
 * Decodes a Base64 string into bytes. It first drops every character that is neither in the decode
 * table nor padding, then sizes the output from the trailing padding. It unpacks full quartets
 * three bytes at a time and decodes the final quartet separately according to its padding.
 */
package com.ralvovo.phone.call.embedded;

public final class Base64Decoder
{
	private static final byte ALPHABET[] = {65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84,
		85, 86, 87, 88, 89, 90, 97, 98, 99, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114,
		115, 116, 117, 118, 119, 120, 121, 122, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 43, 47};

	/**
	 * Maps a 7-bit character code to its 6-bit value from 0 to 63, or -1 for characters outside
	 * the alphabet; it is filled once in the static block.
	 */
	private static final byte DECODE_TABLE[] = new byte[128];

	static
	{
		for (int i = 0; i < 128; i++)
			DECODE_TABLE[i] = -1;
		for (int i = 65; i <= 90; i++)
			DECODE_TABLE[i] = (byte)(i - 65);
		for (int i = 97; i <= 122; i++)
			DECODE_TABLE[i] = (byte)((i - 97) + 26);
		for (int i = 48; i <= 57; i++)
			DECODE_TABLE[i] = (byte)((i - 48) + 52);
		DECODE_TABLE[43] = 62;
		DECODE_TABLE[47] = 63;
	}

	public static byte[] decode(String s)
	{
		StringBuffer filtered = new StringBuffer();
		for (int i = 0; i < s.length(); i++)
		{
			byte value = (byte)s.charAt(i);
			// 61 is the padding sign, which has no table value but must survive filtering for the
			// length checks below.
			boolean isValid = value == 61;
			if (value >= 0 && value < 128 && DECODE_TABLE[value] != -1)
				isValid = true;
			if (isValid)
				filtered.append(s.charAt(i));
		}

		String filteredStr = filtered.toString();
		byte result[];
		// The filtered text must hold at least one full quartet. For eight characters ending in
		// two padding signs the size is (8/4 - 1)*3 + 1 = 4 bytes; with one padding sign it is 5,
		// and with none it is 6.
		if (filteredStr.charAt(filteredStr.length() - 2) == '=')
			result = new byte[((filteredStr.length() / 4) - 1) * 3 + 1];
		else if (filteredStr.charAt(filteredStr.length() - 1) == '=')
			result = new byte[((filteredStr.length() / 4) - 1) * 3 + 2];
		else
			result = new byte[(filteredStr.length() / 4) * 3];

		int resultIndex = 0;
		int cursor = 0;
		// Stops before the last quartet, which the branches below decode because it may carry
		// padding; with eight characters only cursor 0 runs here.
		while (cursor < filteredStr.length() - 4)
		{
			byte chunk1 = DECODE_TABLE[filteredStr.charAt(cursor)];
			byte chunk2 = DECODE_TABLE[filteredStr.charAt(cursor + 1)];
			byte chunk3 = DECODE_TABLE[filteredStr.charAt(cursor + 2)];
			byte chunk4 = DECODE_TABLE[filteredStr.charAt(cursor + 3)];

			// Each quartet packs 24 bits. The first byte takes six bits of chunk1 and the top two
			// of chunk2, the second takes the low four of chunk2 and the top four of chunk3, and
			// the third takes the low two of chunk3 and all of chunk4; the byte cast drops the
			// shifted-out high bits.
			result[resultIndex] = (byte)(chunk1 << 2 | chunk2 >> 4);
			result[resultIndex + 1] = (byte)(chunk2 << 4 | chunk3 >> 2);
			result[resultIndex + 2] = (byte)(chunk3 << 6 | chunk4);

			cursor += 4;
			resultIndex += 3;
		}

		if (filteredStr.charAt(filteredStr.length() - 2) == '=')
		{
			byte chunk1 = DECODE_TABLE[filteredStr.charAt(filteredStr.length() - 4)];
			byte chunk2 = DECODE_TABLE[filteredStr.charAt(filteredStr.length() - 3)];
			result[result.length - 1] = (byte)(chunk1 << 2 | chunk2 >> 4);
		}
		else if (filteredStr.charAt(filteredStr.length() - 1) == '=')
		{
			byte chunk1 = DECODE_TABLE[filteredStr.charAt(filteredStr.length() - 4)];
			byte chunk2 = DECODE_TABLE[filteredStr.charAt(filteredStr.length() - 3)];
			byte chunk3 = DECODE_TABLE[filteredStr.charAt(filteredStr.length() - 2)];
			result[result.length - 2] = (byte)(chunk1 << 2 | chunk2 >> 4);
			result[result.length - 1] = (byte)(chunk2 << 4 | chunk3 >> 2);
		}
		else
		{
			byte chunk1 = DECODE_TABLE[filteredStr.charAt(filteredStr.length() - 4)];
			byte chunk2 = DECODE_TABLE[filteredStr.charAt(filteredStr.length() - 3)];
			byte chunk3 = DECODE_TABLE[filteredStr.charAt(filteredStr.length() - 2)];
			byte chunk4 = DECODE_TABLE[filteredStr.charAt(filteredStr.length() - 1)];
			result[result.length - 3] = (byte)(chunk1 << 2 | chunk2 >> 4);
			result[result.length - 2] = (byte)(chunk2 << 4 | chunk3 >> 2);
			result[result.length - 1] = (byte)(chunk3 << 6 | chunk4);
		}

		return result;
	}
}
