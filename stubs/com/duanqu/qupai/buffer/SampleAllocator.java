// Stand-in for the Qupai SDK's frame buffer allocator (com.duanqu.qupai.buffer.SampleAllocator).
package com.duanqu.qupai.buffer;

public class SampleAllocator {
	private final int byteCount;

	public SampleAllocator(int byteCount, boolean direct) {
		this.byteCount = byteCount;
	}

	PooledSample allocate(SynchronizedPool<?> pool) {
		return new PooledSample(new byte[byteCount], pool);
	}
}
