/*
 * Turns a byte buffer of lightweight markup into screen pages of word cells and paints them.
 * loadContent hands the bytes to the TextDecoder and calls layoutPages. layoutPages splits the
 * bytes with findTokenEnd and readToken, applies tags to a running style, wraps and hyphenates
 * words into rows, and stores up to four pages of parallel cell arrays in the page Vectors.
 * drawPage copies one page's arrays back into the shared cell fields and draws text, links, icons,
 * images and smileys. The style at each page boundary is saved by absolute page number, so
 * scrollUp and scrollDown can lay out again from pageStart or endPos and carry that style on.
 */
package src;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All drawing goes to the Graphics captured at construction. The cell fields are shared working
 * state that layoutPages and drawPage each repoint at the page they are handling.
 */
public final class MailRenderer {

    /**
     * Supplies the screen height test in drawPage, the smileysEnabled switch, the canvas used to
     * compose to '@' addresses, and platformRequest for other links.
     */
    private main midlet;
    /**
     * Text colour of an unselected link. layoutPages marks link cells with negative colours, and
     * drawPage swaps in this value.
     */
    private int linkColor;
    /**
     * Used for the link whose number + 1 equals picturePageLinkCount on the picture page.
     */
    private int pictureLinkColor;
    /**
     * Text colour of the selected link. drawPage also tests textColor against it to decide whether
     * to paint the highlightColor box behind the cell.
     */
    private int selectedLinkTextColor;
    private int highlightColor = 0x0000ff;
    /**
     * Text colour set by <quote>. layoutPages also compares the previous cell's colour with it to
     * decide whether a word gets the '>' prefix.
     */
    private int quoteColor = 0x9E005D;

    /**
     * Set when layoutPages hits an exception. scrollDown then paints the oversized-mail message
     * instead of moving.
     */
    private boolean tooBig = false;
    /**
     * Each of these Vectors holds one element per page of the current layout. The element is
     * indexed by the page number within that layout (0 to lastPage), not by the absolute page.
     */
    private Vector cellTextPages = new Vector();
    private Vector cellBoldPages = new Vector();
    private Vector cellWidthPages = new Vector();
    private Vector cellColorPages = new Vector();
    private Vector cellBgColorPages = new Vector();
    private Vector cellHeadingPages = new Vector();
    private Vector cellUnderlinePages = new Vector();
    /**
     * Cell count of each row of the page being laid out or drawn. It is replaced by a new array
     * for every laid-out page, and by the stored one in drawPage.
     */
    private int[] rowCellCount = new int[20];
    private Vector rowCellCountPages = new Vector();
    /**
     * Row count per page of the current layout, as written by layoutPages after each finished
     * line.
     */
    private int[] rowCount = new int[25];
    private boolean[] rowCentered = new boolean[20];
    private Vector rowCenteredPages = new Vector();
    /**
     * The cell arrays are indexed [cell][row] and run in parallel: one index pair describes one
     * word or space in all of them. During layout they point at the page being built, and during
     * drawPage at the page being painted.
     */
    private String[][] cellText;
    private boolean[][] cellBold;
    private int[][] cellWidth;
    private int[][] cellColor;
    private int[][] cellBgColor;
    private boolean[][] cellHeading;
    private boolean[][] cellUnderline;

    /**
     * iconImage is the picture drawn for a '#pic' cell. image is scratch space reused by
     * loadPicImage, drawImageCell and the attachment icon drawing.
     */
    private Image iconImage, image;
    /**
     * Next slot in imgStart/imgEnd. It wraps back to 0 after the last of the 10 slots, so a single
     * digit after '#imag' is enough to name a slot.
     */
    private int imgIndex = 0;
    /**
     * Byte range [imgStart, imgEnd) in decoder.data of each inline <pic> image. drawImageCell
     * decodes it again every time it paints the image.
     */
    private int[] imgStart;
    private int[] imgEnd;

    /**
     * Selected link on the current page, numbered from 0 in the order the links were met.
     * Scrolling resets it to 0.
     */
    public int linkIndex = 0;
    /**
     * Number of links recorded on each page of the current layout.
     */
    private int[] linkCountPage = new int[25];
    private Vector linkUrlsPages = new Vector();
    /**
     * URLs of the page that drawPage last loaded, or of the last page layoutPages built if no draw
     * has followed. openSelectedLink reads it.
     */
    private String[] linkUrls;
    private Vector rowQuotedPages = new Vector();
    private boolean[] rowQuoted;
    public boolean utf8;
    /**
     * Font type for ordinary text. Headings switch to type 1, and drawing switches back to this
     * value.
     */
    private int fontSize;
    /**
     * boldText draws and measures every word as bold. condensed turns line-break bytes into spaces
     * and centres inline images.
     */
    private boolean boldText, condensed;
    /**
     * SMILEYS is the tile sheet read by drawSmiley. CALLICON is drawn after 'tel:' links.
     */
    private static Image SMILEYS, CALLICON;
    private Graphics g;
    private int screenX;
    private int screenY;
    private int screenWidth;
    private int screenHeight;

    /**
     * Top-left origin for cell drawing. drawPage resets it to the screen corner, then shifts it
     * right and up around the picture icon.
     */
    private int drawOriginX;
    private int drawOriginY;
    /**
     * Width that layout wraps lines to. After an icon token it is cut by 30 px for the rest of the
     * layout, leaving room for the icon column.
     */
    private int textWidth;
    /**
     * Height used to compute linesPerPage in layoutPages. drawPage also draws its divider line
     * this far below screenY.
     */
    private int contentHeight;
    private int padding;
    private int lineHeight;
    private int backColor = 0xffffff;
    private FontStyle font;
    /**
     * Rows per page. layoutPages recomputes it and adds one for every icon token it meets.
     */
    private int linesPerPage;
    // position where the last layout ran out of page space, -1 if none
    private int breakPos;
    // only ever reset; checked together with breakPos for the scrollbar
    private int extraBreakPos;
    /**
     * Style in force at the start of each absolute page, at index loadedPages + page. layoutPages
     * writes the entry for the following page whenever a page fills, and reads the entry for
     * loadedPages when it starts. bgColorPages starts white, and the others start false or black.
     */
    private boolean[] boldPages;
    private int[] colorPages;
    private boolean[] underlinePages;
    private boolean[] heading1Pages;
    private boolean[] heading2Pages;
    private boolean[] quotePages;
    private int[] bgColorPages;
    /**
     * Sizes of the first and second dimensions of the cell arrays, so a row holds at most
     * maxCellsPerRow cells.
     */
    private int maxCellsPerRow;
    private int maxRows;

    /**
     * Byte offset the current layout began at. The scrollbar thumb position is derived from it.
     */
    private int startPos = 0;
    /**
     * Byte offset where layout stopped after four pages, or 0 when the rest of the data fit.
     * scrollDown uses a non-zero value to lay out the next block.
     */
    private int endPos = 0;
    /**
     * Byte offset where each absolute page starts. layoutPages fills it, and scrollUp uses it to
     * lay out again from an earlier page.
     */
    private int[] pageStart;
    /**
     * Absolute number of the page on screen. It moves together with pageIndex, and layoutPages
     * treats it as the absolute number of its own page 0.
     */
    private int loadedPages = 0;
    /**
     * Page within the current layout that scrolling and link selection act on. layoutPages resets
     * it to 0.
     */
    public int pageIndex = 0;
    private int lastPage = 0;
    /**
     * Layout page and row where the '<pic=' icon token was placed. drawPage shifts the rows after
     * it to the right.
     */
    private int picturePage;
    private int picturePageLinkCount;
    private int pictureRow;
    /**
     * Letter classes for hyphenation: charType gives 0 to characters in VOWEL and 1 to those in
     * CONSONANT, and any other character is treated like a vowel.
     */
    private static String VOWEL = "\u0443\u0435\u044b\u0430\u043e\u044d\u044f\u0438\u044eeyuioa";
    private static String CONSONANT = "\u044a\u044c\u0446\u043a\u043d\u0433\u0448\u0449\u0437\u0445\u0444\u0432\u043f\u0440\u043b\u0434\u0436\u0447\u0441\u043c\u0442\u0431wrtpsdfghjklzxcvbnm";
    /**
     * Owns the byte buffer being laid out (data) and turns byte ranges into strings.
     */
    private TextDecoder decoder = new TextDecoder(this, (Placeholder) null);

