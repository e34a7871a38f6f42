/*
 * Reports transfer progress as the current amount against a total.
 */
package com.bokecc.common.http.callback;

public interface ProgressCallback {

	public void onProgress(long current, long total);
	
}
