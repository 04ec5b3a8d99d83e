package src;

import java.io.InputStream;

final class HelpScreen extends ItemRow {
    private byte[] textData;
    private MailRenderer textViewer;
    private int topPadding;
    private int bottomPadding;
    private final MailScreen screen;

    HelpScreen(MailScreen screen) {

        super(screen, -1, 0, 2);
        this.screen = screen;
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

    final boolean loadItems() {
        try {
            MailScreen.getProgress(this.screen).start(9);
            int linesPerPage = this.screen.cellsPerRow;
            int lineSpacing = this.screen.rowsPerPage;
            // Large screens in deviceNokia use a fixed 8 lines per page with 10 px spacing.
            if (AppCanvas.screenSize == AppCanvas.sizeLarge && AppCanvas.deviceType == AppCanvas.deviceNokia) {
                linesPerPage = 8;
                lineSpacing = 10;
            }
            // Widths over 176 px leave 20 px free at the right. In deviceMotorola, on screens taller than
            // 230 px, the height shrinks by the excess: a 260 px screen loses 30 px.
            this.textViewer = new MailRenderer(MailScreen.getMidlet(this.screen), this.screen.graphics, this.x, this.getTextY(), this.width > 176 ? this.width - 20 : this.width, AppCanvas.screenHeight > 230 && AppCanvas.deviceType == AppCanvas.deviceMotorola ? (this.getAvailableHeight() - AppCanvas.screenHeight) + 230 : this.getAvailableHeight(), 9, linesPerPage, lineSpacing, null, false, this.screen.fontSize, this.screen.boldText, true);
            String helpText = "";
            // refreshFlag takes priority over loggedFlag; with neither set, the general help file
            // is used.
            String resourcePath = this.screen.loggedFlag ? "/res/txt1.txt" : "/res/help.txt";
            if (this.screen.refreshFlag) {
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
            if (!this.screen.loggedFlag && !this.screen.refreshFlag) {
                helpText = helpText + "<a href='mail@mailapp.example'>mail@mailapp.example</a><br><a href='http://mailapp.example'>http://mailapp.example</a>";
            }
            this.textData = StorageUtil.encodeText(helpText);
            this.textViewer.loadContent(this.textData, 0);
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

    final void drawItem(boolean selected) {
        try {
            this.screen.graphics.setClip(this.x, this.y, this.width, this.height);
            this.screen.fillWhite(this.x, this.y, this.width, this.height);
            this.textViewer.drawPage(0);
            this.updateScrollBar();
            MailScreen.setSoftKeys(this.screen, 0, 2);
            this.screen.graphics.setClip(this.x, this.screen.getHeight() - 14, this.width, 14);
            this.screen.textRenderer.drawText(this.screen.graphics, "v" + this.screen.latestVersion, this.screen.getWidth() / 2, this.screen.getHeight() - 14, FontStyle.ALIGN_CENTER);
            this.screen.graphics.setClip(0, 0, this.screen.getWidth(), this.screen.getHeight());
        } catch (Exception exception) {
        }
    }

    /**
     * Paging keys first try to step between links. If the step succeeds, the key becomes a
     * one-line scroll handled below; otherwise the current page is redrawn.
     */
    public final void onKey(int key) {
        if (key == MailScreen.pageUpKey()) {
            if (this.textViewer.selectPreviousLink()) {
                key = MailScreen.upKey();
            } else {
                this.textViewer.drawPage(this.textViewer.pageIndex);
                this.updateScrollBar();
                this.screen.refresh();
            }
        }
        if (key == MailScreen.pageDownKey()) {
            if (this.textViewer.selectNextLink()) {
                key = MailScreen.downKey();
            } else {
                this.textViewer.drawPage(this.textViewer.pageIndex);
                this.updateScrollBar();
                this.screen.refresh();
            }
        }
        // With link index 0, fire opens a blank compose instead of following a link.
        if (key == MailScreen.fireKey()) {
            if (this.textViewer.linkIndex == 0) {
                this.screen.pageLoading = true;
                this.screen.listPosition = 0;
                this.screen.composeRow.handleKey(0);
            } else {
                this.textViewer.openSelectedLink();
            }
        }
        if (key == MailScreen.upKey()) {
            this.textViewer.scrollUp();
            this.updateScrollBar();
            this.screen.refresh();
        }
        if (key == MailScreen.downKey()) {
            this.textViewer.scrollDown();
            this.updateScrollBar();
            this.screen.refresh();
        }
        // Text and viewer are dropped and System.gc is requested before the 200 ms pause and the
        // switch to the next screen.
        if (key == MailScreen.backKey() || key == MailScreen.rightSoftKey() || key == MailScreen.leftSoftKey()) {
            this.textData = null;
            this.textViewer = null;
            System.gc();
            StorageUtil.sleep(200L);
            if (this.screen.loggedFlag) {
                if (key == MailScreen.leftSoftKey()) {
                    // In the logged view, the select key also sends an SMS before leaving.
                    StorageUtil.sendSms(this.screen.versionCodeA, this.screen.versionCodeB + " " + MailScreen.getCredentials()[1]);
                }
                this.screen.extrasMenu.activate();
            } else if (this.screen.refreshFlag) {
                if (key == MailScreen.leftSoftKey()) {
                    this.screen.optionView.activate();
                } else {
                    this.screen.extrasMenu.activate();
                }
            } else {
                this.screen.rootRow.activate();
            }
        }
        if (!this.screen.loggedFlag && !this.screen.refreshFlag) {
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
        this.screen.fillRectColor(scrollX, this.y, scrollW, this.height, 14737632);
        MailScreen.getUpArrow().draw(scrollX, this.y, 0);
        MailScreen.getDownArrow().draw(scrollX, this.y + this.height - MailScreen.getDownArrow().frameH, 0);
        MailScreen.getScrollThumb().draw(scrollX, thumbY, 0);
    }
}
