// Stand-in for the Qupai SDK's buffer pool (com.duanqu.qupai.buffer.SynchronizedPool): at most
// count buffers; the listener hears when one comes back.
package com.duanqu.qupai.buffer;

import java.util.ArrayDeque;

public class SynchronizedPool<T extends PooledSample> {
	private final SampleAllocator allocator;
	private final OnBufferAvailableListener listener;
	private final int count;
	private final ArrayDeque<T> free = new ArrayDeque<T>();
	private int created;

	public SynchronizedPool(SampleAllocator allocator, OnBufferAvailableListener listener, int count) {
		this.allocator = allocator;
		this.listener = listener;
		this.count = count;
	}

	/** A free buffer, or null when all are in use. */
	@SuppressWarnings("unchecked")
	public synchronized T allocate() {
		if (!free.isEmpty()) return free.pop();
		if (created == count) return null;
		created++;
		return (T) allocator.allocate(this);
	}

	@SuppressWarnings("unchecked")
	void recycle(PooledSample sample) {
		synchronized (this) {
			free.push((T) sample);
		}
		if (listener != null) listener.onBufferAvailable(this);
	}

	public interface OnBufferAvailableListener {
		void onBufferAvailable(SynchronizedPool<?> pool);
	}
}
