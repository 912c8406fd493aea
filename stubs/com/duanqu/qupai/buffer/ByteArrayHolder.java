// Stand-in for the Qupai SDK's byte buffer holder (com.duanqu.qupai.buffer.ByteArrayHolder).
package com.duanqu.qupai.buffer;

public interface ByteArrayHolder {
	byte[] getByteArray();
}
