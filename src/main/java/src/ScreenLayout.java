/*
 * Holds fixed tables and screen positions. Interface fields are set once, when the interface is
 * first initialized, so the GameUtils sizes must already be filled when any of them is first read.
 */
package src;

public interface ScreenLayout {

    int[] ANGLES = {0, 90, 180, 270, 45, 135, 225, 315};
    int[] DIGIT_KEYS = {52, 53, 54, 55, 56, 57, 52, 53, 54};

    int MENU_WIDTH = GameUtils.width - 12;
    int MENU_Y = GameUtils.halfHeight - 24 - 6;
    int FOOTER_Y = GameUtils.halfHeight + 24;

    int ITEM_WIDTH = MENU_WIDTH;
    int ITEM_Y = MENU_Y;
    int RIGHT_COL_X = GameUtils.halfWidth + 48;

    int CENTER_X = GameUtils.halfWidth;
    int FOOTER_TEXT_Y = FOOTER_Y + 6;
    int LEFT_COL_X = GameUtils.halfWidth + 24;

    /**
     * On a 176-wide screen, MENU_WIDTH is 164 and HALF_ITEM_X is 6 + 82 + 6 = 94.
     */
    int HALF_ITEM_X = 6 + (MENU_WIDTH >> 1) + 6;
    int LEFT_INSET = (MENU_WIDTH >> 1) - 12 - 6;
    int TITLE_Y = MENU_Y - 24;
    int HINT_Y = FOOTER_Y + 12;

    int LEFT_X = LEFT_INSET;
    int TITLE_TOP = TITLE_Y;

    int[] TIME_LIMITS = {0, 2500, 1700, 1400, 1000};
    int[] SCORE_STEPS = {0, 3000, 4500, 6000};
}
