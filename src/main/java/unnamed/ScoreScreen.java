/*
 * Runs the dialog flow for sending a score and viewing score tables on top of a ScoreClient.
 * submitScore registers first when no "userID" record exists and then submits. The client's
 * callbacks and softKey move between numbered states, and each state change builds a fresh Dialog.
 * paint and key events go to the current dialog, and isIdle is true once no dialog is shown.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

/**
 * States: 0 idle, 2 user details, 3 registering, 4 register error, 8 submitting, 9 submit error,
 * 10 fetching, 11 fetch error, 12 table. mode: 2 register then submit, 3 top, 4 player, -1 none.
 * Callbacks arrive on the client's worker thread.
 */
public final class ScoreScreen implements Callback, Drawable {

	/**
	 * Alignment and width for each of the three columns of every table row, by position.
	 */
	private static final int[] columnAlign = { Graphics.LEFT, Graphics.HCENTER, Graphics.RIGHT };

	private static final int[] columnWidths = { 10, 60, 40 };

	private final ScoreClient client;

	private final Label titleStyle;
	private final Label buttonStyle;
	private final Button labelStyle;
	private final Button tableStyle;

	private Dialog dialog;

	private int state;
	private TextField nameField;

	private final TextField inputStyle;

	private int score;

	private String playerName;

	private int mode;

	private final Sprite cursor;

	/**
	 * Creates a new ScoreScreen object.
	 */
	public ScoreScreen(String baseUrl, String gameId, Label titleStyle,
			Label buttonStyle, Label labelStyle, Button buttonStyle2, Button tableStyle,
					TextField inputStyle, Sprite cursor) {

		this.dialog = null;

		this.state = 0;

		// score is -1 when unset; in fetch modes it carries the requested row count instead.
		this.score = -1;
		this.playerName = "";

		this.mode = -1;

		this.client = new ScoreClient(this, baseUrl, gameId);

		this.titleStyle = titleStyle;
		this.buttonStyle = buttonStyle;
		this.labelStyle = buttonStyle2;
		this.tableStyle = tableStyle;
		this.inputStyle = inputStyle;

		this.cursor = cursor; 
		
	}

	/**
	 * Does nothing if already in the state, so a repeated error state keeps its old text. State 0,
	 * and any state without a case, drop the dialog and reset score and mode.
	 */
	private final void showState(int state, String error, int step) {
		if (state == this.state) {
			return;
		}
		this.state = state;

		switch (this.state) {
		// user information
		case 2: {

			final MenuItem[] quitCommands = new MenuItem[] {
					new Label(this.buttonStyle, "Ok"),
					new Label(this.buttonStyle, "Cancel") };

			this.dialog = new Dialog(new Label(this.titleStyle, "USER DETAILS"),
					quitCommands, this, cursor);

			// username
			this.dialog.add(new Button(this.labelStyle, "Username*"));
			// A step above zero, as after a failed registration, prefills the name with the
			// client's userName.
			final boolean registered = step > 0;
			this.nameField = new TextField(this.inputStyle, (registered ? this.client.userName
					: ""));
			this.dialog.add(this.nameField);

			break;
		}

		case 3: {
			this.dialog = new Dialog(new Label(this.titleStyle, "REGISTERING"),
					null, this, cursor);
			this.dialog.add(new Button(this.labelStyle, "Please wait.."));
			break;
		}

		case 8: {
			this.dialog = new Dialog(new Label(this.titleStyle, "SUBMITTING"),
					null, this, cursor);
			this.dialog.add(new Button(this.labelStyle, "Please wait.."));
			break;
		}

		case 10: {
			this.dialog = new Dialog(new Label(this.titleStyle,
					"GETTING SCORES"), null, this, cursor);
			this.dialog.add(new Button(this.labelStyle, "Please wait.."));
			break;
		}

		case 4:
		case 9:
		case 11: {
			final MenuItem[] quitCommands = new MenuItem[] {
					new Label(this.buttonStyle, "Ok"),
					new Label(this.buttonStyle, "") };
			this.dialog = new Dialog(new Label(this.titleStyle, "ERROR"),
					quitCommands, this, cursor);
			this.dialog.add(new Button(this.labelStyle, error));
			break;
		}

		case 12: {
			// The second soft key names the other list: while top scores are shown it offers
			// "Player".
			final String label = this.mode == 3 ? "Player" : "Top";
			final MenuItem[] quitCommands = new MenuItem[] {
					new Label(this.buttonStyle, "Ok"),
					new Label(this.buttonStyle, label) };
			this.dialog = new Dialog(new Label(this.titleStyle, "HIGH SCORES"),
					quitCommands, this, cursor);
			break;
		}

		case 0:
		default: {
			this.dialog = null;

			this.score = -1;

			this.mode = -1;

			break;
		}

		}
	}