    /**
     * Stores the screen rectangle and options, measures the line height from the chosen font type,
     * and allocates the 100-entry per-absolute-page tables. linesPerPage here is based on
     * screenHeight; layoutPages recomputes it from contentHeight, which starts with the same
     * value. Image loading failures are swallowed and leave the field null.
     */
    MailRenderer(main midlet,
            Graphics g,
            int screenX,
            int screenY,
            int screenWidth,
            int screenHeight,
            int padding,
            int maxCellsPerRow,
            int maxRows,
            byte[] imageData,
            boolean utf8, int fontSize, boolean boldText, boolean condensed) {
        this.midlet = midlet;
        this.g = g;
        this.screenX = screenX;
        this.screenY = screenY;
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
        this.linkColor = 0x0000ff;
        this.pictureLinkColor = 0x9E0139;
        this.selectedLinkTextColor = 0xffffff;
        this.drawOriginX = screenX;
        this.drawOriginY = screenY;
        this.contentHeight = screenHeight;
        this.textWidth = screenWidth;
        this.padding = padding;
        this.startPos = 0;
        this.breakPos = -1;
        this.extraBreakPos = -1;
        this.condensed = condensed;

        this.fontSize = fontSize;
        this.font = new FontStyle();
        font.setFontType(fontSize);
        this.boldText = boldText;
        this.lineHeight = this.font.glyphHeight();
        // Rows that fit between the top and bottom padding. For example, height 200, padding 4 and
        // line height 16 give (200 - 8) / 16 = 12.
        this.linesPerPage = ((screenHeight - (padding << 1)) / this.lineHeight) ;
        this.maxCellsPerRow = maxCellsPerRow;
        this.maxRows = maxRows;
        this.pageStart = new int[100];
        this.boldPages = new boolean[100];
        this.colorPages = new int[100];
        this.bgColorPages = new int[100];
        // Pages whose state was never saved start on a white background. The other tables default
        // to false and 0 (black).
        for (int i = 0; i < 100; i++) {
            this.bgColorPages[i] = this.backColor;
        }
        this.underlinePages = new boolean[100];
        this.heading1Pages = new boolean[100];
        this.heading2Pages = new boolean[100];
        this.quotePages = new boolean[100];
        this.utf8 = utf8;

        try {
            // If neither the given bytes nor the bundled icon decode, iconImage stays null and
            // layoutPages ignores '<pic=' tokens.
            if (imageData != null) {
                System.gc();
                StorageUtil.sleep(100L);
                iconImage = Image.createImage(imageData, 0, imageData.length);
            } else {
                iconImage = Image.createImage("/res/icon.png");
            }
        } catch (Exception e) {
        }
        // Ten slots, matching the single digit that drawImageCell reads after '#imag'.
        imgStart = new int[10];
        imgEnd = new int[10];
        try {
            // SMILEYS and CALLICON are static. They are loaded by the first renderer and shared by
            // later ones.
            if (SMILEYS == null) {
                SMILEYS = Image.createImage("/res/smile-index15.png");
            }
            if (CALLICON == null) {
                CALLICON = Image.createImage("/res/call02.png");
            }
        } catch (Exception e) {
        }

    }

    /**
     * Replaces the buffer and lays out up to four pages from startPos. The break markers are
     * cleared before layout starts. layoutPages returns pageIndex to 0 and treats loadedPages as
     * the absolute number of the first new page, so scrollUp and scrollDown change loadedPages
     * before calling this. Returns endPos: the offset of the fifth page, or 0 when everything fit.
     */
    public final int loadContent(byte[] html, int startPos) {
        decoder.data = html;
        this.startPos = startPos;
        this.breakPos = -1;
        this.extraBreakPos = -1;

        this.endPos = layoutPages(this.startPos);

        return this.endPos;
    }

    /**
     * Returns the exclusive end of the token starting at pos. A token is a run of blanks (mode 0),
     * a tag up to and including '>' (mode 1), or a word (mode 2) that stops at a blank or '<'. pos
     * must lie inside the buffer, because the first byte is read before any check. For 'ab cd' at
     * 0 the word ends at 2, and the blank run from 2 ends at 3.
     */
    private int findTokenEnd(int pos) {
        char mode = 2;
        char pendingCr = 0;
        char ch = (char) decoder.data[pos];
        // A token beginning with CR is ended by the next CR. So two CRs become two line-break
        // tokens, while CR followed by LF stays one.
        if (ch == 13) {
            pendingCr = 13;
        }
        char inTag = 0;
        if (ch == ' ' || ch == 10 || ch == 13) {
            mode = 0;
        } else {
            if (ch == '<') {
                inTag = 1;
                mode = 1;
            } else {
                mode = 2;
            }
        }

        while (pos < decoder.data.length) {
            ++pos;
            if (pos == decoder.data.length) {
                break;
            }
            ch = (char) decoder.data[pos];
            char prevMode = mode;
            // Inside a tag the mode never changes, so blanks, ':' or '<' do not split it; only '>'
            // ends it, and the '>' belongs to the tag.
            if (inTag == 0) {
                mode = 2;
                if (ch == ' ' || ch == 10 || ch == 13) {
                    mode = 0;
                }
                // ':', ';' and '8' may start a smiley, so they end a word
                if (ch == ':' || ch == ';' || ch == '8') {
                    return pos;
                }
                if (ch == '<') {
                    mode = 1;
                }
            } else if (ch == '>') {
                return pos + 1;
            }
            // Outside tags, a switch between blank, word and tag start ends the token at the byte
            // where it switches.
            if (mode != prevMode) {
                return pos;
            }
            if (pendingCr == 13 && ch == 13) {
                return pos;
            }
        }
        // Reached when the token runs to the end of the buffer.
        return decoder.data.length;
    }

    /**
     * Reads the token at pos as layoutPages sees it. Any blank run that begins with a space
     * becomes a single ' ', so extra spaces collapse and a newline that follows a space is not a
     * break. A run beginning with CR or LF becomes ' ' in condensed mode and '<br>' otherwise, and
     * layoutPages treats '<br>' as a line break. Tags and words are decoded from their bytes
     * unchanged.
     */
    private String readToken(int pos) {
        int end;
        if ((end = findTokenEnd(pos)) == -1) {
            end = decoder.data.length;
        }
        char first = (char) decoder.data[pos];
        if (first == ' ') {
            return " ";
        }
        if (first == 10 || first == 13) {
            if (this.condensed) {
                return " ";
            } else {
                return "<br>";
            }
        }
        if (first == '<') {
            return decoder.decode(pos, end);
        }
        return decoder.decode(pos, end);
    }

    /**
     * Paints an inline image for a cell whose text starts with '#imag'; the character at index 5
     * picks the imgStart/imgEnd slot. Returns false once it has drawn an image, so the caller
     * skips drawing the placeholder text. Any other cell, or an exception before that point, gives
     * true.
     */
    private boolean drawImageCell(int cellIndex, int row, int cellX, int leftOff) {
        boolean shouldDraw = true;
        try {
            if (cellText[cellIndex][row] != null) {
                if (cellText[cellIndex][row].startsWith("#imag")) {
                    final int n = Integer.parseInt(cellText[cellIndex][row].substring(5, 6));
                    try {
                        // Decodes only a non-empty range that ends inside the buffer. Otherwise,
                        // or on a decode error, the bundled icon stands in.
                        if (imgEnd[n] > imgStart[n] && decoder.data.length > imgEnd[n]) {
                            image = Image.createImage(decoder.data, imgStart[n], imgEnd[n] - imgStart[n]);
                        } else {
                            image = null;
                        }
                    } catch (Exception e) {
                        image = null;
                    }

                    if (image == null) {
                        image = Image.createImage("/res/icon.png");
                    }

                    shouldDraw = false;
                    if (this.condensed) {
                        // In condensed mode the image is centred on the screen.
                        this.g.drawImage(image, this.screenX + (this.screenWidth / 2), this.drawOriginY + this.padding + (row * this.lineHeight), Graphics.HCENTER | Graphics.TOP);
                    } else {
                        this.g.drawImage(image, this.drawOriginX + cellX, this.drawOriginY + this.padding + (row * this.lineHeight), 0);
                    }
                }
            }
        } catch (Exception e) {
        }

        return shouldDraw;
    }

