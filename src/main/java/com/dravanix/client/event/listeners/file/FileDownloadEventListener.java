package com.dravanix.client.event.listeners.file;

import com.dravanix.client.event.ClientEventScope;
import com.dravanix.client.event.IClientEvent;
import com.dravanix.client.event.events.impl.file.ClientEventDonloadedSegmentAssembled;
import com.dravanix.client.event.events.impl.file.ClientEventFileDownloadStarted;
import com.dravanix.client.event.events.impl.file.ClientEventFileSegmentBytesDownloadedSinceLastPublish;
import com.dravanix.client.event.listeners.ScopedClientEventListener;

/**
 * An event listener facility that is listening to file download events like
 * {@link ClientEventDonloadedSegmentAssembled}, {@link ClientEventFileDownloadStarted}
 * and {@link ClientEventFileSegmentBytesDownloadedSinceLastPublish}.
 */
public abstract class FileDownloadEventListener extends ScopedClientEventListener {

	/**
	 * Downloaded bytes cover 0 to 90 percent and segment assembly the last 10, adding up to 100.
	 */
	protected final static int PROGRESS_ASSEMBLY = 10;
	protected final static int PROGRESS_DOWNLOD = 90;
	
	private final static Class<IClientEvent>[] EVENT_TYPES = new Class[] {
		ClientEventFileSegmentBytesDownloadedSinceLastPublish.class,
		ClientEventFileDownloadStarted.class,
		ClientEventDonloadedSegmentAssembled.class
	};
	
	private final long totalByteCount;
	private final int totalSegmentCount;
	private int progress = 0;
	private long actualByteCount = 0;
	
	/**
	 * Creates a new instance with the specified byte and segment count. All events will be handled.
	 */
	public FileDownloadEventListener(long totalByteCount, int totalSegmentCount) {
		this.totalByteCount = totalByteCount;
		this.totalSegmentCount = totalSegmentCount;
	}

	/**
	 * Creates a new instance with the specified byte and segment count. Only events in the specified 
	 * scope will be handled, all others will be ignored.
	 */
	public FileDownloadEventListener(long totalByteCount, int totalSegmentCount, ClientEventScope scope) {
		super(scope);
		this.totalByteCount = totalByteCount;
		this.totalSegmentCount = totalSegmentCount;
	}

	@Override
	public Class<IClientEvent>[] getEventTypes() {
		return EVENT_TYPES;
	}

	@Override
	public void onEventFired(IClientEvent event) {
		if (super.ignoreEvent(event))
			return;
		
		if (ClientEventFileDownloadStarted.class.isAssignableFrom(event.getClass())) {
			// A start event always reports 0, even if progress was higher before.
			progress = 0;
			onProgressCompleted(progress);
		} else if (ClientEventFileSegmentBytesDownloadedSinceLastPublish.class.isAssignableFrom(event.getClass())) {
			actualByteCount += ((ClientEventFileSegmentBytesDownloadedSinceLastPublish) event).getBytesDownloadedSinceLastPublish();
			// With a total of zero or less, bytes are still counted but no progress is reported
			// for them.
			if (totalByteCount > 0) {
				// Truncates toward zero: 45 of 100 bytes gives 0.45 * 90 = 40.5, reported as 40.
				int byteProgress = (int) ((((double) actualByteCount) / ((double) totalByteCount)) * PROGRESS_DOWNLOD);
				
				// Only increases are reported, so repeated or smaller byte events stay silent.
				if (byteProgress > progress) {
					progress = byteProgress;
					onProgressCompleted(progress);
				}
			}
		} else if (ClientEventDonloadedSegmentAssembled.class.isAssignableFrom(event.getClass())) {
			// Segment indices are zero-based: index 1 of 4 segments gives (1 + 1) / 4 * 10 + 90 =
			// 95, the last index gives 100.
			double assembledProgress = ((double) ((ClientEventDonloadedSegmentAssembled) event).getSegmentIndex() + 1) / (double) totalSegmentCount * (double) PROGRESS_ASSEMBLY + (double) PROGRESS_DOWNLOD;
			if (assembledProgress > progress) {
				progress = (int) assembledProgress;
				onProgressCompleted(progress);
			}
		}
		
		
	}
	
	
	
 	/**
	 * @return the last progress value in percent
	 */
	protected int getProgress() {
		return progress;
	}

	public abstract void onProgressCompleted(int progress);
}
