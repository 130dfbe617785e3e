// Stand-in for the task library's success listener.
package com.google.android.gms.b;

public interface a_2<T> {
    void a(T result);
}
