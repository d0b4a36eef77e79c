/*
 * Callback that receives an int position to apply a transformation for.
 */
package com.melderio.melderio.navigationmenu;

public interface ApplyTransformationListener {
    void applyTransformation(int pos);
}
