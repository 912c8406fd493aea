// Stand-in for the China Mobile music SDK (com.cmsc.cmmusic): billing answers unpaid, queries find nothing.
package com.cmsc.cmmusic.common;

public interface CMMusicCallback<T> {
	void operationResult(T result);
}
