// Stand-in for Google Play services' Task listeners (an Android library, not on this JVM).
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
	void onSuccess(T result);
}
