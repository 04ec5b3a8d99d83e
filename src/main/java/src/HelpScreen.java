package src;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;

final class HelpScreen extends ItemRow {
    private byte[] textData;
    private MailRenderer textViewer;
    private int topPadding;
    private int bottomPadding;
    private final MailScreen game;

    HelpScreen(MailScreen midlet) {

        super(midlet, -1, 0, 2);
        this.game = midlet;
        this.topPadding = 1;
        this.bottomPadding = 1;
        // Small screens drop the 1 px padding above and below the text.
        if (AppCanvas.screenSize < AppCanvas.sizeWide) {
            this.topPadding = 0;
            this.bottomPadding = 0;
        }
    }

    final int getTextY() {
        return this.y + this.topPadding;
    }

    final int getAvailableHeight() {
        // Medium screens get 10 px more than the box height, instead of losing the padding.
        if (AppCanvas.screenSize == AppCanvas.sizeMedium) {
            return this.height + 10;
        }
        return this.height - this.topPadding - this.bottomPadding;
    }

    final boolean isReady() {
        if (this.textData != null) {
            return true;
        }
        return false;
    }

    final boolean isLocked() {
        try {
            MailScreen.getProgress(this.game).start(9);
            int linesPerPage = this.game.itemsPerPage;
            int lineSpacing = this.game.lineHeight;
            // Large screens in modeA use a fixed 8 lines per page with 10 px spacing.
            if (AppCanvas.screenSize == AppCanvas.sizeLarge && AppCanvas.deviceType == AppCanvas.modeA) {
                linesPerPage = 8;
                lineSpacing = 10;
            }
            HelpScreen self = this;
            // Widths over 176 px leave 20 px free at the right. In modeD, on screens taller than
            // 230 px, the height shrinks by the excess: a 260 px screen loses 30 px.
            self.textViewer = new MailRenderer(MailScreen.getMidlet(this.game), ((AppCanvas) this.game).graphics, this.x, this.getTextY(), this.width > 176 ? this.width - 20 : this.width, AppCanvas.screenHeight > 230 && AppCanvas.deviceType == AppCanvas.modeD ? (this.getAvailableHeight() - AppCanvas.screenHeight) + 230 : this.getAvailableHeight(), 9, linesPerPage, lineSpacing, null, false, this.game.queueFlag, this.game.notifyFlag, true);
            String helpText = "";
            // refreshFlag takes priority over loggedFlag; with neither set, the general help file
            // is used.
            String resourcePath = this.game.loggedFlag ? "/res/txt1.txt" : "/res/help.txt";
            if (this.game.refreshFlag) {
                resourcePath = "/res/txt2.txt";
            }
            InputStream inputStream = this.getClass().getResourceAsStream(resourcePath);
            this.textData = null;
            // The resource may hold at most 15000 non-NUL bytes. Beyond that the store throws, the
            // exception is swallowed and no content is loaded.
            byte[] fileBuffer = new byte[15000];
            int fileLength = 0;
            byte[] readBuffer = new byte[1];
            // read byte by byte, skipping NUL bytes
            while (inputStream.read(readBuffer) != -1) {
                if (readBuffer[0] == 0) continue;
                fileBuffer[fileLength] = readBuffer[0];
                ++fileLength;
            }
            inputStream.close();
            // textData was cleared just above, so this branch always runs.
            if (this.textData == null) {
                this.textData = new byte[fileLength];
                System.arraycopy(fileBuffer, 0, this.textData, 0, fileLength);
                helpText = StorageUtil.decodeBytesRange(this.textData, 0, fileLength);
            }
            // Contact links are appended only to the general help text.
            if (!this.game.loggedFlag && !this.game.refreshFlag) {
                helpText = helpText + "<a href='mail@mailapp.example'>mail@mailapp.example</a><br><a href='http://mailapp.example'>http://mailapp.example</a>";
            }
            this.textData = StorageUtil.encodeText(helpText);
            MailRenderer mailRenderer = this.textViewer;
            mailRenderer.loadContent(this.textData, 0);
        } catch (Exception e) {
            // Both paths return true, so callers cannot tell a failed load from a good one.
            return true;
        }
        return true;
    }

    final void clearBackground() {
        this.drawItem(true);
    }

    final void paintContent() {
        this.drawItem(false);
    }

