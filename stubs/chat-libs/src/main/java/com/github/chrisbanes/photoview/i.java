// Stand-in for com.github.chrisbanes.photoview.i (PhotoView fork, not served): told when a finger
// goes down on the image (a) and when the last one leaves it (b).
package com.github.chrisbanes.photoview;

public interface i {
    void a();

    void b();
}
