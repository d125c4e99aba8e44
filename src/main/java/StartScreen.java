/*
 * Runs the title sequence and start menu of a MIDP game on a fixed 240x320 full-screen canvas. The
 * sequence is a logo splash, an animated story intro, a five-entry menu and two scrollable text
 * pages. A background thread calls updateByState and then repaint every 50 ms: updateByState
 * advances timers and story steps, and paint draws whichever page screenState selects, so both
 * sides share the state fields with no locking. Key events change screenState, storyStep,
 * menuIndex and the text fields directly, and menu selection hands control to MIDlet1.instance.
 * Images are cropped by clipping: the drawing helpers draw a whole image shifted behind a small
 * clip rectangle.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class StartScreen extends Canvas implements Runnable {
    /**
     * Counts splash paints rather than update ticks; paintSplash increments it and compares it
     * with splashDuration.
     */
    private int splashTimer = 0;
    private int splashDuration = 70;
    /**
     * Read from record 1 of the SM store by loadSettings; stays false when the store is empty or
     * reading fails.
     */
    public boolean soundEnabled;
    private Image heroImage;
    private int heroOffsetX;
    /**
     * Grows by 5 per tick during story steps 10, 12 and 14, clamped to progressThresholds[2], [3]
     * and [4]; reaching each cap moves the story on.
     */
    private int stepProgress;
    private int blinkCounter;
    /**
     * Menu panel size: two frame tiles plus two label cells wide, and two frame tiles plus one
     * label row tall; the panel is centred on x 120 with its bottom at y 320.
     */
    private int panelWidth;
    private int panelHeight;
    /**
     * Panel width during the step-17 reveal; starts at twice the frame tile height and grows by
     * one tile width per tick up to panelWidth.
     */
    private int panelInnerWidth;
    private Font menuFont = Font.getDefaultFont();
    private int screenState; // 0: logo, 1: story, 2: menu, 3: text info, 4: game about
    /**
     * Starts at 0, so the steps taken are 0, 4, 7, 8, 10, 12, 13, 14, 15 and 16, then 17 after a
     * key press.
     */
    private int storyStep;
    /**
     * Selected menu entry, 0 to 4; it also picks which fifth-width column of fontImage is drawn as
     * the entry's label.
     */
    private int menuIndex;
    /**
     * Set to 106 for the intro and lowered by 16 per tick at story step 8: 106, 90, 74, 58, 42,
     * 26, 10, then clamped to 0, which moves the story to step 10.
     */
    private int fadeTimer;
    private boolean showStartHint;
    /**
     * Width of the clip through which the menu label appears during step 17; starts at 0.
     */
    private int revealWidth;
    private Image backgroundImage;

    private Image logoImage;
    private Image frameImage;
    private Image fontImage;
    private Image arrowImage;

    /**
     * Index into helpTitles and helpTexts for the help page, wrapping over 0 to 2.
     */
    private int textIndex;
    /**
     * Rebuilt by wrapText whenever a text page opens or its index changes; paint reads it in
     * states 3 and 4.
     */
    private String[] wrappedLines;
    /**
     * Y of the first text line: 35 plus the font height when scrolled to the top, and smaller as
     * the text scrolls up.
     */
    private int scrollY;
    /**
     * scrollWithKey reads this each tick; keyReleased sets 1000, which matches no scroll case, so
     * scrolling stops.
     */
    private int lastKey;

    /**
     * Gap between a label and its arrows, cycled from 5 to 10 on the menu and help pages so the
     * arrows pulse.
     */
    private int arrowOffset;
    private Image bgFontImage0;
    private Image bgFontImage1;
    private Image heroImage4;
    private Image heroImage5;
    private Image heroImage6;

    /**
     * Grows by 5 on each story paint, and by 5 more at step 16; it sets how far down bgFontImage0
     * is uncovered and where the bgFontImage1 band is drawn.
     */
    public int bgSlideY = 0;

    /**
     * Three x,y pairs; the code reads pair 0 and pair 2, both at (120, 0).
     */
    private final int[] heroPositions = {120, 0, 120, 0, 120, 0};

    /**
     * Entries 2, 3 and 4 are the stepProgress caps for story steps 10, 12 and 14.
     */
    private final int[] progressThresholds = {27, 29, 38, 84, 129};

    /**
     * Its length, 5, sets how many entries menuIndex wraps over.
     */
    private int[] menuItemY = {181, 198, 215, 232, 249};

    /**
     * Text starts at 35 plus the font height, so the area always ends at y 310. The initialiser
     * needs menuFont, which is declared above it, because instance initialisers run in order.
     */
    private final int textAreaHeight = 320 - (45 + menuFont.getHeight());

    private final String[] helpTitles = {"游戏简介", "游戏说明", "操作说明"};

    /**
     * Indexed together with helpTitles by textIndex, so both arrays must keep the same length.
     */
    private final String[] helpTexts = {"《狂刀诀》之事十五年后，冷潇鸣路过莒县看到一张黄帮上面写着“三侠镇突然出现一帮恶徒，闹得伞下镇民不了声，当地官员用重金聘请各路英雄来驱赶这帮恶徒”，冷潇鸣看罢决定重出江湖，主持正义。当冷潇鸣深入调查这件事的时候，却发现似乎其中另有隐情……",
                                       "游戏中采用左上图的主角图像边的红色长条是玩家的体力，体力为0游戏结束，可以依靠游戏中获得的面包来补充。体力槽下的是蓝色的气力槽，代表玩家所储存的气力，不同气力阶段释放的必杀技种类不同，气力可以依靠游戏中有效连击或获得的蓝瓶来补充。",
                                       "导航上下左右，数字1457键，控制角色的上左右下移动导航中键，数字6，控制角色攻击，快速按下三次攻击键能施展出三连斩；连续按下面对方向的方向键两次，能够冲刺，冲刺中按下6键能施展出冲刺斩；3键施展翔天斩；9键施展必杀技；2键施展圣灵护体；8键施展格挡。"};

    /**
     * Opens the SM store, creating it if absent, and reads one boolean from record 1; any
     * exception is printed and soundEnabled keeps its default.
     */
    private void loadSettings() {
        try {
            RecordStore recordStore = RecordStore.openRecordStore("SM", true);
            if (recordStore.getNumRecords() > 0) {
                ByteArrayInputStream bais = new ByteArrayInputStream(recordStore.getRecord(1));
                DataInputStream dis = new DataInputStream(bais);
                this.soundEnabled = dis.readBoolean();
                dis.close();
                bais.close();
            }
            recordStore.closeRecordStore();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Images must load before resetState, which sizes the panel from frameImage and fontImage.
     */
    private void initScreen(boolean showIntro) {
        loadLogo();
        loadImages();
        resetState(showIntro);
    }


    private void loadLogo() {
        try {
            this.logoImage = Image.createImage("/logo0.png");
            Image.createImage("/logo1.png");
        } catch (IOException exception) {
            exception.printStackTrace();
        }
    }

    private void loadImages() {
        try {
            Image.createImage("/startBgFont.png");
            this.backgroundImage = Image.createImage("/startImageBg.png");
            this.heroImage = Image.createImage("/hero1.png");
            this.frameImage = Image.createImage("/frame.png");
            this.fontImage = Image.createImage("/mfont.png");
            this.arrowImage = Image.createImage("/downArrow2.png");
        } catch (IOException exception) {
            exception.printStackTrace();
        }
    }

    private void resetState(boolean showIntro) {
        if (showIntro) {
            this.screenState = 0;
            this.fadeTimer = 106;

            // With a 30-pixel-wide frame and a 200-pixel-wide label strip, (30/3)*2 + (200/5)*2 =
            // 20 + 80 = 100.
            panelWidth = (frameImage.getWidth() / 3) * 2 + (fontImage.getWidth() / 5) * 2;
            panelHeight = (frameImage.getHeight() / 3) * 2 + fontImage.getHeight();

            panelInnerWidth = (frameImage.getHeight() / 3) * 2;
            revealWidth = 0;

            showStartHint = false;

            textIndex = 0;

            menuFont = Font.getDefaultFont();

            wrappedLines = null;

            arrowOffset = 5;
        } else {
            // Straight to the menu: it needs the panel size and bgFontImage0, which the story
            // would otherwise set up.
            this.screenState = 2;
            panelWidth = (frameImage.getWidth() / 3) * 2 + (fontImage.getWidth() / 5) * 2;
            panelHeight = (frameImage.getHeight() / 3) * 2 + fontImage.getHeight();
            try {
                bgFontImage0 = Image.createImage("/startBgFont0.png");
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        menuIndex = 0;

    }

    /**
     * Settings and images are ready before the thread starts, because its first tick may repaint
     * at once.
     */
    public StartScreen(boolean showIntro) {
        loadSettings();
        setFullScreenMode(true);
        initScreen(showIntro);
        new Thread(this).start();
    }

    public final void paint(Graphics g) {
        // The font and full-screen clip are set on every paint; the page drawing below narrows the
        // clip as it needs.
        g.setFont(menuFont);
        g.setClip(0, 0, 240, 320);
        switch (screenState) {
            case 0:
                paintSplash(g);
                return;
            case 1:
                paintStory(g);
                return;
            case 2:
                paintMenu(g);
                return;

            case 3:

                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.setColor(0xFFFFFF);

                g.drawString(this.helpTitles[textIndex], 120, 10, 17);
                // Left arrow: the right half of arrowImage, placed so its right edge sits
                // arrowOffset pixels left of the title and vertically centred on it.
                drawRegion(120 - stringWidth(this.helpTitles[textIndex], menuFont) / 2 - this.arrowImage.getWidth() / 2 - arrowOffset, 10 + menuFont.getHeight() / 2 - this.arrowImage.getHeight() / 2, this.arrowImage.getWidth() / 2, this.arrowImage.getHeight(), arrowImage.getWidth() / 2, 0, arrowImage, g);
                // Right arrow: the left half of arrowImage, starting arrowOffset pixels right of
                // the title.
                drawRegion(120 + stringWidth(this.helpTitles[textIndex], menuFont) / 2 + arrowOffset, 10 + menuFont.getHeight() / 2 - this.arrowImage.getHeight() / 2, arrowImage.getWidth() / 2, this.arrowImage.getHeight(), 0, 0, arrowImage, g);

                g.setColor(0xDD2200);
                // A 5-pixel rule under the title; the text area starts 10 pixels below it.
                g.fillRect(10, 20 + menuFont.getHeight(), 220, 5);


                g.setColor(0xFFFFFF);
                // scrollY is passed as the first line's y, while 35 plus the font height stays the
                // top of the visible area.
                drawTextBlock(10, 35 + menuFont.getHeight(), scrollY, 220, textAreaHeight, 5, wrappedLines, menuFont, g, true);

                return;
            // About page: the same layout without page arrows; updateByState has no case 4, so
            // this page never scrolls.
            case 4:

                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.setColor(0xFFFFFF);
                g.drawString("游戏关于", 120, 10, 17);


                g.setColor(0xDD2200);
                g.fillRect(10, 20 + this.menuFont.getHeight(), 220, 5);


                g.setColor(0xFFFFFF);

                drawTextBlock(10, 35 + this.menuFont.getHeight(), scrollY, 220, textAreaHeight, 5, wrappedLines, this.menuFont, g, true);

                break;
        }
    }


    private void paintSplash(Graphics g) {
        g.setColor(0xFFFFFF);
        g.setClip(0, 0, 240, 320);
        g.fillRect(0, 0, 240, 320);

        splashTimer++;

        // The logo shows for splashDuration paints, one per tick, then the story starts.
        if (splashTimer < splashDuration) {
            // Anchor 3 centres the logo on the screen.
            g.drawImage(logoImage, 120, 160, 3);
        } else {
            this.screenState = 1;
        }
    }

    /**
     * Besides drawing, this advances bgSlideY, so the slide moves once per paint rather than once
     * per update tick.
     */
    private void paintStory(Graphics g) {
        // Loaded on the first story paint and kept afterwards; paintMenu also draws bgFontImage0.
        if (bgFontImage0 == null) {
            try {
                bgFontImage0 = Image.createImage("/startBgFont0.png");
                bgFontImage1 = Image.createImage("/startBgFont1.png");
                heroImage4 = Image.createImage("/hero4.png");
                heroImage5 = Image.createImage("/hero5.png");
                heroImage6 = Image.createImage("/hero6.png");
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }

        g.drawImage(backgroundImage, 0, 0, 20);


        switch (storyStep) {
            case 1:
            case 3:
                System.out.println("case 1: case 3:");
                // Steps 1 and 3 draw the hero as 1-pixel columns every 5 pixels.
                drawSliced(heroPositions[0], heroPositions[1], 5, heroImage, g, true);

                break;
            case 2:
                System.out.println("case 2:");

                g.drawImage(heroImage, heroPositions[0], heroPositions[1], 20);
                break;

            case 5:
                System.out.println("case 5:");
                // Step 5 slices the hero into rows instead, starting at heroOffsetX.
                drawSliced(this.heroOffsetX, 0, 5, this.heroImage, g, false);
                break;
            case 6:
                System.out.println("case 6:");
                drawSliced(heroPositions[4], heroPositions[5], 5, heroImage, g, true);
                break;
            case 7:
            case 8:
                System.out.println("case 7: case 8:");
                g.drawImage(heroImage, heroPositions[4], heroPositions[5], 20);
                break;
            case 9:
                System.out.println("case 9:");
                g.drawImage(this.heroImage, heroPositions[4], heroPositions[5], 20);
                break;
            case 10:
            case 11:
                System.out.println("case 10: case 11:");
                g.drawImage(this.heroImage, heroPositions[4], heroPositions[5], 20);
                break;
            case 12:
            case 13:
                System.out.println("case 12: case 13:");
                g.drawImage(this.heroImage, heroPositions[4], heroPositions[5], 20);
                break;
            case 14:
            case 15:
                System.out.println("case 14: case 15:");
                g.drawImage(this.heroImage, heroPositions[4], heroPositions[5], 20);
                break;
            case 16:
                System.out.println("case 16:");
                g.drawImage(this.heroImage, heroPositions[4], heroPositions[5], 20);
                if (this.showStartHint) {
                    g.setColor(0xFFFFFF);
                    g.drawString("按任意键开始", 120, 280, 17);
                }
                break;
            case 17:
                System.out.println("case 17:");
                g.drawImage(this.heroImage, heroPositions[4], heroPositions[5], 20);

                // The fill is clipped to the current panelInnerWidth, and the frame is drawn at
                // that same width.
                g.setClip(120 - panelInnerWidth / 2, 320 - panelHeight, panelInnerWidth, panelHeight);
                g.setColor(0xC6B582);
                g.fillRect(120 - panelWidth / 2, 320 - panelHeight, panelWidth - 2, panelHeight - 2);
                drawFrame(120 - panelInnerWidth / 2, 320 - panelHeight, panelInnerWidth, panelHeight, frameImage, g);
                // drawRegionAnchored intersects with this clip, so only the middle revealWidth
                // pixels of the label show.
                g.setClip(120 - revealWidth / 2, 320 - panelHeight, revealWidth, panelHeight);
                drawRegionAnchored(120, 320 - panelHeight / 2, fontImage.getWidth() / 5, fontImage.getHeight(), menuIndex * fontImage.getWidth() / 5, 0, 3, fontImage, g);
                g.setClip(0, 0, 240, 320);
                break;
        }

        // A second copy of the current hero image, right-aligned at the top edge.
        g.drawImage(heroImage, 240 - heroImage.getWidth(), 0, 20);


        // Uncovers bgFontImage0 down to 12 pixels below bgSlideY; on the n-th paint, counting from
        // 0, the visible height is 5n + 12.
        g.setClip(0, 0, 70, bgSlideY + 12);
        g.drawImage(bgFontImage0, 0, 0, 20);
        bgSlideY += 5;
        // A 20-pixel band of bgFontImage1 rides the leading edge while bgSlideY runs from 5 to
        // 180.
        if (bgSlideY <= 180) {
            g.setClip(0, bgSlideY, 70, 20);
            g.drawImage(bgFontImage1, 0, bgSlideY, 20);
        }

        // Anchor 0 counts as TOP|LEFT in MIDP, so heroImage4 and then heroImage5 are drawn from
        // (120, 0), the second over the first.
        if (storyStep == 15) {
            g.setClip(0, 0, 240, 320);
            g.drawImage(heroImage4, 120, 0, 0);
            System.out.println("--------------qqqqqqqqqqq");
        }

        if (storyStep == 15) {
            g.setClip(0, 0, 240, 320);
            g.drawImage(heroImage5, 120, 0, 0);
            System.out.println("--------------wwwwwwwwww");
        }

        // Once the extra step-16 increments bring bgSlideY to 230, the hero is drawn again over
        // heroImage6.
        if (storyStep == 16) {
            g.setClip(0, 0, 240, 320);
            g.drawImage(heroImage6, 120, 0, 0);
            bgSlideY += 5;
            if (bgSlideY >= 230) {
                g.setClip(0, 0, 240, 320);
                g.drawImage(heroImage, heroPositions[4], heroPositions[5], 20);
            }

            System.out.println("--------------eeeeeeeeeee");
        }


    }

    /**
     * Draws the finished intro scene with all of bgFontImage0 and a full-width panel; bgFontImage0
     * must already be loaded, by the story or by the non-intro path of resetState.
     */
    private void paintMenu(Graphics g) {
        g.drawImage(backgroundImage, 0, 0, 0);
        g.drawImage(heroImage, heroPositions[4], heroPositions[5], 20);

        g.drawImage(bgFontImage0, 0, 0, 20);

        g.setColor(0xC6B582);
        g.fillRect(120 - panelWidth / 2, 320 - panelHeight, panelWidth - 2, panelHeight - 2);
        drawFrame(120 - panelWidth / 2, 320 - panelHeight, panelWidth, panelHeight, frameImage, g);
        // Anchor 3 centres the fontImage column chosen by menuIndex in the panel.
        drawRegionAnchored(120, 320 - panelHeight / 2, fontImage.getWidth() / 5, fontImage.getHeight(), menuIndex * fontImage.getWidth() / 5, 0, 3, fontImage, g);

        // Anchor 10 (VCENTER|RIGHT) ends the left arrow, the right half of arrowImage, arrowOffset
        // pixels left of the label; anchor 6 starts the right arrow the same distance to its
        // right.
        drawRegionAnchored(120 - (fontImage.getWidth() / 5) / 2 - arrowOffset, 320 - panelHeight / 2, arrowImage.getWidth() / 2, arrowImage.getHeight(), arrowImage.getWidth() / 2, 0, 10, arrowImage, g);
        drawRegionAnchored(120 + (fontImage.getWidth() / 5) / 2 + arrowOffset, 320 - panelHeight / 2, arrowImage.getWidth() / 2, arrowImage.getHeight(), 0, 0, 6, arrowImage, g);
    }


    // Draws a frame from an image split into a 3x3 grid of corner, edge and centre tiles
    private void drawFrame(int x, int y, int width, int height, Image image, Graphics g) {
        int cornerWidth = image.getWidth() / 3;
        int cornerHeight = image.getHeight() / 3;

        if (width < cornerWidth * 2 || height < cornerHeight * 2) {
            System.out.println("宽度或高度应至少大于2倍的边角");
            return;
        }

        // Only whole middle tiles are drawn. A tile width of 10 and a width of 65 give (65 - 20) /
        // 10 = 4 middle tiles and a right corner at x + 50, 60 pixels in all.
        int horizontalBlocks = (width - cornerWidth * 2) / cornerWidth;
        int verticalBlocks = (height - cornerHeight * 2) / cornerHeight;

        // Corners take the four corner cells of the source grid; the bottom and right corners sit
        // just past the last middle tile.
        drawRegion(x, y, cornerWidth, cornerHeight, 0, 0, image, g);

        drawRegion(x, y + cornerHeight * (verticalBlocks + 1), cornerWidth, cornerHeight, 0, cornerHeight * 2, image, g);

        drawRegion(x + cornerWidth * (horizontalBlocks + 1), y, cornerWidth, cornerHeight, cornerWidth * 2, 0, image, g);

        drawRegion(x + cornerWidth * (horizontalBlocks + 1), y + cornerHeight * (verticalBlocks + 1), cornerWidth, cornerHeight, cornerWidth * 2, cornerHeight * 2, image, g);

        // The top and bottom edges repeat the middle cells of the first and last source rows. The
        // centre cell is never drawn; callers fill the inside with a plain colour first.
        for (int col = 0; col < horizontalBlocks; col++) {
            drawRegion(x + cornerWidth + col * cornerWidth, y, cornerWidth, cornerHeight, cornerWidth, 0, image, g);
            drawRegion(x + cornerWidth + col * cornerWidth, y + cornerHeight * (verticalBlocks + 1), cornerWidth, cornerHeight, cornerWidth, cornerHeight * 2, image, g);
        }

        for (int row = 0; row < verticalBlocks; row++) {
            drawRegion(x, y + cornerHeight + row * cornerHeight, cornerWidth, cornerHeight, 0, cornerHeight, image, g);
            drawRegion(x + cornerWidth * (horizontalBlocks + 1), y + cornerHeight + row * cornerHeight, cornerWidth, cornerHeight, cornerWidth * 2, cornerHeight, image, g);
        }
    }

    /**
     * State 0 ignores keys, and the story reacts only at step 16, where any key starts the menu
     * reveal.
     */
    public final void keyPressed(int keyCode) {
        switch (screenState) {
            case 0:

                break;
            case 1:
                if (this.storyStep == 16) {
                    startTransition();
                    return;
                }
                break;
            case 2:
                handleMenuKey(keyCode);
                return;
            case 3:
                lastKey = keyCode;
                switch (keyCode) {
                    // Negative codes are device navigation keys, paired with KEY_NUM6, KEY_NUM4,
                    // KEY_NUM8 and KEY_NUM2.
                    case -4:
                    case KEY_NUM6:

                        // Post-increment: the test sees the old index, so 2 wraps to 0, while 0 or
                        // 1 leaves the incremented value, which the assignment then keeps.
                        textIndex = textIndex++ >= helpTexts.length - 1 ? 0 : textIndex;
                        // Changing page scrolls back to the top and re-wraps at 215 pixels, 5 less
                        // than the 220-wide area, which leaves room for the scroll bar.
                        scrollY = 35 + menuFont.getHeight();
                        wrappedLines = wrapText(215, helpTexts[textIndex], menuFont);
                        return;

                    case -3:
                    case KEY_NUM4:
                        // Same pattern downwards: 0 wraps to 2, and otherwise the decremented
                        // value is kept.
                        textIndex = textIndex-- <= 0 ? helpTexts.length - 1 : textIndex;
                        scrollY = 35 + menuFont.getHeight();
                        wrappedLines = wrapText(215, helpTexts[textIndex], menuFont);
                        return;


                    case -7:
                        screenState = 2;
                        break;
                }

                return;
            case 4:
                switch (keyCode) {
                    case -7:
                        screenState = 2;
                        return;

                }
        }
    }

    /**
     * Any key release on the help page stops scrolling, even while another key is still held.
     */
    public final void keyReleased(int keyCode) {
        switch (screenState) {
            case 3:
                lastKey = 1000;
                break;
        }
    }

    /**
     * Called each tick in state 3, so a held key scrolls 2 pixels per tick.
     */
    private void scrollWithKey() {
        switch (lastKey) {
            case -2:
            case KEY_NUM8:

                // Scrolls down only when the text is taller than the area, stopping at the top y
                // minus the overflow. With a 16-pixel font the area is 259 high and lines are 21
                // apart, so 15 lines (315) overflow by 56 and scrollY runs from 51 down to -5.
                if (wrappedLines.length * (menuFont.getHeight() + 5) > textAreaHeight) {
                    scrollY = (scrollY - 2 <= (35 + menuFont.getHeight()) - (wrappedLines.length * (menuFont.getHeight() + 5) - textAreaHeight)) ? (35 + menuFont.getHeight()) - (wrappedLines.length * (menuFont.getHeight() + 5) - textAreaHeight) : scrollY - 2;
                }

                return;

            case -1:
            case KEY_NUM2:
                // Scrolling up clamps at the top position, 35 plus the font height.
                scrollY = (scrollY + 2 >= 35 + menuFont.getHeight()) ? 35 + menuFont.getHeight() : scrollY + 2;
                return;

        }
    }

    private void startTransition() {
        this.storyStep = 17;
        this.blinkCounter = 0;
    }

    /**
     * Right and down both advance and left and up both go back, wrapping over the five entries
     * with the same post-increment pattern as the help page.
     */
    private void handleMenuKey(int keyCode) {
        switch (keyCode) {
            case -4:
            case KEY_NUM6:
                menuIndex = menuIndex++ >= menuItemY.length - 1 ? 0 : menuIndex;
                return;
            case -3:
            case KEY_NUM4:
                menuIndex = menuIndex-- <= 0 ? menuItemY.length - 1 : menuIndex;
                return;
            case -2:
            case KEY_NUM8:
                menuIndex = menuIndex++ >= menuItemY.length - 1 ? 0 : menuIndex;
                return;
            case -1:
            case KEY_NUM2:
                menuIndex = menuIndex-- <= 0 ? menuItemY.length - 1 : menuIndex;
                return;
            case -5:
            case KEY_NUM5:
                switch (menuIndex) {
                    case 0:
                        // Entry 0 shows the main screen as it is; entry 1 first makes sure a
                        // GameCanvas exists and sets its level from record 1.
                        MIDlet1.instance.showMainScreen();
                        MIDlet1.instance.mainScreen.titleScreen = false;

                        break;


                    case 1:
                        if (MIDlet1.instance.mainScreen == null) MIDlet1.instance.mainScreen = new GameCanvas();
                        MIDlet1.instance.mainScreen.level = GameCanvas.readRecordInt(1);
                        MIDlet1.instance.showMainScreen();
                        MIDlet1.instance.mainScreen.titleScreen = false;


                        break;


                    case 2:
                        // Entries 2 and 3 stay on this canvas and open the help or about page
                        // scrolled to the top.
                        screenState = 3;
                        arrowOffset = 5;
                        textIndex = 0;
                        scrollY = 35 + menuFont.getHeight();
                        wrappedLines = wrapText(215, helpTexts[textIndex], menuFont);
                        break;

                    case 3:
                        screenState = 4;
                        scrollY = 35 + menuFont.getHeight();
                        wrappedLines = wrapText(215, "客服电话：012-34567890", menuFont);
                        break;


                    case 4:
                        MIDlet1.exitApp();
                        return;
                }
        }
    }

    /**
     * The loop has no exit condition; at 50 ms per tick, the 70-paint splash lasts about 3.5
     * seconds when every repaint is served.
     */
    public final void run() {
        while (true) {
            updateByState();
            repaint();
            try {
                Thread.sleep(50L);
            } catch (InterruptedException exception) {
                exception.printStackTrace();
            }
        }
    }

    private void updateByState() {
        switch (screenState) {
            case 0:
                resetToSplash();
                return;
            case 1:
                updateStory();
                return;
            case 2:
                // An old value of 10 resets to 5 and any other steps by one, cycling 5, 6, ...,
                // 10, 5.
                arrowOffset = arrowOffset++ >= 10 ? 5 : arrowOffset;
                return;
            case 3:
                arrowOffset = arrowOffset++ >= 10 ? 5 : arrowOffset;
                scrollWithKey();

                break;
        }
    }

    /**
     * Keeps state 0; leaving the splash is done in paintSplash.
     */
    private void resetToSplash() {

        this.screenState = 0;
    }

    /**
     * Runs once per tick. Steps 1, 20, 2, 3 and 30 chain to 4, and steps 5, 60 and 6 chain to 7,
     * which are off the path taken from 0.
     */
    private void updateStory() {
        switch (storyStep) {
            case 0:
                storyStep = 4;
                break;
            case 1:
                storyStep = 20;
                break;
            case 2:
                storyStep = 3;
                break;
            case 3:
                storyStep = 30;
                break;
            case 4:
                storyStep = 7;
                break;
            case 5:
                storyStep = 60;
                break;
            case 6:
                storyStep = 7;
                break;
            case 7:
                storyStep = 8;
                heroImage = null;
                try {
                    heroImage = Image.createImage("/hero2.png");
                } catch (IOException exception) {
                    exception.printStackTrace();
                }
                break;
            case 8:
                // Step 8 counts fadeTimer down; step 7 above swaps in hero2.png once before it.
                fadeTimer = (fadeTimer - 16) <= 0 ? 0 : fadeTimer - 16;
                if (fadeTimer == 0) {
                    storyStep = 10;
                }
                break;
            case 9:
                storyStep++;
                break;
            case 10:
                // Going up by 5 from 0, the cap of 38 is reached on the eighth tick (35, then 38).
                stepProgress = (stepProgress + 5) >= progressThresholds[2] ? progressThresholds[2] : stepProgress + 5;
                if (stepProgress == progressThresholds[2]) {
                    storyStep = 12;
                }
                break;
            case 11:
                storyStep++;
                break;
            case 12:
                // 38 to 84 takes ten ticks: 43, ..., 83, then 84.
                stepProgress = (stepProgress + 5) >= progressThresholds[3] ? progressThresholds[3] : stepProgress + 5;
                if (stepProgress == progressThresholds[3]) {
                    storyStep++;
                }
                break;
            case 13:
                storyStep++;
                break;
            case 14:
                heroImage = null;


                try {
                    // hero3.png is loaded again on each tick of step 14; 84 to 129 takes nine
                    // ticks of 5.
                    heroImage = Image.createImage("/hero3.png");
                } catch (IOException exception) {
                    exception.printStackTrace();
                }
                stepProgress = (stepProgress + 5) >= progressThresholds[4] ? progressThresholds[4] : stepProgress + 5;
                if (stepProgress == progressThresholds[4]) {
                    storyStep++;
                }
                break;
            case 15:
                storyStep++;
                break;
            case 16:
                // The hint shows while blinkCounter is 2 to 5 and hides at 6 and 1, a six-tick
                // cycle.
                blinkCounter++;
                if (blinkCounter == 2) {
                    showStartHint = true;
                }
                if (blinkCounter == 6) {
                    showStartHint = false;
                    blinkCounter = 0;
                }
                break;
            case 17:
                // Both widths clamp at panelWidth. With a 10-pixel tile and panelWidth 100,
                // panelInnerWidth grows from 20 in 8 ticks and revealWidth from 0 in 10, so the
                // menu appears after 10 ticks.
                panelInnerWidth = (panelInnerWidth + frameImage.getWidth() / 3) >= panelWidth ? panelWidth : panelInnerWidth + frameImage.getWidth() / 3;
                revealWidth = (revealWidth + frameImage.getWidth() / 3) >= panelWidth ? panelWidth : revealWidth + frameImage.getWidth() / 3;

                if (panelInnerWidth == panelWidth && revealWidth == panelWidth) {
                    screenState = 2;
                }
                break;
            case 20:
                storyStep = 2;
                break;
            case 30:
                storyStep = 4;
                break;
            case 60:
                storyStep = 6;
                break;
        }


    }

    private static int stringWidth(String s, Font font) {
        return font.charsWidth(s.toCharArray(), 0, s.length());
    }

    /**
     * Copies the width x height block at (srcX, srcY) to (x, y) by clipping to the target and
     * drawing the whole image shifted. setClip replaces the caller's clip, which ends reset to the
     * full screen.
     */
    private static void drawRegion(int x, int y, int width, int height, int srcX, int srcY, Image image, Graphics g) {
        if (image == null) {
            return;
        }
        g.setClip(x, y, width, height);
        g.drawImage(image, x - srcX, y - srcY, 20);
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Anchors are Graphics bit values: 3 HCENTER|VCENTER, 6 VCENTER|LEFT, 10 VCENTER|RIGHT, 17
     * TOP|HCENTER, 20 TOP|LEFT, 24 TOP|RIGHT, and 33, 36, 40 are BOTTOM with HCENTER, LEFT, RIGHT.
     * The region is drawn inside the caller's clip, which story step 17 narrows to reveal it.
     * Any other value draws nothing but still resets the clip.
     */
    private static void drawRegionAnchored(int x, int y, int width, int height, int srcX, int srcY, int anchor, Image image, Graphics g) {
        if (image == null) {
            return;
        }
        // Unlike drawRegion, clipRect intersects with the caller's clip. For anchor 3 with x 120
        // and width 40, the clip spans 100 to 140 and the image is drawn at 100 - srcX.
        switch (anchor) {
            case 3:
                g.clipRect(x - width / 2, y - height / 2, width, height);
                g.drawImage(image, x - srcX - width / 2, y - srcY - height / 2, 20);
                break;
            case 6:
                g.clipRect(x, y - height / 2, width, height);
                g.drawImage(image, x - srcX, y - srcY - height / 2, 20);
                break;
            case 10:
                g.clipRect(x - width, y - height / 2, width, height);
                g.drawImage(image, x - srcX - width, y - srcY - height / 2, 20);
                break;
            case 17:
                g.clipRect(x - width / 2, y, width, height);
                g.drawImage(image, x - srcX - width / 2, y - srcY, 20);
                break;
            case 20:
                g.clipRect(x, y, width, height);
                g.drawImage(image, x - srcX, y - srcY, 20);
                break;
            case 24:
                g.clipRect(x - width, y, width, height);
                g.drawImage(image, x - srcX - width, y - srcY, 20);
                break;
            case 33:
                g.clipRect(x - width / 2, y - height, width, height);
                g.drawImage(image, x - srcX - width / 2, y - srcY - height, 20);
                break;
            case 36:
                g.clipRect(x, y - height, width, height);
                g.drawImage(image, x - srcX, y - srcY - height, 20);
                break;

            case 40:
                g.clipRect(x - width, y - height, width, height);
                g.drawImage(image, x - srcX - width, y - srcY - height, 20);
                break;
        }


        g.setClip(0, 0, 240, 320);
    }


    /**
     * Draws only every step-th 1-pixel column or row; a 60-pixel-wide image with step 5 gives 12
     * columns at offsets 0, 5, ..., 55.
     */
    private void drawSliced(int x, int y, int step, Image image, Graphics g, boolean horizontal) {
        if (horizontal) {
            for (int offset = 0; offset < image.getWidth(); offset += step) {
                drawRegion(x + offset, y, 1, image.getHeight(), offset, 0, image, g);
            }

            return;
        }
        for (int offset = 0; offset < image.getHeight(); offset += step) {
            drawRegion(x, y + offset, image.getWidth(), 1, 0, offset, image, g);
        }

    }

    private static void drawTextBlock(int x, int y, int textY, int width, int height, int lineSpacing, String[] lines, Font font, Graphics g, boolean scrollable) {
        // A height of at most one line plus spacing prints a message and draws nothing.
        if (height <= font.getHeight() + lineSpacing) {
            System.out.println(new StringBuffer().append("heigth应至少大于").append(font.getHeight() + lineSpacing).toString());
            return;
        }

        // textY places the first line and y and height bound the visible area; text that fits is
        // drawn from y and textY is ignored.
        if (scrollable) {
            if (lines.length * (font.getHeight() + lineSpacing) <= height) {
                for (int line = 0; line < lines.length; line++) {
                    g.drawString(lines[line], x, y + line * (font.getHeight() + lineSpacing), 20);
                }
            } else {
                // Thumb length is height squared over the total height, and its offset follows how
                // far textY is above y. With height 259, a total of 315 and textY 56 above y, the
                // thumb is 212 long and starts 46 down, ending on the track's last pixel.
                int totalHeight = lines.length * (font.getHeight() + lineSpacing);
                int thumbHeight = (height * height) / totalHeight;
                int thumbY = y + (height * (y - textY)) / totalHeight;
                // Lines are clipped to the area while drawn, and the clip is reset to the full
                // screen afterwards.
                g.setClip(x, y, width, height);
                for (int line = 0; line < lines.length; line++) {
                    g.drawString(lines[line], x, textY + line * (font.getHeight() + lineSpacing), 20);
                }
                g.setColor(0);
                g.fillRect((x + width) - 5, y, 4, height - 1);
                g.setColor(0xFFFFFF);
                g.drawRect((x + width) - 5, y, 4, height - 1);
                g.fillRect((x + width) - 5, thumbY, 4, thumbHeight);
                g.setClip(0, 0, 240, 320);
            }
        } else {
            // Without scrolling, lines are drawn from y with no clip, so any overflow runs past
            // the area.
            for (int line = 0; line < lines.length; line++) {
                g.drawString(lines[line], x, y + line * (font.getHeight() + lineSpacing), 20);
            }

        }
    }

    /**
     * Greedy wrap one character at a time: a line keeps a character only while its width stays
     * below width. With 12-pixel glyphs and width 215, 17 characters (204) fit and the 18th (216)
     * moves down. Null text gives null and empty text an empty array.
     */
    private static String[] wrapText(int width, String text, Font font) {
        if (text == null) {
            return null;
        }
        if (width == 0) {
            width = 100;
        }
        if (font == null) {
            font = Font.getDefaultFont();
        }
        Vector lines = new Vector();
        StringBuffer line = null;
        for (int i = 0; i < text.length(); ) {
            if (line == null) {
                line = new StringBuffer();
            }
            line.append(text.charAt(i));
            int lineWidth = font.charsWidth(line.toString().toCharArray(), 0, line.toString().length());
            if (lineWidth < width) {
                i++;
                if (i == text.length()) {
                    lines.addElement(line);
                    line = null;
                }
            } else {
                // The index is not advanced here, so the removed character is tried again on a
                // fresh line.
                line.deleteCharAt(line.length() - 1);
                lines.addElement(line);
                line = null;
            }
        }
        String[] result = new String[lines.size()];
        for (int j = 0; j < lines.size(); j++) {
            result[j] = lines.elementAt(j).toString();
        }

        return result;
    }
}