    final void drawItem(boolean change) {
        try {
            ((AppCanvas) this.game).graphics.setClip(this.x, this.y, this.width, this.height);
            ((AppCanvas) this.game).fillWhite(this.x, this.y, this.width, this.height);
            this.textViewer.drawPage(0);
            this.updateScrollBar();
            MailScreen.setSoftKeys(this.game, 0, 2);
            ((AppCanvas) this.game).graphics.setClip(this.x, ((Canvas) this.game).getHeight() - 14, this.width, 14);
            ((AppCanvas) this.game).textRenderer.drawText(((AppCanvas) this.game).graphics, "v" + this.game.latestVersion, ((Canvas) this.game).getWidth() / 2, ((Canvas) this.game).getHeight() - 14, 0);
            ((AppCanvas) this.game).graphics.setClip(0, 0, ((Canvas) this.game).getWidth(), ((Canvas) this.game).getHeight());
        } catch (Exception exception) {
        }
    }

    /**
     * Paging keys first try to step between links. If the step succeeds, the key becomes a
     * one-line scroll handled below; otherwise the current page is redrawn.
     */
    public final void onKey(int ch) {
        if (ch == MailScreen.pageUpKey()) {
            if (this.textViewer.selectPreviousLink()) {
                ch = MailScreen.upKey();
            } else {
                this.textViewer.drawPage(this.textViewer.pageIndex);
                this.updateScrollBar();
                ((AppCanvas) this.game).refresh();
            }
        }
        if (ch == MailScreen.pageDownKey()) {
            if (this.textViewer.selectNextLink()) {
                ch = MailScreen.downKey();
            } else {
                this.textViewer.drawPage(this.textViewer.pageIndex);
                this.updateScrollBar();
                ((AppCanvas) this.game).refresh();
            }
        }
        // With link index 0, fire opens a blank compose instead of following a link.
        if (ch == MailScreen.fireKey()) {
            if (this.textViewer.linkIndex == 0) {
                this.game.pageLoading = true;
                this.game.listPosition = 0;
                this.game.composeMenu.handleKey(0);
            } else {
                this.textViewer.openSelectedLink();
            }
        }
        if (ch == MailScreen.upKey()) {
            this.textViewer.scrollUp();
            this.updateScrollBar();
            ((AppCanvas) this.game).refresh();
        }
        if (ch == MailScreen.downKey()) {
            this.textViewer.scrollDown();
            this.updateScrollBar();
            ((AppCanvas) this.game).refresh();
        }
        // Text and viewer are dropped and System.gc is requested before the 200 ms pause and the
        // switch to the next screen.
        if (ch == MailScreen.backKey() || ch == MailScreen.rightSoftKey() || ch == MailScreen.leftSoftKey()) {
            this.textData = null;
            this.textViewer = null;
            System.gc();
            StorageUtil.sleep(200L);
            if (this.game.loggedFlag) {
                if (ch == MailScreen.leftSoftKey()) {
                    // In the logged view, the select key also sends an SMS before leaving.
                    StorageUtil.sendSms(this.game.versionCodeA, this.game.versionCodeB + " " + MailScreen.getCredentials()[1]);
                }
                this.game.helpView.activate();
            } else if (this.game.refreshFlag) {
                if (ch == MailScreen.leftSoftKey()) {
                    this.game.optionView.activate();
                } else {
                    this.game.helpView.activate();
                }
            } else {
                this.game.rootRow.activate();
            }
        }
        if (!this.game.loggedFlag && !this.game.refreshFlag) {
            return;
        }
    }

    /**
     * Thumb offset is track length times loaded pages over a width-dependent divisor. Height 200
     * with 10 px frames gives a 170 px track; 3 pages over 22 puts the thumb 23 px below the up
     * arrow. The thumb is pinned to the bottom once no more content remains.
     */
    private void updateScrollBar() {
        int scrollW = MailScreen.getScrollThumb().frameW;
        int scrollX = this.x + this.width - scrollW;
        int trackH = this.height - (MailScreen.getUpArrow().frameH + MailScreen.getDownArrow().frameH + MailScreen.getScrollThumb().frameH);
        int divisor = this.width < 200 ? 56 : 22;
        int thumbY = this.y + MailScreen.getUpArrow().frameH + trackH * this.textViewer.getLoadedPages() / divisor;
        if (!this.textViewer.hasMoreContent()) {
            thumbY = this.y + this.height - MailScreen.getDownArrow().frameH - MailScreen.getScrollThumb().frameH;
        }
        ((AppCanvas) this.game).fillRectColor(scrollX, this.y, scrollW, this.height, 14737632);
        MailScreen.getUpArrow().draw(scrollX, this.y, 0);
        MailScreen.getDownArrow().draw(scrollX, this.y + this.height - MailScreen.getDownArrow().frameH, 0);
        MailScreen.getScrollThumb().draw(scrollX, thumbY, 0);
    }
}
