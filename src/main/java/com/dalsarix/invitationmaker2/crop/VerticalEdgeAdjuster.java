package com.dalsarix.invitationmaker2.crop;

import android.graphics.Rect;

import com.edmodo.cropper.util.AspectRatioUtil;

/**
 * Drags a left or right edge while a fixed aspect ratio is kept, by moving the top and bottom
 * edges to match the new width.
 */
class VerticalEdgeAdjuster extends CropHandler { 
  private CropEdge owner;
  
  VerticalEdgeAdjuster(CropEdge owner) {
    super(null, owner);
    this.owner = owner;    
  }
 
  @Override
  void adjust(float x, float y, float aspectRatio, Rect imageBounds, float snapRadius) {
    owner.adjustCoordinate(x, y, imageBounds, snapRadius, aspectRatio);
    float left = CropEdge.LEFT.getCoordinate();
    float top = CropEdge.TOP.getCoordinate();
    float right = CropEdge.RIGHT.getCoordinate();
    float bottom = CropEdge.BOTTOM.getCoordinate();
    // Example: if the target height is 200 and the current height is 160, dH is 20, so top moves
    // up 20 and bottom down 20.
    float targetHeight = AspectRatioUtil.calculateHeight(left, right, aspectRatio);
    // move top and bottom by the same amount so the height matches the aspect ratio
    float dH = ((targetHeight) - (bottom - top)) / 2;
    CropEdge.TOP.setCoordinate(top - dH);
    CropEdge.BOTTOM.setCoordinate(bottom + dH);
    if (CropEdge.TOP.isOutsideMargin(imageBounds, snapRadius) && !owner.isNewRectangleOutOfBounds(CropEdge.TOP, imageBounds, aspectRatio)) {
      // The edge is pulled back onto the image, the opposite edge is shifted by the negated
      // result, and the owner edge then refits the ratio.
      CropEdge.BOTTOM.offset(-CropEdge.TOP.snapToRect(imageBounds));
      owner.fitToAspectRatio(aspectRatio);
    }
    if (CropEdge.BOTTOM.isOutsideMargin(imageBounds, snapRadius) && !owner.isNewRectangleOutOfBounds(CropEdge.BOTTOM, imageBounds, aspectRatio)) {
      CropEdge.TOP.offset(-CropEdge.BOTTOM.snapToRect(imageBounds));
      owner.fitToAspectRatio(aspectRatio);
    }
  }
}
