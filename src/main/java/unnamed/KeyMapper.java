package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Turns device key codes into the codes the game reads: keys 1..9 give 201..209, 0 gives 210, *
 * 211 and # 212; the game actions UP, DOWN, LEFT, RIGHT and FIRE give 221..225; the left and right
 * soft keys give -201 and -202; anything else gives 0.
 */
public final class KeyMapper {

    private KeyMapper() {
    }

    public static final int translate(int keyCode) {
        if (Canvas.KEY_NUM1 <= keyCode && keyCode <= Canvas.KEY_NUM9) {
            return 200 + keyCode - Canvas.KEY_NUM0;
        }

        switch (keyCode) {
            case Canvas.KEY_NUM0:
                return 210;
            case Canvas.KEY_STAR:
                return 211;
            case Canvas.KEY_POUND:
                return 212;
            case -6:
                return -201;
            case -7:
                return -202;
        }

        switch (GameScreen.instance.getGameAction(keyCode)) {
            case Canvas.UP:
                return 221;
            case Canvas.DOWN:
                return 222;
            case Canvas.LEFT:
                return 223;
            case Canvas.RIGHT:
                return 224;
            case Canvas.FIRE:
                return 225;
        }

        return 0;
    }
}
