package com.norvilia.moraba;

/**
 * For each level 0..3 the tile images that MorrisGame lays out n by n as the 240x320 background.
 */
final class LevelData {
    static final String[][] imageSets = {
        { "/level0.png" },
        { "/level1.png" },
        { "/level2.png" },
        { "/level3.png" }
    };

    private LevelData() {
    }
}