	public final void submitScore(int score, String name) {
		this.score = score;
		this.playerName = name;

		// A saved user ID skips registration; otherwise mode 2 makes the register callback
		// continue with the submit.
		if (!hasSavedUser()) {
			this.mode = 2;
			this.showState(3, null, 0);
			this.client.requestRegister();
		} else {
			this.mode = -1;
			this.showState(8, null, 0);

			this.client.submitScore(this.playerName, score);
		} 
	}

	/**
	 * Opens the store without creating it, so a missing store throws and gives false; true needs
	 * at least one record.
	 */
	private static boolean hasSavedUser() {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("userID", false);
			int n = rs.getNumRecords();
			rs.closeRecordStore();
			if (n > 0) {
				return true;
			} else
				return false;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Reuses score to carry the row count, which advance passes to requestTopScores.
	 */
	public final void fetchScores(int count) {
		this.score = count;
		this.mode = 3;
		this.advance();
	}

	public final boolean isIdle() {
		return this.dialog == null;
	}

	/*
	 * 
	 * INTERFACE
	 */
	public final void paint(Graphics g, int w, int h) {
		if (this.dialog != null) {
			this.dialog.paint(g, 0, 0, w, h, Graphics.TOP | Graphics.LEFT);
		}
	}

	public final void keyPressed(int keyCode) {
		if (this.dialog != null) {
			this.dialog.keyPressed(keyCode);
		}
	}

	public final void keyReleased(int keyCode) {
		if (this.dialog != null) {
			this.dialog.keyReleased(keyCode);
		}
	}

	/*
	 * 
	 * CALLBACKS
	 */

	public final void onRegister(boolean sent, boolean ok, String message) {
		// registered
		if (ok && sent) {
			// On success advance continues with whatever mode is set; mode -1 leaves the
			// registering dialog in place.
			this.advance();
		}
		// register failed
		else {
			this.showState(4, message, 0);
		}
	}

	/**
	 * Only modes 2, 3 and 4 start a request; any other mode does nothing.
	 */
	private final void advance() {
		switch (this.mode) {
		case 2:
			this.showState(8, null, 0);
			this.client.submitScore(this.playerName, this.score);
			break;
		case 3:
			this.showState(10, null, 0);
			this.client.requestTopScores(this.score);
			break;
		case 4:
			this.showState(10, null, 0);
			this.client.requestPlayerScores(this.score);
			break;
		}
	}

	public final void onSubmit(boolean sent, boolean ok, String message) {
		// submitted
		if (ok && sent) {
			this.showState(0, null, 0);
		}
		// submit failed
		else {
			this.showState(9, message, 0);
		}
	}

	public final void onTable(boolean sent, boolean ok, String[][] table,
			String message) {
		// fetched scores
		if (ok && sent) {
			// If state 12 is already shown, showState returns early and the new list is added to
			// the existing dialog.
			this.showState(12, null, 0);
			final RowList l = new RowList(this.tableStyle);
			for (int i = 0; i < table.length; i++) {
				l.addRow(table[i], columnAlign, columnWidths);
			}
			this.dialog.add(l);
		} else {
			this.showState(11, message, 0);
		}
	}

	public final void onCommand(MenuItem item) {
		switch (this.state) {

		case 1: {
			String s = ((Button) item).getText();

			if (s.equals("Submit")) {
				this.showState(2, null, 0);
			}
			break;
		}
		}
	}

	public final void softKey(int code) {
		// Code 0 takes the Ok path; any other code takes the second-key path.
		if (code == 0) {
			switch (this.state) {
			case 2:
				// mode is left as set, so when state 4 sends the user back here with mode 2, a
				// successful register still goes on to submit.
				this.playerName = this.nameField.getText();
				this.showState(3, null, 0);
				this.client.requestRegister();
				break;
			case 4:
				this.showState(2, null, 1);
				break;
			case 9:
			case 11:
				// State 1 has no case in showState, so the dialog is dropped and score and mode
				// reset as for state 0, while state stays 1.
				this.showState(1, null, 0);
				break;
			default:
				this.showState(0, null, 0);
				break;
			}
		} else {
			switch (this.state) {
			case 2:
				this.showState(1, null, 0);
				break;
			case 12:
				// Toggles between lists: top switches to player scores, and anything else goes
				// back to top through fetchScores, with score still holding the row count.
				if (this.mode == 3) {
					mode = 4;
					this.advance();
				} else {
					this.fetchScores(this.score);
				}
				break;
			default:
				this.showState(0, null, 0);
				break;
			}

		}
	}
}
