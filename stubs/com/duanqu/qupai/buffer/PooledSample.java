// Stand-in for the Qupai SDK's pooled frame buffer (com.duanqu.qupai.buffer.PooledSample): a
// buffer that goes back to its pool when released.
package com.duanqu.qupai.buffer;

public class PooledSample implements ByteArrayHolder {
	private final byte[] data;
	private final SynchronizedPool<?> pool;

	PooledSample(byte[] data, SynchronizedPool<?> pool) {
		this.data = data;
		this.pool = pool;
	}

	@Override
	public byte[] getByteArray() {
		return data;
	}

	public void release() {
		pool.recycle(this);
	}
}
