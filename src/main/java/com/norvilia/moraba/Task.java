package com.norvilia.moraba;

/**
 * What MorrisGame runs when an animation ends.
 */
abstract class Task {

    Task(final MorrisGame game) {
    }

    public abstract void run();
}
