/*
 * Draws a vertical menu of string-table labels, each with an optional icon, and places a cursor
 * from the skin image behind the selected row. The host's up and down keys move the selection.
 * Each key move redraws through clearBackground, and paintContent draws through the same routine
 * with background false. drawItems has two layouts. With scrolling set, each row keeps the cursor
 * frame's height, only rows that fit are drawn, and a scrollbar is painted; otherwise the widget
 * height is split evenly among all items. itemIds, itemIcons and the host's folderCounts must be
 * set before the first draw.
 */
package src;

class FormItem extends Widget
{
  boolean scrolling = false;
  /**
   * itemIds index MailScreen.getStrings(); itemIcons must have at least as many entries as itemIds
   * when showIcons is set.
   */
  int[] itemIds;
  Command2[] itemIcons;
  /**
   * leftMargin offsets icons from the widget's left edge. textX is the label's x position: it is
   * fixed in scrolling mode but recomputed on every non-scrolling draw.
   */
  int leftMargin = 4; int textX = 40;
  /**
   * Index into itemIds of the highlighted row; only onKey changes it here.
   */
  int selected = 0;
  int scrollOffset = 0;
  boolean highlighted = false;

  private Command2 cursor;

  boolean showIcons = true;
  /**
   * 0 lets the selection reach the last item; a positive value caps it at index selectionLimit - 1.
   */
  int selectionLimit = 0;

  private final MailScreen hostScreen;

  FormItem(MailScreen hostScreen, int x, int y, int w, int h)
  {
    super(hostScreen, x, y, w, h);
    this.hostScreen = hostScreen;
    // The cursor is a 176-by-30 frame cut from the skin image at (0, 44). Its width is clamped to
    // a narrower widget, and on wider widgets it is drawn a second time at x + 176.
    this.cursor = new Command2(hostScreen, MailScreen.getSkinImage(), 0, 44, 176, 30);

    if (this.cursor.frameW > w)
      this.cursor.frameW = w;
    if (AppCanvas.screenSize < AppCanvas.sizeLarge) {
      this.leftMargin = 0;this.textX = 23;
    }

    this.selectionLimit = 0;
  }

  public void onKey(int keyCode)
  {
    // Up stops at index 0. Each move redraws the rows with background true and then asks the host
    // to refresh.
    if ((keyCode == MailScreen.upKey()) && 
      (this.selected > 0)) {
      this.selected -= 1;
      clearBackground();
      this.hostScreen.refresh();
    }

    // The upper bound is the last item, or selectionLimit - 1 when that is set; with
    // selectionLimit 3 the selection stops at index 2 even if ten items exist.
    if ((keyCode == MailScreen.downKey()) && 
      (this.selected < (this.selectionLimit == 0 ? this.itemIds.length - 1 : this.selectionLimit - 1))) {
      this.selected += 1;
      clearBackground();
      this.hostScreen.refresh();
    }
  }

  void clearBackground() {
    drawItems(true);
  }

