package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A Style cut from an image by four split points (outer start, inner start, inner end, outer
 * end): the corners are drawn as they are, the edges and the centre are repeated to fill the box.
 */
public final class Ninegrid extends Style {
    private final Image image;
    private final boolean fillCentre;
    // Source columns and rows: start and size of the left, middle and right parts.
    private final int[] sourceX;
    private final int[] sourceW;
    private final int[] sourceY;
    private final int[] sourceH;

    public Ninegrid(Image image, Point outerStart, Point innerStart, Point innerEnd,
            Point outerEnd, boolean fillCentre) {
        super(new Point(innerStart.x - outerStart.x, innerStart.y - outerStart.y),
                new Point(outerEnd.x - innerEnd.x, outerEnd.y - innerEnd.y));
        this.image = image;
        this.fillCentre = fillCentre;
        this.sourceX = new int[] { outerStart.x, innerStart.x, innerEnd.x };
        this.sourceW = new int[] { margin.x, innerEnd.x - innerStart.x, padding.x };
        this.sourceY = new int[] { outerStart.y, innerStart.y, innerEnd.y };
        this.sourceH = new int[] { margin.y, innerEnd.y - innerStart.y, padding.y };
    }

    public final void paint(Graphics g, int x, int y, int w, int h, int anchor) {
        if (0 != (anchor & Graphics.RIGHT)) {
            x -= w;
        } else if (0 != (anchor & Graphics.HCENTER)) {
            x -= w >> 1;
        }
        if (0 != (anchor & Graphics.BOTTOM)) {
            y -= h;
        } else if (0 != (anchor & Graphics.VCENTER)) {
            y -= h >> 1;
        }

        final int[] targetX = { x, x + margin.x, x + w - padding.x };
        final int[] targetW = { margin.x, w - margin.x - padding.x, padding.x };
        final int[] targetY = { y, y + margin.y, y + h - padding.y };
        final int[] targetH = { margin.y, h - margin.y - padding.y, padding.y };

        final int cx = g.getClipX();
        final int cy = g.getClipY();
        final int cw = g.getClipWidth();
        final int ch = g.getClipHeight();

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                if ((1 == row && 1 == column && !fillCentre) || 0 >= targetW[column]
                        || 0 >= targetH[row] || 0 >= sourceW[column] || 0 >= sourceH[row]) {
                    continue;
                }

                // The part is repeated across its target and the clip cuts the last copy.
                g.clipRect(targetX[column], targetY[row], targetW[column], targetH[row]);
                for (int ty = targetY[row]; ty < targetY[row] + targetH[row]; ty += sourceH[row]) {
                    for (int tx = targetX[column]; tx < targetX[column] + targetW[column];
                            tx += sourceW[column]) {
                        g.drawRegion(image, sourceX[column], sourceY[row], sourceW[column],
                                sourceH[row], Sprite.TRANS_NONE, tx, ty,
                                Graphics.TOP | Graphics.LEFT);
                    }
                }
                g.setClip(cx, cy, cw, ch);
            }
        }
    }
}
