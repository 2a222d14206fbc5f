// Stand-in for AndroidAutoSize's CustomAdapt (me.jessyan:autosize, not served here). Nothing here
// rescales by it: the interface only lets a screen declare its design size.
package me.jessyan.autosize.internal;

public interface CustomAdapt {
    boolean isBaseOnWidth();

    float getSizeInDp();
}
