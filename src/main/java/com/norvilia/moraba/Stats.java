/*
 * Holds a count of correct answers out of a total, plus a finished flag.
 */
package com.norvilia.moraba;

final class Stats {
   public int correct;
   public int total;
   public boolean finished;
}
