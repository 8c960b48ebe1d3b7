package unnamed;

/**
 * Receives the score client's results: a fetched table, a registration and a submit. sent is false
 * when the server could not be reached, and ok is false when it was not reached or refused.
 */
public interface Callback {
    void onTable(boolean sent, boolean ok, String[][] table, String message);

    void onRegister(boolean sent, boolean ok, String message);

    void onSubmit(boolean sent, boolean ok, String message);
}
