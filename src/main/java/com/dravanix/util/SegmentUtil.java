package com.dravanix.util;

import java.io.File;

public class SegmentUtil {

	private static final int THOUSAND_TWENTY_FOUR = 1024;

	private SegmentUtil() {
		// utility class
	}

	/**
	 * Segment size is blocksPerSegment KiB, and the result rounds up. For example, 8 blocks gives
	 * 8192 bytes, and 20000 bytes gives 3 segments. An empty file gives 0.
	 */
	public static int calculateNumberOfSegments(long fileSize, int blocksPerSegment) {
		Assert.notZeroOrNegative(blocksPerSegment, "Blocks per segment may not be 0 or negative, but is [" + blocksPerSegment + "]");
		if (fileSize == 0) {
			return 0;
		}
		int segmentSizeInBytes = blocksPerSegment * THOUSAND_TWENTY_FOUR;
		if (fileSize < segmentSizeInBytes) {
			return 1;	// a segment should at least contain one byte
		}
		int numberOfSegments = (int) (fileSize / segmentSizeInBytes);
		if (fileSize % segmentSizeInBytes != 0) {
			numberOfSegments += 1;
		}
		return numberOfSegments;
	}

	/**
	 * index is zero-based. The last segment gets the remainder, or a full segment when the size
	 * divides evenly. For 20000 bytes at 8192, index 2 has length 3616.
	 */
	public static long calculateLengthOfSegment(int index, int numberOfSegments, int blocksPerSegment, long fileSize) {
		int segmentSizeInBytes = blocksPerSegment * THOUSAND_TWENTY_FOUR;
		if (index + 1 == numberOfSegments) {
			// last segment has in most cases a smaller length than a complete segment
			long lastSegmentLength = fileSize % segmentSizeInBytes;
			return lastSegmentLength == 0 ? segmentSizeInBytes : lastSegmentLength;
		} else {
			return segmentSizeInBytes;
		}
	}

	/**
	 * Calculates the segment count based on the file length and a fixed segment size of 5 MiB. If the value between counts
	 * is a decimal place, the number will always round up value.
	 *
	 * @param file The file
	 * @return the segment count
	 */
	public static long calculateSegmentCount(File file) {
		return calculateSegmentCount(file.length());
	}

	/**
	 * Calculates the segment count based on the file length and a fixed segment size of 5 MiB. If the value between counts
	 * is a decimal place, the number will always round up value.
	 *
	 * @param fileLength the file length in bytes
	 * @return the segment count
	 */
	public static long calculateSegmentCount(long fileLength) {
		long segmentCount;

		// 5242880 is 5 * 1024 * 1024 bytes, which is 5 MiB. For example, 10485761 bytes gives 3.
		segmentCount = fileLength / 5242880L;

		if ((fileLength % 5242880L) > 0) {
			segmentCount += 1;
		}

		return segmentCount;
	}
}
