package unnamed;

/**
 * Receives table contents with a header, answer outcomes and hint outcomes, each with visibility
 * or status flags.
 */
public interface Callback {
        void onTable(boolean visible, boolean animated, String[][] table, String header);

        void onAnswer(boolean answered, boolean back, String message);

        void onHint(boolean ok, boolean noAlarm, String message);
    }