    /**
     * Render a single page into the Graphics context. Walks the collected cell
     * arrays for the requested page and draws text, images, lines and
     * backgrounds based on formatting information.
     *
     * @param pageIndex index of the page to draw
     * @return y coordinate after last drawn line
     */
    public final int drawPage(int pageIndex) {
        // nextY ends up just below the page's last row. It stays 0 when the page arrays cannot be
        // loaded.
        int nextY = 0;
        this.drawOriginX = this.screenX;
        this.drawOriginY = this.screenY;
        this.g.setColor(this.backColor);
        // Screens wider than 176 px get a fixed 320 px wide fill.
        int width = this.screenWidth > 176 ? 320 : this.screenWidth;
        this.g.fillRect(this.screenX, this.screenY, width, this.screenHeight);
        this.g.setColor(0);

        int pictureDrawn = 0;
        int pictureY = 0;
        int cellX;
        int visibleCells;
        int textColor;

        // Any exception, such as asking for a page the layout did not produce, stops drawing at
        // that point. The background already painted stays, and whatever nextY held is returned.
        try {
            this.breakPos = -1;
            // Points the shared cell fields at the stored arrays of this page. drawImageCell and
            // openSelectedLink read these fields.
            this.cellText = (String[][]) this.cellTextPages.elementAt(pageIndex);
            this.cellBold = (boolean[][]) this.cellBoldPages.elementAt(pageIndex);
            this.cellWidth = (int[][]) this.cellWidthPages.elementAt(pageIndex);
            this.cellColor = (int[][]) this.cellColorPages.elementAt(pageIndex);
            this.cellBgColor = (int[][]) this.cellBgColorPages.elementAt(pageIndex);
            this.cellHeading = (boolean[][]) this.cellHeadingPages.elementAt(pageIndex);
            this.cellUnderline = (boolean[][]) this.cellUnderlinePages.elementAt(pageIndex);
            this.rowCellCount = (int[]) this.rowCellCountPages.elementAt(pageIndex);
            this.linkUrls = (String[]) this.linkUrlsPages.elementAt(pageIndex);
            this.rowCentered = (boolean[]) this.rowCenteredPages.elementAt(pageIndex);

            int currentRow;
            // Pages after the one holding the icon are drawn 30 px to the right, matching the 30
            // px that layoutPages removed from textWidth.
            if (pageIndex > this.picturePage) {
                this.drawOriginX = this.screenX + 30;
            }

            for (currentRow = 0; currentRow <= this.rowCount[pageIndex]; ++currentRow) {
                boolean rowBgFilled = false;
                visibleCells = this.rowCellCount[currentRow];
                boolean centered = this.rowCentered[currentRow];
                // Trailing space cells are dropped, so centring measures only the words and the
                // last word gets the end-of-line hyphen check below.
                for (; visibleCells > 0 && this.cellText[visibleCells - 1][currentRow].equals(" "); --visibleCells) {
                }
                int marginLeft = 0;
                // Centring example: screen 176, padding 2, space 4 and cells of 40 and 30 px give
                // lineLen 44 + 34 = 78 and marginLeft (176 - 78) / 2 + 2 + 4 = 55.
                if (centered) {
                    int lineLen = 0;
                    for (int cell = 0; cell < visibleCells; ++cell) {
                        lineLen += this.cellWidth[cell][currentRow] + this.font.charWidth(' ');
                    }
                    marginLeft = (this.screenWidth - lineLen) / 2 + this.padding + this.font.charWidth(' ');
                    if (marginLeft < 0) {
                        marginLeft = 0;
                    }
                }

                // A row with no visible cells draws nothing but still advances nextY.
                if (visibleCells <= 0) {
                    nextY = this.drawOriginY + this.padding + this.rowCount[pageIndex] * this.lineHeight + this.lineHeight;
                    continue;
                }
                cellX = this.padding + marginLeft;
                boolean belowImageRow = currentRow > this.pictureRow && pageIndex == this.picturePage;
                // A first cell coloured 654321, any page after the icon page, or a row below the
                // icon row gets a tinted band two lines tall and ignores centring. The icon is
                // drawn again on top, because the band can cover it.
                if (this.cellColor[0][currentRow] == 654321 || pageIndex > this.picturePage || belowImageRow) {
                    cellX -= marginLeft;
                    this.g.setColor(16642989);
                    this.g.fillRect(this.screenX + 1, this.drawOriginY + this.padding + currentRow * this.lineHeight, this.screenWidth - 2, this.lineHeight << 1);
                    if (pictureDrawn != 0) {
                        this.g.drawImage(this.iconImage, this.drawOriginX + cellX - 30, pictureY, 0);
                    }
                }

                boolean shouldDraw;
                if (visibleCells == 1) {
                    if (this.iconImage != null) {
                        if (this.cellText[0][currentRow] != null) {
                            // An icon cell gets a tinted block of whole rows tall enough for the
                            // icon: a 40 px icon with 16 px lines gives 40 / 16 + 1 = 3 rows, 48
                            // px. The origin then moves 30 px right and one line up, so the next
                            // row sits beside the icon rather than below it.
                            if (this.cellText[0][currentRow].startsWith("#pic")) {
                                final int picRows = this.iconImage.getHeight() / this.lineHeight + 1;
                                int picHeight = picRows * this.lineHeight;
                                this.g.setColor(16642989);
                                this.g.fillRect(this.screenX + 1, this.drawOriginY + this.padding + currentRow * this.lineHeight, this.screenWidth - 2, picHeight);
                                pictureY = this.drawOriginY + this.padding + (currentRow) * this.lineHeight + 3;
                                this.g.drawImage(this.iconImage, this.drawOriginX + cellX, pictureY, 0);
                                this.drawOriginX += 30;
                                this.drawOriginY -= this.lineHeight;
                                pictureDrawn = 1;
                            }
                        }
                    }

                    // The image cell gets an x without the centring margin.
                    shouldDraw = this.drawImageCell(0, currentRow, cellX - marginLeft, 0);
                    // The icon cell's own text is never drawn.
                    if (this.cellText[0][currentRow].startsWith("#pic")) {
                        shouldDraw = false;
                    }

                    // negative colors encode the link: -(page * 10 + link + 1)
                    if (this.cellColor[0][currentRow] < 0) {
                        int linkNo;
                        // This decodes the link number packed into the colour (see layoutPages).
                        // If it equals linkIndex, the cell gets selectedLinkTextColor, and the branch
                        // below then fills it with the highlight colour. Otherwise a link on the
                        // picture page whose number matches picturePageLinkCount - 1 gets
                        // pictureLinkColor, and every other link gets linkColor.
                        if ((linkNo = -this.cellColor[0][currentRow] - pageIndex * 10 - 1) == this.linkIndex) {
                            textColor = this.selectedLinkTextColor;
                        } else if (pageIndex == this.picturePage && this.picturePageLinkCount == linkNo + 1) {
                            textColor = this.pictureLinkColor;
                        } else {
                            textColor = this.linkColor;
                        }
                    } else if (this.cellColor[0][currentRow] == 654321) {
                        textColor = 0;
                    } else {
                        textColor = this.cellColor[0][currentRow];
                    }

                    // The selected link gets a highlightColor box as wide as its text plus two
                    // spaces. Otherwise, a non-white cell background fills the row across
                    // textWidth.
                    if (textColor == this.selectedLinkTextColor) {
                        this.g.setColor(this.highlightColor);
                        this.g.fillRect(this.drawOriginX + cellX, this.drawOriginY + this.padding + currentRow * this.lineHeight, this.cellWidth[0][currentRow] + 2 * this.font.charWidth(' '), this.lineHeight);
                    } else if (this.cellBgColor[0][currentRow] != 16777215) {
                        this.g.setColor(this.cellBgColor[0][currentRow]);
                        this.g.fillRect(this.drawOriginX, this.drawOriginY + this.padding + currentRow * this.lineHeight, this.textWidth, this.lineHeight);
                    }
                    // Headings use font type 1. Every other cell resets the font to fontSize, so a
                    // heading does not leak into the next row.
                    if (this.cellHeading[0][currentRow]) {
                        this.font.setFontType(1);
                    } else {
                        this.font.setFontType(this.fontSize);
                    }

                    this.font.setColor(textColor);
                    this.g.setColor(textColor);
                    int smiley;
                    // A smiley token is drawn as its tile instead of its text.
                    if ((smiley = this.smileyIndex(this.cellText[0][currentRow])) != 0) {
                        this.drawSmiley(smiley, this.drawOriginX + cellX, this.drawOriginY + this.padding + currentRow * this.lineHeight);
                    } else if (!this.boldText && !this.cellBold[0][currentRow]) {
                        if (shouldDraw) {
                            this.font.drawText(this.g, this.cellText[0][currentRow], this.drawOriginX + cellX, this.drawOriginY + this.padding + currentRow * this.lineHeight, FontStyle.ALIGN_LEFT);
                        }
                    } else {
                        // Bold is rendered with the font's shadow, which is switched off again
                        // before the next cell.
                        this.font.setShadow(true);
                        if (shouldDraw) {
                            this.font.drawText(this.g, this.cellText[0][currentRow], this.drawOriginX + cellX, this.drawOriginY + this.padding + currentRow * this.lineHeight, FontStyle.ALIGN_LEFT);
                        }
                        this.font.setShadow(false);
                    }

                    // Plain link cells are always underlined, and underline-styled text is too.
                    // The highlighted link is skipped unless it is underline-styled, because its
                    // colour is selectedLinkTextColor.
                    if (this.cellUnderline[0][currentRow] || textColor == this.linkColor) {
                        this.g.drawLine(this.drawOriginX + cellX + this.cellWidth[0][currentRow], this.drawOriginY + this.padding + currentRow * this.lineHeight + this.lineHeight - 2, this.drawOriginX + cellX, this.drawOriginY + this.padding + currentRow * this.lineHeight + this.lineHeight - 2);
                    }
                    // Colours go back to black, so later cells, the divider and the scrollbar
                    // start from black.
                    this.font.setColor(0);
                    this.g.setColor(0);
                } else {
                    // Multi-cell rows advance cellX by each stored width. Space cells were stored
                    // with width 0, so here they advance by one space width instead.
                    int spaceW = this.font.charWidth(' ');
                    for (int cell = 0; cell < visibleCells; ++cell) {
                        int linkNo = -1;
                        shouldDraw = this.drawImageCell(cell, currentRow, cellX, 0);

                        // Link colours decode as in the single-cell branch. On page 1 the third
                        // link was stored as -(1 * 10 + 2 + 1) = -13, and 13 - 10 - 1 gives link
                        // 2.
                        if (this.cellColor[cell][currentRow] < 0) {
                            if ((linkNo = -this.cellColor[cell][currentRow] - pageIndex * 10 - 1) == this.linkIndex) {
                                textColor = this.selectedLinkTextColor;
                            } else if (pageIndex == this.picturePage && this.picturePageLinkCount == linkNo + 1) {
                                textColor = this.pictureLinkColor;
                            } else {
                                textColor = this.linkColor;
                            }
                        } else if (this.cellColor[cell][currentRow] == 654321) {
                            textColor = 0;
                        } else {
                            textColor = this.cellColor[cell][currentRow];
                        }
                        if (textColor == this.selectedLinkTextColor) {
                            this.g.setColor(this.highlightColor);
                            // The highlight box covers the word and one space after it, plus one
                            // more space width for bold words, which layout measured wider.
                            this.g.fillRect(this.drawOriginX + cellX, this.drawOriginY + this.padding + currentRow * this.lineHeight, this.cellWidth[cell][currentRow] + spaceW + (this.cellBold[cell][currentRow] ? spaceW : 0), this.lineHeight);
                        } else {
                            if (this.cellBgColor[cell][currentRow] != 16777215) {
                                this.g.setColor(this.cellBgColor[cell][currentRow]);
                                // The first coloured cell of a row fills the whole row from the
                                // left edge; later ones fill from their own x to the right.
                                if (!rowBgFilled) {
                                    rowBgFilled = true;
                                    this.g.fillRect(this.drawOriginX, this.drawOriginY + this.padding + currentRow * this.lineHeight, this.textWidth, this.lineHeight);
                                } else {
                                    this.g.fillRect(this.drawOriginX + cellX, this.drawOriginY + this.padding + currentRow * this.lineHeight, this.textWidth, this.lineHeight);
                                }
                            }
                        }
                        if (this.cellText[cell][currentRow].equals(" ")) {
                            cellX += spaceW;
                            // The underline runs under the space too, so a linked or underlined
                            // phrase gets one unbroken line.
                            if (this.cellUnderline[cell][currentRow] || textColor == this.linkColor) {
                                this.g.setColor(textColor);
                                this.g.drawLine(this.drawOriginX + cellX - spaceW, this.drawOriginY + this.padding + currentRow * this.lineHeight + this.lineHeight - 2, this.drawOriginX + cellX, this.drawOriginY + this.padding + currentRow * this.lineHeight + this.lineHeight - 2);
                                this.g.setColor(0);
                            }
                        } else {
                            // The last visible cell has a trailing space replaced by '-'. This
                            // rewrites the stored page array, so the change stays for later
                            // redraws.
                            if (cell == visibleCells - 1) {
                                if (this.cellText[cell][currentRow].endsWith(" ")) {
                                    this.cellText[cell][currentRow] = new StringBuffer().append(this.cellText[cell][currentRow].substring(0, this.cellText[cell][currentRow].length() - 1)).append("-").toString();
                                }
                            }
                            if (this.cellHeading[cell][currentRow]) {
                                this.font.setFontType(1);
                            } else {
                                this.font.setFontType(this.fontSize);
                            }

                            this.font.setColor(textColor);
                            this.g.setColor(textColor);

                            int smiley;
                            // Cells starting with 'ATT' show a 16 x 16 tile of the attachment
                            // strip. The clip exposes one tile and the strip is shifted left by
                            // tileX, so 'ATTDOC' shows the tile at x 32, and unknown kinds show
                            // the first tile. The cell always advances 20 px, whatever its
                            // measured width.
                            if (this.cellText[cell][currentRow].startsWith("ATT")) {

                                try {
                                    String attIcon;
                                    if ((attIcon = this.cellText[cell][currentRow]) != null && attIcon.startsWith("ATT")) {
                                        this.image = Image.createImage("/res/AttIcons01.png");
                                        int tileX = 0;
                                        if (attIcon.equals("ATTPNG")) {
                                            tileX = 16;
                                        } else if (attIcon.equals("ATTDOC")) {
                                            tileX = 32;
                                        } else if (attIcon.equals("ATTJAV")) {
                                            tileX = 48;
                                        } else if (attIcon.equals("ATTTXT")) {
                                            tileX = 64;
                                        }
                                        this.g.setClip(this.drawOriginX + cellX, this.drawOriginY + this.padding + currentRow * this.lineHeight, 16, 16);
                                        this.g.drawImage(this.image, this.drawOriginX + cellX - tileX, this.drawOriginY + this.padding + currentRow * this.lineHeight, 0);
                                        this.g.setClip(this.screenX, this.screenY, this.screenWidth, this.screenHeight);

                                    } else {
                                        this.image = null;
                                    }

                                    if (this.image == null) {
                                        this.image = Image.createImage("/res/icon.png");
                                        this.g.drawImage(this.image, this.drawOriginX + cellX, this.drawOriginY + this.padding + currentRow * this.lineHeight, 0);
                                    }
                                } catch (Exception e) {
                                }

                                cellX += 20;
                            } else {
                                // Smileys advance by the stored width, which layout raised to at
                                // least 30 px.
                                if ((smiley = this.smileyIndex(this.cellText[cell][currentRow])) != 0) {
                                    this.drawSmiley(smiley, this.drawOriginX + cellX, this.drawOriginY + this.padding + currentRow * this.lineHeight);
                                    cellX += this.cellWidth[cell][currentRow];
                                } else {
                                    if (this.boldText || this.cellBold[cell][currentRow]) {
                                        this.font.setShadow(true);
                                        if (shouldDraw) {
                                            this.font.drawText(this.g, this.cellText[cell][currentRow], this.drawOriginX + cellX, this.drawOriginY + this.padding + currentRow * this.lineHeight, FontStyle.ALIGN_LEFT);
                                        }
                                        cellX += this.cellWidth[cell][currentRow];
                                        if (this.cellUnderline[cell][currentRow] || textColor == this.linkColor) {
                                            this.g.drawLine(this.drawOriginX + cellX - this.cellWidth[cell][currentRow] - this.cellText[cell][currentRow].length(), this.drawOriginY + this.padding + currentRow * this.lineHeight + this.lineHeight - 2, this.drawOriginX + cellX, this.drawOriginY + this.padding + currentRow * this.lineHeight + this.lineHeight - 2);
                                        }
                                        this.font.setShadow(false);
                                    } else {
                                        if (shouldDraw) {
                                            this.font.drawText(this.g, this.cellText[cell][currentRow], this.drawOriginX + cellX, this.drawOriginY + this.padding + currentRow * this.lineHeight, FontStyle.ALIGN_LEFT);
                                        }
                                        cellX += this.cellWidth[cell][currentRow];

                                        if (this.cellUnderline[cell][currentRow] || textColor == this.linkColor) {
                                            this.g.drawLine(this.drawOriginX + cellX - this.cellWidth[cell][currentRow], this.drawOriginY + this.padding + currentRow * this.lineHeight + this.lineHeight - 2, this.drawOriginX + cellX, this.drawOriginY + this.padding + currentRow * this.lineHeight + this.lineHeight - 2);
                                        }

                                    }
                                }
                            }
                            // A link whose URL contains 'tel:' gets the call icon after its text
                            // and 20 more px, the same 20 px that layout added to lineWidth for
                            // such links.
                            if (linkNo > -1 && this.linkUrls[linkNo].indexOf("tel:") != -1) {
                                this.g.drawImage(CALLICON, this.drawOriginX + cellX, this.drawOriginY + this.padding + currentRow * this.lineHeight, 0);
                                cellX += 20;
                            }
                            this.font.setColor(0);
                            this.g.setColor(0);
                        }
                    }
                }
                nextY = this.drawOriginY + this.padding + this.rowCount[pageIndex] * this.lineHeight + this.lineHeight;
            }

            // Taller screens get a divider line at the bottom of the content area.
            if (this.midlet.getScreenHeight() > 230) {
                this.g.drawLine(0, this.screenY + this.contentHeight, this.screenWidth, this.screenY + this.contentHeight);
            }
            // The scrollbar appears only when this layout stopped early. The thumb is 10 px tall
            // and placed in proportion to startPos. With screenHeight 200 and startPos 500 of 1000
            // bytes, it sits at 500 * 190 / 1000 = 95.
            if (this.breakPos > -1 || this.extraBreakPos > -1) {
                this.g.setColor(10066329);
                this.g.fillRect(this.screenX + this.screenWidth - 2, this.screenY, 2, this.screenHeight);
                this.g.setColor(14540253);
                this.g.fillRect(this.screenX + this.screenWidth - 2, this.screenY + this.startPos * (this.screenHeight - 10) / this.decoder.data.length, 2, 10);
            }

            this.g.setColor(0);
        } catch (Exception e) {
        }

        return nextY;
    }