  /**
   * Renders every row after the widget's own background clear. background is true for key-driven
   * redraws and false for paintContent, and only the false case fills the selected cursor
   * rectangle with fillBlackRect. Any exception, such as one from a short icon or count array,
   * ends drawing silently at that point.
   */
  private void drawItems(boolean background)
  {
    try {
      super.clearBackground();

      this.hostScreen.textRenderer.setColor(0);

      this.hostScreen.textRenderer.setShadow(false);

      // Small screens use font type 0 with shadow; larger ones use font type 1.
      if (AppCanvas.screenSize < AppCanvas.sizeLarge) {
        this.hostScreen.textRenderer.setShadow(true);
        this.hostScreen.textRenderer.setFontType(0);
      } else {
        this.hostScreen.textRenderer.setFontType(1);
      }

      if (this.scrolling) {
        this.hostScreen.textRenderer.setShadow(true);
        int len = this.itemIds.length;
        int y = this.y;
        int itemH = this.cursor.frameH;
        // Rows that fit below one cursor height, minus one; a 200-pixel widget with 30-pixel rows
        // gives (200 - 30) / 30 - 1 = 4.
        int visibleItems = (this.height - itemH) / itemH - 1;

        // shift the list up so the selected row stays visible
        if (visibleItems < len - 1) {
          // With 10 items and 4 visible, selection 8 or 9 shifts the list by 30 * (10 - 2 - 4) =
          // 120 pixels, and selection 6 shifts it by 30 * (6 - 4) = 60.
          if (this.selected > len - 3) {
            y -= itemH * (len - 2 - visibleItems);
          } else if (this.selected > visibleItems) {
            y -= itemH * (this.selected - visibleItems);
          }
        }
        int textOffset = (this.cursor.frameH - this.hostScreen.textRenderer.glyphHeight()) / 2;

        for (int i = 0; i < len; i++) {
          // Only rows lying wholly inside the widget are drawn, but y still advances for every row
          // so later rows keep their positions.
          if ((y >= this.y) && (y + itemH < this.y + this.height)) {
            String label = MailScreen.getStrings()[this.itemIds[i]];
            // Item 28 shows newMailCount and folderCounts[0] in parentheses; folderCounts must hold at
            // least one entry.
            if (this.itemIds[i] == 28)
            {
              label = label + "(" + this.hostScreen.newMailCount + "/" + this.hostScreen.folderCounts[0] + ")"; }

            if (this.selected == i) {
              this.cursor.draw(this.x, y, 0);
              if (this.width > 176) {
                this.cursor.draw(this.x + 176, y, 0);
              }
              // The selected label uses a different colour, which is reset to 0 right after so the
              // remaining rows draw in the default colour.
              this.hostScreen.textRenderer.setColor(16777215);
              this.hostScreen.textRenderer.drawText(this.hostScreen.graphics, label, this.textX, y + textOffset, FontStyle.ALIGN_LEFT);

              this.hostScreen.textRenderer.setColor(0);
            }
            else {
              this.hostScreen.textRenderer.drawText(this.hostScreen.graphics, label, this.textX, y + textOffset, FontStyle.ALIGN_LEFT);
            }

            int hPadding = 0;
            // Below sizeWide, icons are pulled 3 pixels to the left.
            if (AppCanvas.screenSize < AppCanvas.sizeWide) {
              hPadding = 3;
            }

            if (this.showIcons) {
              this.itemIcons[i].draw(this.x + this.leftMargin - hPadding, y, 0);
            }
          }

          y += itemH;
        }

        // scrollbar along the right edge
        int barWidth = MailScreen.getScrollThumb().frameW;
        int x = this.x + this.width - barWidth;
        int trackH = this.height - (MailScreen.getUpArrow().frameH + MailScreen.getDownArrow().frameH + MailScreen.getScrollThumb().frameH);

        // The thumb moves through the track in proportion to selected / (len - 1); with a
        // 100-pixel track and 11 items, selection 5 places it 50 pixels below the up arrow.
        int thumbY = this.y + MailScreen.getUpArrow().frameH + trackH * this.selected / (len - 1);

        this.hostScreen.fillRectColor(x, this.y, barWidth, this.height, 14737632);

        MailScreen.getUpArrow().draw(x, this.y, 0);
        MailScreen.getDownArrow().draw(x, this.y + this.height - MailScreen.getDownArrow().frameH, 0);
        MailScreen.getScrollThumb().draw(x, thumbY, 0);
      }

      if (!this.scrolling) {
        int len = this.itemIds.length;
        // Rows share the height equally, so 120 pixels over 4 items gives 30-pixel rows; icon,
        // text and cursor are each centred within the row.
        int rowH = this.height / len;
        int iconOffset = (rowH - this.itemIcons[0].frameH) / 2;
        int textOffset = (rowH - this.hostScreen.textRenderer.glyphHeight()) / 2;

        int x = this.x + (this.width - this.cursor.frameW) / 2 - this.scrollOffset;
        int vCenterOffset = (rowH - this.cursor.frameH) / 2;

        // This clamp writes into the shared cursor, so the shorter frame height persists for later
        // draws in either mode.
        if (this.cursor.frameH > rowH) this.cursor.frameH = rowH;
        if (vCenterOffset < 0) vCenterOffset = 0;

        int hPadding = 0;
        if (AppCanvas.screenSize < AppCanvas.sizeWide) {
          hPadding = 3;
        }

        // Labels sit 23 pixels right of the icon column when icons show, or 3 pixels when they do
        // not.
        if (this.showIcons)
          this.textX = (this.x + this.leftMargin + 23 - hPadding);
        else {
          this.textX = (this.x + this.leftMargin + 3 - hPadding);
        }

        // When highlighted, icons shift 3 pixels right, and the selected row's icon is replaced by
        // MailScreen.getStatusIcon6().
        int iconOffsetH = this.highlighted ? 3 : 0;

        for (int i = 0; i < len; i++) {
          int y = this.y + rowH * i;
          String label = MailScreen.getStrings()[this.itemIds[i]];
          if (this.itemIds[i] == 28)
          {
            label = label + "(" + this.hostScreen.newMailCount + "/" + this.hostScreen.folderCounts[0] + ")";
          }if (this.itemIds[i] == 11)
          {
            label = label + "(" + this.hostScreen.folderCounts[1] + ")";
          }if (this.itemIds[i] == 12)
          {
            label = label + "(" + this.hostScreen.folderCounts[2] + ")";
          }
          if (i == this.selected) {
            this.cursor.draw(x, y + vCenterOffset, 0);
            if (this.width > 176) {
              this.cursor.draw(x + 176, y + vCenterOffset, 0);
            }
            if (!background) {
              MailScreen.fillBlackRect(this.hostScreen, x, y + vCenterOffset, this.cursor.frameW, this.cursor.frameH);
            }
            this.hostScreen.textRenderer.setColor(16777215);
            this.hostScreen.textRenderer.drawText(this.hostScreen.graphics, label, this.textX, y + textOffset, FontStyle.ALIGN_LEFT);

            this.hostScreen.textRenderer.setColor(0);
          }
          else {
            this.hostScreen.textRenderer.drawText(this.hostScreen.graphics, label, this.textX, y + textOffset, FontStyle.ALIGN_LEFT);
          }

          if (this.showIcons) {
            if ((this.highlighted) && (i == this.selected))
              MailScreen.getStatusIcon6().draw(this.x + this.leftMargin - hPadding + iconOffsetH, y + iconOffset, 0);
            else {
              this.itemIcons[i].draw(this.x + this.leftMargin - hPadding + iconOffsetH, y + iconOffset, 0);
            }
          }
        }
      }
    }
    catch (Exception e)
    {
    }
  }

  void paintContent()
  {
    // Normal paint path; passing false lets the selected row also get the fillBlackRect pass.
    drawItems(false);
  }
}
