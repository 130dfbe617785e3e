// Stand-in for the crash-reporting library's kit.
package com.a.a;

public class a_2 {
}