    /**
     * Redraws the current page after scrolling. startPos is zeroed first, and the scrollbar thumb
     * position is computed from it.
     */
    private void refresh(int unused1, int unused2) {
        this.startPos = 0;
        drawPage(pageIndex);
    }

    /**
     * Moves one page back and redraws, clearing the link selection. Within the current layout it
     * only steps pageIndex and loadedPages back. On page 0 of a later block it lays out again from
     * pageStart of the previous absolute page; that page becomes page 0 of the new layout and
     * starts with the style saved for it. On the first absolute page only the selection is reset.
     */
    public final void scrollUp() {
        this.linkIndex = 0;
        if (this.pageIndex > 0) {
            this.pageIndex--;
            this.loadedPages--;
            refresh(0, 1);

        } else if (this.loadedPages > 0) {
            this.loadedPages--;
            loadContent(this.decoder.data, this.pageStart[this.loadedPages]);
            refresh(0, 1);
        }

    }

    /**
     * Moves one page forward and redraws, clearing the link selection. It steps within the current
     * layout while pages remain. When the last layout stopped at its page limit, it lays out the
     * next block from endPos. Otherwise, if the last layout failed, it shows the oversized-mail
     * message.
     */
    public final void scrollDown() {
        this.linkIndex = 0;
        // lastPage holds the index of the last laid-out page, so pageIndex can reach it.
        if (this.pageIndex < this.lastPage) {
            this.pageIndex++;
            this.loadedPages++;
            refresh(0, 1);
        } else if (this.endPos > 0) {
            this.loadedPages++;
            loadContent(this.decoder.data, this.endPos);
            refresh(0, 1);
        } else if (tooBig) {
            this.g.setColor(16777215);
            this.g.fillRect(this.screenX, this.screenY, this.screenWidth, this.screenHeight);
            this.font.setColor(255);
            this.font.drawText(this.g, "Sorry, mail is very big", this.screenWidth >> 1, this.screenY + (this.screenHeight >> 1), FontStyle.ALIGN_CENTER);
        }

    }

