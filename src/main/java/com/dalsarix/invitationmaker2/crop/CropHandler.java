/*
 * Base for the crop handles: each subclass moves its own edges in adjust, given the touch point,
 * the aspect ratio, the image bounds and a snap radius.
 */
package com.dalsarix.invitationmaker2.crop;

import android.graphics.Rect;

import com.edmodo.cropper.cropwindow.edge.Edge;

/**
 * Moves the crop window's edges for a drag of one handle; a handle owns a horizontal edge, a
 * vertical edge, or both.
 */
abstract class CropHandler {
    final Edge horizontalEdge;
    final Edge verticalEdge;

    CropHandler(Edge horizontalEdge, Edge verticalEdge) {
        this.horizontalEdge = horizontalEdge;
        this.verticalEdge = verticalEdge;
    }

    abstract void adjust(float x, float y, float aspectRatio, Rect imageBounds, float snapRadius);
}
