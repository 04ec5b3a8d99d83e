package src;

import javax.microedition.lcdui.Image;

/**
 * A rectangular frame cut from an image. Drawing does nothing when image is null.
 */
final class Command2 {
   private Image image;
   int frameX;
   int frameY;
   int frameW;
   int frameH;
   private final MailScreen canvas;

   Command2(MailScreen canvas, Image image, int frameX, int frameY, int frameW, int frameH) {
      this.canvas = canvas;
      this.image = image;
      this.frameX = frameX;
      this.frameY = frameY;
      this.frameW = frameW;
      this.frameH = frameH;
   }

   /**
    * The anchor and flag arguments are ignored. It always draws top-left without setting a clip,
    * so the caller's clip decides which part of the image shows.
    */
   public final void drawUnclipped(int x, int y, int anchor, boolean flag) {
      if (this.image != null) {
         AppCanvas.drawImageAligned(this.canvas.graphics, this.image, this.frameX, this.frameY, this.frameW, this.frameH, x, y, 0, true);
      }

   }

   public final void draw(int x, int y, int anchor) {
      if (this.image != null) {
         AppCanvas.drawImageAligned(this.canvas.graphics, this.image, this.frameX, this.frameY, this.frameW, this.frameH, x, y, anchor, false);
      }

   }
}