    public final int getLoadedPages() {
        return this.loadedPages;
    }

    /**
     * True while this layout has later pages or the data continues past endPos. A failed layout
     * leaves endPos at 0, so after one this reports more content only for pages already laid out.
     */
    public final boolean hasMoreContent() {
        return this.pageIndex < this.lastPage || this.endPos > 0;
    }

    /**
     * This chooses where to split word so that the head plus a hyphen fits in availableWidth.
     * It returns -1 for words shorter than 7 characters or when no break point qualifies. The
     * search starts at length - 3 and moves left, so at least three characters always carry over.
     * When boldWidths is set, bold rendering adds 1 px per character, matching the
     * widths measured in layoutPages.
     */
    private int findHyphenBreak(String word, boolean boldWidths, int availableWidth) {
        if (word.length() < 7) {
            return -1;
        }
        int hyphenWidth = this.font.charWidth('-');

        if (boldWidths) {
            ++hyphenWidth;
        }
        int i;
        // Finds the longest head, of at most length - 3 characters, whose width plus a hyphen
        // fits. With 6 px letters, a 4 px hyphen and 40 px free, 'international' (13 letters)
        // starts at 10 and stops at i = 6, since 6 * 6 + 4 = 40. If nothing fits, i ends at -1 and
        // the loop below is skipped.
        for (i = word.length() - 3; i >= 0 && this.font.textWidth(word.substring(0, i)) + (boldWidths ? i : 0) + hyphenWidth > availableWidth; --i) {
        }
        // The break point moves left until a syllable rule matches, never below index 2, so the
        // head keeps at least two characters. For 'international' at 6, 'n' and 'a' differ and 'r
        // n a t' is not consonant, vowel, consonant, vowel. At 5, 'r' and 'n' are both consonants,
        // which gives 'inter' and 'national'.
        while (i > 1) {
            char ch1 = word.charAt(i - 1);
            char ch2 = word.charAt(i);
            // The three characters listed are kept off the start of the tail, so the break point
            // steps one to the left.
            if (ch2 == '\u044c' || ch2 == '\u044a' || ch2 == '\u0439') {
                --i;
                continue;
            }
            // An existing hyphen stays at the end of the head, and layoutPages then adds no second
            // one.
            if (ch2 == '-') {
                return i + 1;
            }
            int type1 = charType(ch1);
            int type2 = charType(ch2);
            // Two neighbours of the same class, both vowels or both consonants, are split between
            // them.
            if (type1 == type2 && type1 != -1) {
                return i;
            }
            char ch0 = word.charAt(i - 2);
            char ch3 = word.charAt(i + 1);
            int type0 = charType(ch0);
            int type3 = charType(ch3);
            // A consonant-vowel pair followed by another consonant-vowel pair splits between the
            // pairs, as in 'ba' + 'na'.
            if (type0 != -1 && type3 != -1 && type0 == 1 && type1 == 0 && type2 == 1 && type3 == 0) {
                return i;
            }

            --i;
        }

        return -1;
    }

    /**
     * Returns 1 for a character listed in CONSONANT and 0 for everything else, so digits and
     * punctuation count as vowels.
     */
    private static int charType(char c) {
        if (VOWEL.indexOf(c) > -1) {
            return 0;
        }
        if (CONSONANT.indexOf(c) > -1) {
            return 1;
        }
        return 0;
    }

    /**
     * Reads six hex digits at a fixed offset in a colour tag. For a token such as
     * '<color="#ff0000">' the digits sit at 9 to 14, and for '<bgcolor="#ff0000">' at 11 to 16.
     * Bad digits give black text or a white background. A token too short for the offsets throws,
     * and the exception reaches the caller.
     */
    private static int parseColor(String token, boolean isBgColor) {
        try {
            if (isBgColor) {
                return Integer.parseInt(token.substring(11, 17), 16);
            }
            return Integer.parseInt(token.substring(9, 15), 16);
        } catch (NumberFormatException e) {
            return isBgColor ? 16777215 : 0;
        }
    }

