package com.dalsarix.invitationmaker2.crop;

import android.graphics.Rect;

import com.edmodo.cropper.cropwindow.edge.Edge;
import com.edmodo.cropper.util.AspectRatioUtil;

/**
 * Drags a left or right edge while a fixed aspect ratio is kept, by moving the top and bottom
 * edges to match the new width.
 */
class VerticalEdgeAdjuster extends CropHandler { 
  private Edge owner;
  
  VerticalEdgeAdjuster(Edge owner) {
    super(null, owner);
    this.owner = owner;    
  }
 
  @Override
  void adjust(float x, float y, float aspectRatio, Rect imageBounds, float snapRadius) {
    owner.adjustCoordinate(x, y, imageBounds, snapRadius, aspectRatio);
    float left = Edge.LEFT.getCoordinate();
    float top = Edge.TOP.getCoordinate();
    float right = Edge.RIGHT.getCoordinate();
    float bottom = Edge.BOTTOM.getCoordinate();
    // Example: if the target height is 200 and the current height is 160, dH is 20, so top moves
    // up 20 and bottom down 20.
    float targetHeight = AspectRatioUtil.calculateHeight(left, right, aspectRatio);
    // move top and bottom by the same amount so the height matches the aspect ratio
    float dH = ((targetHeight) - (bottom - top)) / 2;
    Edge.TOP.setCoordinate(top - dH);
    Edge.BOTTOM.setCoordinate(bottom + dH);
    if (Edge.TOP.isOutsideMargin(imageBounds, snapRadius) && !owner.isNewRectangleOutOfBounds(Edge.TOP, imageBounds, aspectRatio)) {
      // The edge is pulled back onto the image, the opposite edge is shifted by the negated
      // result, and the owner edge then refits the ratio.
      Edge.BOTTOM.offset(-Edge.TOP.snapToRect(imageBounds));
      owner.adjustCoordinate(aspectRatio);
    }
    if (Edge.BOTTOM.isOutsideMargin(imageBounds, snapRadius) && !owner.isNewRectangleOutOfBounds(Edge.BOTTOM, imageBounds, aspectRatio)) {
      Edge.TOP.offset(-Edge.BOTTOM.snapToRect(imageBounds));
      owner.adjustCoordinate(aspectRatio);
    }
  }
}
