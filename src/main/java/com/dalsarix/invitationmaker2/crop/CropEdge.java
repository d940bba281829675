package com.dalsarix.invitationmaker2.crop;

import android.graphics.Rect;

import com.edmodo.cropper.cropwindow.edge.Edge;

/**
 * An edge of the crop window of the cropper library's CropImageView; each member hands on to the
 * library's edge of the same name.
 */
enum CropEdge {
    LEFT(Edge.LEFT), TOP(Edge.TOP), RIGHT(Edge.RIGHT), BOTTOM(Edge.BOTTOM);

    private final Edge edge;

    CropEdge(Edge edge) {
        this.edge = edge;
    }

    float getCoordinate() {
        return edge.getCoordinate();
    }

    void setCoordinate(float coordinate) {
        edge.setCoordinate(coordinate);
    }

    void offset(float distance) {
        edge.offset(distance);
    }

    void adjustCoordinate(float x, float y, Rect imageBounds, float snapRadius, float aspectRatio) {
        edge.adjustCoordinate(x, y, imageBounds, snapRadius, aspectRatio);
    }

    /** Moves this edge so that the window takes the aspect ratio (width / height). */
    void fitToAspectRatio(float aspectRatio) {
        edge.adjustCoordinate(aspectRatio);
    }

    boolean isNewRectangleOutOfBounds(CropEdge other, Rect imageBounds, float aspectRatio) {
        return edge.isNewRectangleOutOfBounds(other.edge, imageBounds, aspectRatio);
    }

    float snapToRect(Rect imageBounds) {
        return edge.snapToRect(imageBounds);
    }

    boolean isOutsideMargin(Rect imageBounds, float margin) {
        return edge.isOutsideMargin(imageBounds, margin);
    }
}