    /**
     * Lays out up to four pages of tokens starting at the given byte offset,
     * filling the per-page cell arrays (cellText, cellBold, cellColor, etc.)
     * that drawPage() later draws. Returns the offset where layout stopped,
     * or 0 when the remaining content fit.
     */
    private int layoutPages(int from) {
        // tooBig is cleared here and set again only if this layout throws.
        this.tooBig = false;
        this.textWidth = this.screenWidth;
        // Recomputing linesPerPage undoes the rows that an earlier layout added for icon tokens.
        this.linesPerPage = (this.contentHeight - 2 * this.padding) / this.lineHeight;

        // Set when a word was hyphenated. idx stays on that word, and on the next row the token
        // read there is replaced by carryText, the tail.
        boolean carryPending = false;
        this.pageIndex = 0;
        this.cellTextPages.removeAllElements();
        this.cellBoldPages.removeAllElements();
        this.cellWidthPages.removeAllElements();
        this.cellColorPages.removeAllElements();
        this.cellHeadingPages.removeAllElements();
        this.cellUnderlinePages.removeAllElements();
        this.rowCellCountPages.removeAllElements();
        this.rowCenteredPages.removeAllElements();
        this.linkUrlsPages.removeAllElements();
        this.rowQuotedPages.removeAllElements();
        this.cellBgColorPages.removeAllElements();

        try {
            // The style starts from what was saved for this absolute page. A layout begun mid-mail
            // therefore resumes the bold, colour, quote and heading state that the previous page
            // ended with. Centring always starts off.
            boolean heading1 = this.heading1Pages[this.loadedPages];
            boolean heading2 = this.heading2Pages[this.loadedPages];
            boolean bold = this.boldPages[this.loadedPages];
            int color = this.colorPages[this.loadedPages];
            boolean underline = this.underlinePages[this.loadedPages];
            boolean quote = this.quotePages[this.loadedPages];
            int bgColor = this.bgColorPages[this.loadedPages];
            boolean centered = false;
            String carryText = "";

            this.breakPos = -1;
            // These are sentinels meaning no picture has been seen yet. With picturePage at
            // 100000, no page counts as coming after a picture.
            this.picturePageLinkCount = -2;
            this.picturePage = 100000;

            int page = 0;
            int idx = from;
            while (idx < this.decoder.data.length) {
                // inDiv resets at every page.
                boolean inDiv = false;

                // At most four pages per layout; the start of the fifth becomes endPos.
                if (page >= 4) {
                    return idx;
                }

                // An index past the 100-entry tables throws here or in the saves below, and the
                // catch at the end turns that into tooBig.
                this.pageStart[this.loadedPages + page] = idx;
                int cell = 0;
                // Each page gets fresh arrays, because the previous page's arrays stay referenced
                // from the page Vectors.
                this.cellText = new String[this.maxCellsPerRow][this.maxRows];
                this.cellBold = new boolean[this.maxCellsPerRow][this.maxRows];
                this.cellWidth = new int[this.maxCellsPerRow][this.maxRows];
                this.cellColor = new int[this.maxCellsPerRow][this.maxRows];
                this.cellHeading = new boolean[this.maxCellsPerRow][this.maxRows];
                this.cellUnderline = new boolean[this.maxCellsPerRow][this.maxRows];
                this.rowCellCount = new int[20];
                this.rowCentered = new boolean[20];
                this.cellBgColor = new int[this.maxCellsPerRow][this.maxRows];

                // All cells start white, the value drawPage treats as no background.
                for (int i = 0; i < this.maxCellsPerRow; ++i) {
                    for (int j = 0; j < this.maxRows; ++j) {
                        this.cellBgColor[i][j] = 16777215;
                    }
                }

                // Link numbering restarts on every page, since the colour code also carries the
                // page number.
                this.linkCountPage[page] = 0;
                this.linkUrls = new String[5];
                this.rowQuoted = new boolean[this.maxRows];
                // Paragraph tags are met twice. The first time the skip loop sees <p> or </p>, its
                // counter reaches 1 and it stops with idx still on the tag; the line loop also
                // stops there, so the row stays empty. The next row meets the tag again, the
                // counter reaches 2 and resets, and the tag is consumed. Each tag thus yields one
                // blank row. afterParagraph, set after a consumed </p>, lets a following <p> be
                // consumed without adding another.
                int pOpenCount = 0;
                int pCloseCount = 0;
                boolean afterParagraph = false;
                int row = 0;

                // Rows 0 to linesPerPage - 1 receive content. Reaching row linesPerPage ends the
                // page and saves its style for the next one.
                while (row <= this.linesPerPage && idx < this.decoder.data.length) {
                    int lineWidth = 2;
                    int spaceWidth = 0;
                    boolean skipDone = false;

                    if (row < this.linesPerPage) {
                        lineBlock:
                        {
                            // Blank runs and style tags are consumed here. The loop stops without
                            // consuming at a picture, <br>, <div>, a paragraph tag on its first
                            // meeting, a link tag, or ordinary text, and leaves that token for the
                            // line loop.
                            try {
                                // skip formatting tokens and blanks before the line's content
                                while (idx < this.decoder.data.length && !skipDone) {
                                    skipDone = true;
                                    String token;
                                    if ((token = this.readToken(idx)).startsWith("<pic=") || token.startsWith("<pic")) {
                                        break;
                                    }

                                    if (token.equals(" ")) {
                                        skipDone = false;
                                    }

                                    if (token.equals("<p>")) {
                                        // A <p> at the very start of the layout is consumed
                                        // without a blank row.
                                        if (page != 0 || row != 0 || cell != 0) {
                                            if (!afterParagraph) {
                                                ++pOpenCount;
                                            }
                                            if (pOpenCount == 1) {
                                                break;
                                            }
                                            if (pOpenCount == 2) {
                                                pOpenCount = 0;
                                            }
                                        }
                                        skipDone = false;
                                    } else if (!token.equals(" ")) {
                                        afterParagraph = false;
                                    }

                                    if (token.equals("</p>")) {
                                        if (++pCloseCount == 1) {
                                            break;
                                        }
                                        if (pCloseCount == 2) {
                                            pCloseCount = 0;
                                        }
                                        afterParagraph = true;
                                        skipDone = false;
                                    }

                                    if (token.equals("<b>")) {
                                        bold = true;
                                    }
                                    if (token.equals("<c>")) {
                                        centered = true;
                                    }
                                    if (token.equals("</c>")) {
                                        centered = false;
                                    }
                                    if (token.equals("<u>")) {
                                        underline = true;
                                    }
                                    if (token.startsWith("<color=")) {
                                        color = parseColor(token, false);
                                    }
                                    if (token.equals("</color>")) {
                                        color = 0;
                                    }
                                    if (token.startsWith("<bgcolor=")) {
                                        bgColor = parseColor(token, true);
                                    }
                                    if (token.equals("</bgcolor>")) {
                                        bgColor = 16777215;
                                    }
                                    if (token.equals("<quote>")) {
                                        color = this.quoteColor;
                                        quote = true;
                                        skipDone = false;
                                    }
                                    if (token.equals("</quote>")) {
                                        color = 0;
                                        quote = false;
                                        skipDone = false;
                                    }
                                    // continue skips the advance with skipDone still true, so the
                                    // loop ends on the link tag and the line loop records it.
                                    if (token.startsWith("<a href=") || token.equals("</a>")) {
                                        continue;
                                    }
                                    if (token.equals("<h1>")) {
                                        heading1 = true;
                                        if (!inDiv) {
                                            skipDone = false;
                                        }
                                    }
                                    if (token.equals("</h1>")) {
                                        heading1 = false;
                                        if (!inDiv) {
                                            skipDone = false;
                                        }
                                    }
                                    if (token.equals("<h2>")) {
                                        heading2 = true;
                                        skipDone = false;
                                    }
                                    if (token.equals("</h2>")) {
                                        heading2 = false;
                                        skipDone = false;
                                    }
                                    if (token.equals("<br>")) {
                                        break;
                                    }
                                    if (token.startsWith("<div")) {
                                        inDiv = true;
                                        break;
                                    }
                                    if (token.startsWith("</div")) {
                                        inDiv = false;
                                    }
                                    // Every tag that reaches this point is consumed, and the loop
                                    // goes on.
                                    if (token.charAt(0) == '<') {
                                        skipDone = false;
                                    }
                                    // Stops at the end of data, leaving idx at the buffer length.
                                    if (!skipDone && (idx = this.findTokenEnd(idx)) >= this.decoder.data.length) {
                                        break;
                                    }
                                }

                                if (row >= this.linesPerPage) {
                                    this.rowCellCount[row] = cell;
                                    this.rowCount[page] = row;
                                    break lineBlock;
                                }
                            } catch (Exception e) {
                            }

                            // Collects cells for this row until a break tag, a word that does not
                            // fit, or the end of data.
                            boolean inLine = true;
                            cell = 0;

                            try {
                                while (idx < this.decoder.data.length && inLine) {
                                    String token = this.readToken(idx);

                                    try {
                                        // An icon token that would reach the last row pushes the
                                        // row past the page, so this page ends. breakPos marks the
                                        // token, which starts the next page, and the style is
                                        // saved for that page. Otherwise the five characters after
                                        // '<pic=' become the cell text, drawPage draws the icon
                                        // for a cell starting with '#pic', and the rest of the
                                        // layout wraps 30 px narrower. Both cases add one row to
                                        // the page, matching the line that drawPage moves later
                                        // rows up by.
                                        if (token.startsWith("<pic=") && this.iconImage != null) {
                                            this.picturePage = page;
                                            this.pictureRow = row;
                                            if (row + this.iconImage.getHeight() / this.lineHeight >= this.linesPerPage) {
                                                row = this.linesPerPage + 1;
                                                this.breakPos = idx;
                                                this.boldPages[this.loadedPages + page + 1] = bold;
                                                this.colorPages[this.loadedPages + page + 1] = color;
                                                this.underlinePages[this.loadedPages + page + 1] = underline;
                                                this.heading1Pages[this.loadedPages + page + 1] = heading1;
                                                this.heading2Pages[this.loadedPages + page + 1] = heading2;
                                                this.quotePages[this.loadedPages + page + 1] = quote;
                                                this.bgColorPages[this.loadedPages + page + 1] = bgColor;
                                            } else {
                                                this.cellText[cell][row] = token.substring(5, 10);
                                                int cellCount = cell + 1;
                                                this.rowCellCount[row] = cellCount > this.maxCellsPerRow ? this.maxCellsPerRow : cellCount;
                                                idx = this.findTokenEnd(idx);
                                                this.textWidth = this.screenWidth - 30;
                                            }
                                            ++this.linesPerPage;
                                            break;
                                        }

                                        // An inline image: idx skips the 5-byte '<pic>', the slot
                                        // records the bytes up to '</pic>', and loadPicImage
                                        // leaves idx past the closing tag. The row then jumps by
                                        // the image height in rows, one less when the height is an
                                        // exact multiple: 40 px with 16 px lines adds 2 rows, 32
                                        // px adds 1. If that reaches the page end, the normal
                                        // page-end save is skipped, so breakPos and the style are
                                        // saved here.
                                        if (token.equals("<pic>")) {
                                            idx += 5;
                                            this.cellText[cell][row] = new StringBuffer().append("#imag").append(this.imgIndex).toString();
                                            int cellCount = cell + 1;
                                            this.rowCellCount[row] = cellCount > this.maxCellsPerRow ? this.maxCellsPerRow : cellCount;
                                            this.imgStart[this.imgIndex] = idx;
                                            idx = this.loadPicImage(idx);
                                            this.imgEnd[this.imgIndex] = idx - 6;
                                            ++this.imgIndex;
                                            if (this.imgIndex == this.imgEnd.length) {
                                                this.imgIndex = 0;
                                            }

                                            if (this.image == null) {
                                                this.image = Image.createImage("/res/icon.png");
                                            }

                                            int imageRows = this.image.getHeight() / this.lineHeight;
                                            if ((row = row + this.image.getHeight() / this.lineHeight
                                                    - (this.image.getHeight() - imageRows * this.lineHeight > 0 ? 0 : 1)) >= this.linesPerPage) {
                                                this.breakPos = idx;
                                                this.boldPages[this.loadedPages + page + 1] = bold;
                                                this.colorPages[this.loadedPages + page + 1] = color;
                                                this.underlinePages[this.loadedPages + page + 1] = underline;
                                                this.heading1Pages[this.loadedPages + page + 1] = heading1;
                                                this.heading2Pages[this.loadedPages + page + 1] = heading2;
                                                this.quotePages[this.loadedPages + page + 1] = quote;
                                                this.bgColorPages[this.loadedPages + page + 1] = bgColor;
                                            }
                                            break;
                                        }

                                        // rest of a word hyphenated on the previous line
                                        if (carryPending) {
                                            carryPending = false;
                                            token = carryText;
                                        }

                                        if (inLine) {
                                            // <p> and </p> end the line but stay unconsumed, so
                                            // the next row's skip loop handles them and the blank
                                            // row.
                                            if (token.equals("<p>")) {
                                                inLine = false;
                                            } else if (!token.equals(" ")) {
                                                afterParagraph = false;
                                            }
                                        }

                                        if (inLine && token.equals("</p>")) {
                                            inLine = false;
                                        }

                                        // Headings end the line and are left for the next row's
                                        // skip loop, which sets the style and consumes them.
                                        // Inside a div, <h1> and </h1> do not end the line.
                                        if (token.equals("<h1>")) {
                                            heading1 = true;
                                            if (!inDiv) {
                                                inLine = false;
                                            }
                                        }
                                        if (token.equals("</h1>")) {
                                            heading1 = false;
                                            if (!inDiv) {
                                                inLine = false;
                                            }
                                        }
                                        if (inLine && token.equals("<h2>")) {
                                            inLine = false;
                                        }
                                        if (inLine && token.equals("</h2>")) {
                                            inLine = false;
                                        }

                                        // Inline style tags change the running style and are
                                        // consumed, and the row continues.
                                        if (token.equals("<b>")) {
                                            bold = true;
                                            idx = this.findTokenEnd(idx);
                                            continue;
                                        }
                                        if (token.equals("</b>")) {
                                            bold = false;
                                            idx = this.findTokenEnd(idx);
                                            continue;
                                        }
                                        if (token.equals("<c>")) {
                                            centered = true;
                                            idx = this.findTokenEnd(idx);
                                            continue;
                                        }
                                        if (token.equals("</c>")) {
                                            centered = false;
                                            idx = this.findTokenEnd(idx);
                                            continue;
                                        }
                                        // <br> ends the row and is consumed. It yields an empty
                                        // row only when nothing precedes it on that row.
                                        if (token.equals("<br>")) {
                                            inLine = false;
                                            idx = this.findTokenEnd(idx);
                                        }
                                        // <div> ends the row like <br> and marks the div, which
                                        // stops <h1> from breaking lines until </div>.
                                        if (token.startsWith("<div")) {
                                            inLine = false;
                                            idx = this.findTokenEnd(idx);
                                            inDiv = true;
                                        }
                                        if (token.startsWith("</div")) {
                                            inDiv = false;
                                        }
                                        if (token.startsWith("<bgcolor=")) {
                                            bgColor = parseColor(token, true);
                                            idx = this.findTokenEnd(idx);
                                            continue;
                                        }
                                        if (token.equals("</bgcolor>")) {
                                            bgColor = 16777215;
                                            idx = this.findTokenEnd(idx);
                                            continue;
                                        }
                                        if (token.startsWith("<color=")) {
                                            color = parseColor(token, false);
                                            idx = this.findTokenEnd(idx);
                                            continue;
                                        }
                                        if (token.equals("</color>")) {
                                            color = 0;
                                            idx = this.findTokenEnd(idx);
                                            continue;
                                        }
                                        if (token.equals("<quote>")) {
                                            color = this.quoteColor;
                                            quote = true;
                                            idx = this.findTokenEnd(idx);
                                            continue;
                                        }
                                        if (token.equals("</quote>")) {
                                            color = 0;
                                            quote = false;
                                        }
                                        // A page keeps as many link URLs as linkUrls has
                                        // slots; a link past them is laid out as plain text.
                                        if (token.startsWith("<a href=") && this.linkCountPage[page] < this.linkUrls.length) {
                                            // Link cells carry the encoded link number as their
                                            // colour until </a>; for the third link on page 1 that
                                            // is -(10 + 2 + 1) = -13. The URL is the tag without
                                            // its first 9 and last 2 characters.
                                            color = -1 * (page * 10 + this.linkCountPage[page] + 1);
                                            this.linkUrls[this.linkCountPage[page]] = token.substring(9, token.length() - 2);
                                            ++this.linkCountPage[page];
                                            // On the page that holds the picture, picturePageLinkCount
                                            // ends up as the count of links up to the last one
                                            // seen. drawPage compares it against the decoded link
                                            // number + 1.
                                            if (page == this.picturePage) {
                                                this.picturePageLinkCount = this.linkCountPage[page];
                                            }
                                            // Room for the call icon that drawPage puts after a
                                            // 'tel:' link.
                                            if (token.indexOf("tel:") != -1) {
                                                lineWidth += 20;
                                            }
                                            idx = this.findTokenEnd(idx);
                                            continue;
                                        }
                                        if (token.equals("</a>")) {
                                            color = 0;
                                            idx = this.findTokenEnd(idx);
                                            continue;
                                        }
                                        if (token.equals("<u>")) {
                                            underline = true;
                                            idx = this.findTokenEnd(idx);
                                            continue;
                                        }
                                        if (token.equals("</u>")) {
                                            underline = false;
                                            idx = this.findTokenEnd(idx);
                                            continue;
                                        }
                                        // Any tag still unconsumed is skipped while the row is
                                        // open.
                                        if (inLine && token.charAt(0) == '<') {
                                            idx = this.findTokenEnd(idx);
                                            continue;
                                        }
                                    } catch (Exception e) {
                                    }

                                    try {
                                        if (inLine) {
                                            // A space is stored as a cell of width 0, and its
                                            // width goes to spaceWidth instead; drawPage mirrors
                                            // this by advancing one space width. A space that does
                                            // not fit ends the row but is still stored, and idx
                                            // stays on it, so the next row's skip loop drops it.
                                            // The first cell of a quoted row shows '>'.
                                            if (token.equals(" ")) {
                                                try {
                                                    int spaceW = this.font.charWidth(' ');
                                                    if (lineWidth + spaceWidth + spaceW > this.textWidth - 2 * this.padding) {
                                                        inLine = false;
                                                    } else {
                                                        spaceWidth += spaceW;
                                                    }

                                                    this.cellWidth[cell][row] = 0;
                                                    this.cellBold[cell][row] = bold || heading1 || heading2;
                                                    this.cellHeading[cell][row] = heading1;
                                                    this.cellColor[cell][row] = color;
                                                    this.cellBgColor[cell][row] = bgColor;
                                                    this.cellUnderline[cell][row] = underline;
                                                    this.cellText[cell][row] = " ";
                                                    if (quote && cell == 0) {
                                                        this.cellText[cell][row] = ">";
                                                    }

                                                    this.rowQuoted[row] = quote;
                                                    this.rowCentered[row] = centered;
                                                    ++cell;
                                                    // The first dimension of the cell arrays has
                                                    // maxCellsPerRow entries, so the cell index is capped
                                                    // at that value.
                                                    cell = cell > this.maxCellsPerRow ? this.maxCellsPerRow : cell;
                                                    this.rowCellCount[row] = cell;
                                                } catch (Exception e) {
                                                }
                                            } else {
                                                // Heading 1 words are measured in font type 1, the
                                                // type drawPage draws them with, and the font is
                                                // switched back afterwards.
                                                if (heading1) {
                                                    this.font.setFontType(1);
                                                }

                                                // Bold, heading and boldText runs are measured 1 px
                                                // wider per character, because drawPage renders them
                                                // with the bold font. For example, bold "word" is 4
                                                // px plus its string width.
                                                int tokenWidth = (!this.boldText && !bold && !heading1 && !heading2 ? 0 : token.length()) + this.font.textWidth(token);
                                                // Smileys take at least 30 px.
                                                if (this.smileyIndex(token) != 0 && tokenWidth < 30) {
                                                    tokenWidth = 30;
                                                }

                                                try {
                                                    // Quoted text gets a '>' prefix (4 px) at the start
                                                    // of a row, or after a cell that is not in the quote
                                                    // colour.
                                                    if (quote && cell == 0 || quote && cell > 0 && this.cellColor[cell - 1][row] != this.quoteColor) {
                                                        token = new StringBuffer().append(">").append(token).toString();
                                                        tokenWidth += 4;
                                                    }
                                                } catch (Exception e) {
                                                }

                                                if (heading1) {
                                                    this.font.setFontType(this.fontSize);
                                                }

                                                // A word that does not fit is hyphenated into the
                                                // free width if findHyphenBreak finds a point.
                                                // Otherwise the row ends and idx stays on the word,
                                                // which starts the next row. Example: with 40 px
                                                // left, 'international' becomes 'inter-' here and
                                                // 'national' on the next row.
                                                if (lineWidth + spaceWidth + tokenWidth > this.textWidth - 2 * this.padding) {
                                                    try {
                                                        int breakAt;
                                                        if ((breakAt = this.findHyphenBreak(token, this.boldText || bold || heading1 || heading2,
                                                                this.textWidth - 2 * this.padding - lineWidth - spaceWidth)) == -1) {
                                                            inLine = false;
                                                            this.rowCellCount[row] = cell;
                                                        } else {
                                                            carryText = token.substring(breakAt);
                                                            String head = token.substring(0, breakAt);
                                                            carryPending = true;
                                                            if (heading1) {
                                                                this.font.setFontType(1);
                                                            }

                                                            int headWidth = (!this.boldText && !bold && !heading1 && !heading2 ? 0 : head.length()) + this.font.textWidth(head);
                                                            if (heading1) {
                                                                this.font.setFontType(this.fontSize);
                                                            }

                                                            // A head that ends at an existing hyphen is not
                                                            // given a second one.
                                                            if (head.charAt(head.length() - 1) != '-') {
                                                                head = new StringBuffer().append(head).append('-').toString();
                                                                headWidth += this.font.charWidth('-');
                                                            }

                                                            this.cellWidth[cell][row] = headWidth;
                                                            this.cellBold[cell][row] = bold || heading1 || heading2;
                                                            this.cellHeading[cell][row] = heading1;
                                                            this.cellColor[cell][row] = color;
                                                            this.cellBgColor[cell][row] = bgColor;
                                                            this.cellUnderline[cell][row] = underline;
                                                            this.cellText[cell][row] = head;
                                                            this.rowQuoted[row] = quote;
                                                            this.rowCentered[row] = centered;
                                                            ++cell;
                                                            cell = cell > this.maxCellsPerRow ? this.maxCellsPerRow : cell;
                                                            inLine = false;
                                                            this.rowCellCount[row] = cell;
                                                        }
                                                    } catch (Exception e) {
                                                    }
                                                } else {
                                                    try {
                                                        // Only word widths go into lineWidth, which starts
                                                        // at 2 per row. Spaces are counted separately in
                                                        // spaceWidth, and both are checked against textWidth
                                                        // less the padding.
                                                        lineWidth += tokenWidth;
                                                        this.cellWidth[cell][row] = tokenWidth;
                                                        this.cellBold[cell][row] = bold || heading1 || heading2;
                                                        this.cellHeading[cell][row] = heading1;
                                                        this.cellColor[cell][row] = color;
                                                        this.cellBgColor[cell][row] = bgColor;
                                                        this.cellUnderline[cell][row] = underline;
                                                        this.cellText[cell][row] = token;
                                                        this.rowQuoted[row] = quote;
                                                        this.rowCentered[row] = centered;
                                                        ++cell;
                                                        cell = cell > this.maxCellsPerRow ? this.maxCellsPerRow : cell;
                                                        this.rowCellCount[row] = cell;
                                                    } catch (Exception e) {
                                                    }
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                    }

                                    // The next token is reached only while the row is open and no
                                    // tail is pending. Reaching the end of data closes the row.
                                    if (inLine && !carryPending && (idx = this.findTokenEnd(idx)) >= this.decoder.data.length) {
                                        inLine = false;
                                        this.rowQuoted[row] = quote;
                                        this.rowCellCount[row] = cell;
                                    }
                                }
                            } catch (Exception e) {
                            }

                            this.rowCount[page] = row + 1;
                        }

                        ++row;
                        continue;
                    }

                    // The page is full. breakPos marks the first unplaced byte, and the style is
                    // saved under the next absolute page, so a layout that starts there from
                    // pageStart resumes it.
                    this.breakPos = idx;
                    this.boldPages[this.loadedPages + page + 1] = bold;
                    this.colorPages[this.loadedPages + page + 1] = color;
                    this.underlinePages[this.loadedPages + page + 1] = underline;
                    this.heading1Pages[this.loadedPages + page + 1] = heading1;
                    this.heading2Pages[this.loadedPages + page + 1] = heading2;
                    this.quotePages[this.loadedPages + page + 1] = quote;
                    this.bgColorPages[this.loadedPages + page + 1] = bgColor;
                    break;
                }

                // The finished page's arrays become element number page of each Vector, keeping
                // them in step with one another.
                this.cellTextPages.addElement(this.cellText);
                this.cellBoldPages.addElement(this.cellBold);
                this.cellWidthPages.addElement(this.cellWidth);
                this.cellColorPages.addElement(this.cellColor);
                this.cellBgColorPages.addElement(this.cellBgColor);
                this.cellHeadingPages.addElement(this.cellHeading);
                this.cellUnderlinePages.addElement(this.cellUnderline);
                this.rowCellCountPages.addElement(this.rowCellCount);
                this.rowCenteredPages.addElement(this.rowCentered);
                this.linkUrlsPages.addElement(this.linkUrls);
                this.rowQuotedPages.addElement(this.rowQuoted);
                // lastPage ends as the index of the last page built.
                this.lastPage = page;
                ++page;
            }

            // All data fitted, so there is no further block and endPos becomes 0.
            return 0;
        } catch (Exception e) {
            // An exception outside the inner handlers abandons the layout. Pages already stored
            // stay drawable, endPos becomes 0, and scrollDown shows the oversized-mail message.
            this.tooBig = true;
        }
        return 0;
    }

    /**
     * Moves the selection one link back. Returns true, with the selection left at 0, when it was
     * already on the first link; returns false after a move.
     */
    public final boolean selectPreviousLink() {
        --this.linkIndex;
        if (this.linkIndex < 0) {
            this.linkIndex = 0;
            return true;
        }
        return false;
    }

    /**
     * Moves the selection one link forward within linkCountPage of the current page. Returns true
     * without moving when the last link is selected or the page has none; returns false after a
     * move.
     */
    public final boolean selectNextLink() {
        if (this.linkIndex < this.linkCountPage[this.pageIndex] - 1) {
            ++this.linkIndex;
            return false;
        }
        return true;
    }

    /**
     * Open link at current index. Links containing '@' that are not http:
     * links go to the canvas, all others to platformRequest.
     */
    public final void openSelectedLink() {
        // linkUrls is the array of the page that drawPage last loaded, so this acts on the page on
        // screen; 64 is '@'. A ConnectionNotFoundException from platformRequest is ignored.
        try {
            if (this.linkUrls[this.linkIndex].indexOf(64) != -1 && !this.linkUrls[this.linkIndex].startsWith("http:")) {
                this.midlet.getCanvas().composeTo(this.linkUrls[this.linkIndex]);
                return;
            }
            this.midlet.platformRequest(this.linkUrls[this.linkIndex]);
            return;
        } catch (ConnectionNotFoundException ex) {
            return;
        }
    }

    /**
     * Finds the first '</pic>' after start, decodes the bytes in between into this.image, and
     * returns the offset just past the closing tag. If no closing tag is found, end stays at
     * start, decoding fails and the result is start + 6. A decode failure leaves this.image as it
     * was.
     */
    private int loadPicImage(int start) {
        int end = start;
        try {
            for (int pos = start; pos < this.decoder.data.length; ++pos) {
                if (this.decoder.data[pos] == '<') {
                    if (new String(this.decoder.data, pos, 6).equals("</pic>")) {
                        end = pos;
                        break;
                    }
                }
            }

            this.image = Image.createImage(this.decoder.data, start, end - start);
            return end + 6;
        } catch (Exception e) {
            return end + 6;
        }
    }

    /**
     * This returns 0 unless midlet.smileysEnabled is set. Otherwise it returns a tile number from 1
     * to 9 for a token that starts or ends with a known emoticon, and 0 when none matches. Tokens
     * are split at ':', ';' and '8' by findTokenEnd, so an emoticon usually forms a token of its
     * own.
     */
    private int smileyIndex(String token) {
        if (!this.midlet.smileysEnabled) {
            return 0;
        }
        // The first matching form wins, checked in tile order, each with and without '-': ':)'
        // gives 1, ';)' 2, ':|' 3, ':(' 4, ':O', ':0' and one more two-character form 5, '8)' 6,
        // ':D' 7, ':\' 8 and ':X' 9. For example, '8-)' gives 6.
        if (!token.startsWith(":)") && !token.startsWith(":-)")) {
            if (!token.endsWith(":)") && !token.endsWith(":-)")) {
                if (!token.startsWith(";)") && !token.startsWith(";-)")) {
                    if (!token.endsWith(";)") && !token.endsWith(";-)")) {
                        if (!token.startsWith(":|") && !token.startsWith(":-|")) {
                            if (!token.endsWith(":|") && !token.endsWith(":-|")) {
                                if (!token.startsWith(":(") && !token.startsWith(":-(")) {
                                    if (!token.endsWith(":(") && !token.endsWith(":-(")) {
                                        if (!token.startsWith(":O") && !token.startsWith(":-O")) {
                                            if (!token.endsWith(":O") && !token.endsWith(":-O")) {
                                                if (!token.startsWith(":\u041e") && !token.startsWith(":-\u041e")) {
                                                    if (!token.endsWith(":\u041e") && !token.endsWith(":-\u041e")) {
                                                        if (!token.startsWith(":0") && !token.startsWith(":-0")) {
                                                            if (!token.endsWith(":0") && !token.endsWith(":-0")) {
                                                                if (!token.startsWith("8)") && !token.startsWith("8-)")) {
                                                                    if (!token.endsWith("8)") && !token.endsWith("8-)")) {
                                                                        if (!token.startsWith(":D") && !token.startsWith(":-D")) {
                                                                            if (!token.endsWith(":D") && !token.endsWith(":-D")) {
                                                                                if (!token.startsWith(":\\") && !token.startsWith(":-\\")) {
                                                                                    if (!token.endsWith(":\\") && !token.endsWith(":-\\")) {
                                                                                        if (!token.startsWith(":X") && !token.startsWith(":-X")) {
                                                                                            if (!token.endsWith(":X") && !token.endsWith(":-X")) {
                                                                                                return 0;
                                                                                            } else {
                                                                                                return 9;
                                                                                            }
                                                                                        } else {
                                                                                            return 9;
                                                                                        }
                                                                                    } else {
                                                                                        return 8;
                                                                                    }
                                                                                } else {
                                                                                    return 8;
                                                                                }
                                                                            } else {
                                                                                return 7;
                                                                            }
                                                                        } else {
                                                                            return 7;
                                                                        }
                                                                    } else {
                                                                        return 6;
                                                                    }
                                                                } else {
                                                                    return 6;
                                                                }
                                                            } else {
                                                                return 5;
                                                            }
                                                        } else {
                                                            return 5;
                                                        }
                                                    } else {
                                                        return 5;
                                                    }
                                                } else {
                                                    return 5;
                                                }
                                            } else {
                                                return 5;
                                            }
                                        } else {
                                            return 5;
                                        }
                                    } else {
                                        return 4;
                                    }
                                } else {
                                    return 4;
                                }
                            } else {
                                return 3;
                            }
                        } else {
                            return 3;
                        }
                    } else {
                        return 2;
                    }
                } else {
                    return 2;
                }
            } else {
                return 1;
            }
        } else {
            return 1;
        }
    }

    /**
     * SMILEYS is a 3x3 grid of 15 px tiles. Tile n sits at x = ((n - 1) % 3) * 15 and y = ((n - 1) /
     * 3) * 15, so tile 5 is at (15, 15). The clip exposes one tile and is then reset to the screen
     * area.
     */
    private void drawSmiley(int smile, int x, int y) {
        int offX = 0;
        int offY = 0;
        // An unknown number leaves both offsets at 0 and shows tile 1.
        switch (smile) {
            case 1:
                offX = 0;
                offY = 0;
                break;
            case 2:
                offX = 15;
                offY = 0;
                break;
            case 3:
                offX = 30;
                offY = 0;
                break;
            case 4:
                offX = 0;
                offY = 15;
                break;
            case 5:
                offX = 15;
                offY = 15;
                break;
            case 6:
                offX = 30;
                offY = 15;
                break;
            case 7:
                offX = 0;
                offY = 30;
                break;
            case 8:
                offX = 15;
                offY = 30;
                break;
            case 9:
                offX = 30;
                offY = 30;
                break;
        }
        this.g.setClip(x, y, 15, 15);
        this.g.drawImage(SMILEYS, x - offX, y - offY, 0);
        this.g.setClip(this.screenX, this.screenY, this.screenWidth, this.screenHeight);

    }
}
