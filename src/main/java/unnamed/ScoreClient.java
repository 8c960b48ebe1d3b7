/*
 * Talks to a score server over HTTP POST from one background thread. The request methods store a
 * command code in a single pendingCommand slot, locked on the worker thread object. run polls that
 * slot every 200 ms, builds a form-encoded query, sends it with post and reports through the
 * Callback methods onRegister, onSubmit or onTable. A reply counts as success when it contains
 * "GCOK:"; otherwise parseError maps known "GCERR:" texts. State persists in two RMS stores: one
 * named from the game ID holds base URL and user name, and "userID" holds the ID the server
 * returned at registration.
 */
package unnamed;

import com.norvilia.moraba.Quiz;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Client for the online score system
 * 
 */
public final class ScoreClient implements Runnable {

	private static final int GC_VERSION = 2;

	/**
	 * Every query starts with this prefix followed by the command name, e.g. "gamecom=REGISTER".
	 */
	protected static final String GC_GET = "gamecom=";
	private static final String GC_REGISTER = "REGISTER";
	private static final String GC_SUBMIT = "SUBMITSCORE";
	private static final String GC_RESET = "RESETPASSWORD";
	private static final String GC_GETHIGHSCORES = "GETHIGHSCORES";
	protected static final String GC_AMPERSAND = "&";
	protected static final String GC_EQUALS = "=";

	protected static final String GCOK = "GCOK:";
	protected static final String GCERR = "GCERR:";

	// GC Error
	protected static final String GC_LOGIN_FAILED = GCERR + "Login Failed";
	protected static final String GC_NOT_LOGGED_IN = GCERR + "Not logged in";
	protected static final String GC_USER_EXISTS = GCERR + "username exists";
	protected static final String GC_USER_SHORT = GCERR + "username too short";
	protected static final String GC_USER_LONG = GCERR + "username too long";
	protected static final String GC_USER_ALPHA_NUM = GCERR
			+ "username not alphanumeric";
	protected static final String GC_USER_BANNED = GCERR + "username banned";
	protected static final String GC_PSW_SHORT = GCERR + "password too short";
	protected static final String GC_PSW_ALPHA_NUM = GCERR
			+ "password not alphanumeric";
	protected static final String GC_EMAIL_INVALID = GCERR
			+ "email is invalid";
	protected static final String GC_MOBILE_INVALID = GCERR
			+ "mobile number is invalid";
	protected static final String GC_REQUIRE = GCERR
			+ "mobile or email needed";
	protected static final String GC_GAMEID_INVALID = GCERR
			+ "Game ID invalid";
	protected static final String GC_USER_INVALID = GCERR
			+ "no such user is registered";
	protected static final String GC_SCORE_INVALID = GCERR + "Score invalid";

	private final String gameId;
	// record store name, derived from the game ID
	private final String recordName;

	/**
	 * Replaced by the saved value when loadSavedState finds a version 2 record, so the stored URL
	 * wins over the constructor argument.
	 */
	private String baseUrl;

	/*
	 * FIELDS
	 */

	protected String userName;

	private final Callback listener;

	private final Thread worker;

	/**
	 * score, numScores and userName are written by the request methods and read by the worker when
	 * it handles the matching command.
	 */
	private int score;
	private int numScores;
	/**
	 * Single command slot: 0 register, 2 submit, 3 top scores, 4 player scores, 5 password reset,
	 * -1 none. A new request overwrites one the worker has not yet taken.
	 */
	private int pendingCommand = -1;

	private boolean busy = false;

	private String lastError = null;

	/**
	 * 
	 * @param listener
	 *            receives the results
	 * @param baseUrl
	 *            address of the score server
	 * @param gameId
	 *            your game Id
	 */
	public ScoreClient(Callback listener, String baseUrl, String gameId) {
		this.listener = listener;
		this.baseUrl = baseUrl;
		this.gameId = gameId;

		// The store name is at most the first ten characters of the game ID, e.g. "abcdefghijkl"
		// gives "abcdefghij".
		this.recordName = gameId.substring(0, Math.min(gameId.length(), 10));

		// Runs before the worker starts, so no command can use baseUrl before the saved value is
		// loaded.
		loadSavedState();

		this.worker = new Thread(this);
		this.worker.start();
	}

	/**
	 * Record 1 holds an int version, then three fields, each written as an int byte length
	 * followed by that many bytes: base URL, user name and an unused third. Returns false when the
	 * store is empty, the version is not 2 or anything throws; fields read before a failure keep
	 * their new values.
	 */
	private boolean loadSavedState() {
		RecordStore rmsd = null;
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		try {
			// Opens up record store then gets records and updates instance
			// attributes
			rmsd = RecordStore.openRecordStore(recordName, true);
			// The store is created if missing, so a first run finds zero records and returns
			// false.
			if (null == rmsd || 0 == rmsd.getNumRecords()) {
				return false;
			}

			// RMS record IDs start at 1, so this is the first record ever added.
			bais = new ByteArrayInputStream(rmsd.getRecord(1));
			dis = new DataInputStream(bais);

			final int version = dis.readInt();
			switch (version) {
			case 2:
				int len;
				byte[] buff;

				buff = new byte[len = dis.readInt()];
				dis.read(buff, 0, len);
				this.baseUrl = new String(buff);

				buff = new byte[len = dis.readInt()];
				dis.read(buff, 0, len);
				this.userName = new String(buff);

				// third stored field is read but not used
				buff = new byte[len = dis.readInt()];
				dis.read(buff, 0, len);

				break;
			default:
				return false;
			}
		} catch (Exception e) {
			return false;
		} finally {
			try {
				if (dis != null) {
					dis.close();
				}
				if (bais != null) {
					bais.close();
				}
				rmsd.closeRecordStore();
			} catch (Exception e2) {
				// skip
			}
		}
		return true;
	}

	/**
	 * Writes record 1 in the layout loadSavedState reads, with an empty third field. Errors are
	 * ignored.
	 */
	private void saveState() {
		try {
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			final DataOutputStream dos = new DataOutputStream(baos);
			dos.writeInt(2);
			final String[] fields = { this.baseUrl, this.userName, "" };
			for (int i = 0; i < fields.length; i++) {
				final byte[] buff = fields[i].getBytes();
				dos.writeInt(buff.length);
				dos.write(buff);
			}
			Utils.putRecord(recordName, baos.toByteArray());
		} catch (Exception e) {
			// skip
		}
	}

	/**
	 * Locking on worker pairs with run, which reads and clears the slot under the same lock.
	 */
	public final void requestRegister() {
		synchronized (this.worker) {
			this.pendingCommand = 0;
		}
	}

	/**
	 * Queues a score submission.
	 * 
	 * @param playerName
	 *            the String
	 * @param score
	 *            the int
	 */
	public final void submitScore(String playerName, int score) {
		// The score and name are stored before the command code; the worker reads them when it
		// handles command 2.
		this.score = score;
		this.userName = playerName;
		synchronized (this.worker) {
			this.pendingCommand = 2;
		}
	}

	public final void requestTopScores(int numScores) {
		this.numScores = numScores;
		synchronized (this.worker) {
			this.pendingCommand = 3;
		}
	}

	public final void requestPlayerScores(int numScores) {
		this.numScores = numScores;
		synchronized (this.worker) {
			this.pendingCommand = 4;
		}
	}

	/**
	 * Never returns. Each pass takes, one at a time, every command queued since the last sleep,
	 * then sleeps 200 ms, so a request made while idle is picked up on the next poll.
	 */
	public final void run() {
		final StringBuffer sb = new StringBuffer();
		int cmd;

		while (true) {
			synchronized (this.worker) {
				// Reading and clearing together under the lock means a command set after this
				// point is seen by the next read rather than cleared unseen.
				cmd = this.pendingCommand;
				this.pendingCommand = -1;
			}
			while (-1 != cmd) {

				sb.delete(0, sb.length());

				switch (cmd) {
				case 0:
					try {
						sb.append(GC_GET);
						sb.append(GC_REGISTER);

						sb.append(GC_AMPERSAND).append("gameID").append(
								GC_EQUALS).append(this.gameId);
						sb.append(GC_AMPERSAND).append("gcversion").append(
								GC_EQUALS).append(GC_VERSION);

						final String answer = this.post(sb.toString());

						int at = answer.indexOf(GCOK, 0);
						if (-1 != at) {
							// Everything after the first five characters is kept as the user ID,
							// e.g. "GCOK:42" saves "42".
							final String userID = answer.substring(GCOK
									.length());
							saveUserId(userID);

							this.listener.onRegister(true, true, null);
							break;
						} else {
							// parseError only records lastError here; the listener receives the
							// raw reply text.
							this.parseError(answer);

							this.listener.onRegister(true, false, answer);
							break;
						}
					} catch (Exception e) {
						// sent=false marks that no reply was processed, such as when post throws
						// IOException for a non-200 status.
						this.listener.onRegister(false, false, "Exception "
								+ e.getMessage());
					}
					break;
				case 2:
					try {

						String userId = loadUserId();

						sb.append(GC_GET);
						sb.append(GC_SUBMIT);

						sb.append(GC_AMPERSAND).append("userID").append(
								GC_EQUALS).append(userId);
						sb
								.append(GC_AMPERSAND).append("name").append(GC_EQUALS)
								.append(this.userName);
						sb.append(GC_AMPERSAND).append("gameID").append(
								GC_EQUALS).append(this.gameId);
						sb.append(GC_AMPERSAND).append("score").append(
								GC_EQUALS).append(this.score);
						sb.append(GC_AMPERSAND).append("cheated").append(
								GC_EQUALS).append(false);
						sb.append(GC_AMPERSAND).append("gcversion").append(
								GC_EQUALS).append(GC_VERSION);

						// The quiz answer history is appended as given, without encoding.
						String history = Quiz.historyString();

						//write the answer history into stringbuffer
						sb.append(GC_AMPERSAND).append("answers").append(
								GC_EQUALS).append(history);

						String answer = this.post(sb.toString());

						int at = answer.indexOf(GCOK, 0);
						if (-1 != at) {
							// Base URL and user name are saved only after the server accepts a
							// score.
							saveState();
							this.listener.onSubmit(true, true, null);
							break;
						} else {
							// The listener gets the text after "GCERR:", e.g. "Score invalid", or
							// "Unknown error".
							answer = this.parseError(answer);

							this.listener.onSubmit(true, false, answer);
							break;
						}
					} catch (Exception e) {
						this.listener.onSubmit(false, false, e.getMessage());
					}

					break;
				case 3:
					this.fetchScores(false);
					break;
				case 4:
					this.fetchScores(true);
					break;
				case 5:

					try {
						sb.append(GC_GET);
						sb.append(GC_RESET);

						sb.append(GC_AMPERSAND).append("user").append(
								GC_EQUALS).append(this.userName);
						sb.append(GC_AMPERSAND).append("gcversion").append(
								GC_EQUALS).append(GC_VERSION);

						String answer = this.post(sb.toString());

						int at = answer
								.indexOf(GCOK, 0);
						// Password reset reports nothing to the listener; a failure only updates
						// lastError through parseError.
						if (-1 != at) {
							// ok
						} else {
							answer = this.parseError(answer);
						}
					} catch (Exception e) {

					}

					break;
				}

				// Takes any command set while this one ran, so queued work is handled before the
				// next sleep.
				synchronized (this.worker) {
					cmd = this.pendingCommand;
					this.pendingCommand = -1;
				}
			}
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				// skip
			}
		}
	}

	/*
	 * COMMAND
	 */

	/**
	 * Communicate with the HTTP Server and return the result
	 * 
	 * @param content
	 *            content
	 * @return String.
	 * @throws IOException
	 */
	private final String post(String content) throws IOException {
		OutputStream os = null;
		InputStream is = null;
		String out;
		HttpConnection conn = null;
		try {
			// The query string goes in the request body, not the URL.
			conn = (HttpConnection) Connector.open(this.baseUrl,
					Connector.READ_WRITE);
			conn.setRequestMethod("POST");

			conn.setRequestProperty("User-Agent", this.getClass().getName());
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");

			os = conn.openOutputStream();
			os.write(content.getBytes());

			// getResponseCode sends the request; any status but 200 throws IOException, which
			// every caller catches as a send failure.
			final int status = conn.getResponseCode();

			if (status == HttpConnection.HTTP_OK) {
				is = conn.openInputStream();
				int pt = -1;
				// With a known length the body is read until that many bytes have come. Otherwise it
				// is read byte by byte to end of stream, each byte widened to a char.
				final int length = (int) conn.getLength();
				if (length > 0) {
					final byte[] data = new byte[length];
					int n = 0;
					// Loops because read may return fewer bytes than asked; e.g. length 10 read as
					// 6 then 4 ends with n = 10. End of stream stops the loop early.
					while (n < length && -1 != (pt = is.read(data, n, length - n))) {
						n += pt;
					}
					out = new String(data);
				} else {
					final StringBuffer sb = new StringBuffer();
					while (-1 != (pt = is.read())) {
						sb.append((char) pt);
					}
					out = sb.toString();
				}

			} else {
				out = null;
				System.out.println("not ok");
				throw new IOException();

			}
		} finally {
			// An IOException while closing is swallowed, leaving the result or the pending
			// exception as it was.
			try {
				if (is != null) {
					is.close();
				}
				if (os != null) {
					os.close();
				}
				if (conn != null) {
					conn.close();

				}
			} catch (IOException e) {
				// skip
			}
		}
		return out;
	}

	/**
	 * Deleting the store makes ScoreScreen.hasSavedUser false, so the next score submission
	 * registers again first.
	 */
	public static void clearUserId() {
		try {
			RecordStore.deleteRecordStore("userID");
		} catch (Exception e) {
			// skip
		}

	}

	/**
	 * Each call adds another record, while loadUserId reads only one of them. Failures are
	 * ignored.
	 */
	private static void saveUserId(String id) {

		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("userID", true);
			rs.addRecord(id.getBytes(), 0, id.length());
			rs.closeRecordStore();
		} catch (Exception e) {
			// skip
		}
	}

	/**
	 * The store is opened without creating it, so a missing or empty store throws and yields
	 * "NoID". With no comparator, the enumeration order is left to RMS.
	 */
	private static String loadUserId() {

		RecordStore rs = null;
		String id;
		try {
			rs = RecordStore.openRecordStore("userID", false);
			RecordEnumeration re = rs.enumerateRecords(null, null, false);
			id = new String(re.nextRecord());
			System.out.println(id);
		} catch (Exception e) {
			id = "NoID";

		} finally {
			try {
				if (null != rs) {
					rs.closeRecordStore();
				}
			} catch (Exception e) {
				// skip
			}
		}
		return id;
	}

	/**
	 * Example query with userOnly:
	 * "gamecom=GETHIGHSCORES&gameID=G1&numScores=10&user=bob&gcversion=2". On success onTable gets
	 * a table whose rows hold three strings each.
	 */
	private final void fetchScores(boolean userOnly) {
		try {
			// URL call/POST
			final StringBuffer sb = new StringBuffer();
			sb.append(GC_GET);
			sb.append(GC_GETHIGHSCORES);
			sb.append(GC_AMPERSAND).append("gameID").append(GC_EQUALS).append(
					this.gameId);
			sb.append(GC_AMPERSAND).append("numScores").append(GC_EQUALS)
					.append(this.numScores);
			if (userOnly) {
				sb.append(GC_AMPERSAND).append("user").append(GC_EQUALS)
						.append(this.userName);
			}
			sb.append(GC_AMPERSAND).append("gcversion").append(GC_EQUALS)
					.append(GC_VERSION);

			String resp = this.post(sb.toString());

			int at = resp.indexOf(GCOK, 0);
			if (-1 != at) {
				String[][] table;
				try {

					int pt = 0;

					final Vector tokens = Utils.split(resp, '|', at, resp
							.length());

					// token 1 holds the row count, rows of three follow
					pt++;
					final int total = Integer.parseInt((String) tokens
							.elementAt(pt));

					// E.g. count "2" followed by tokens a,b,c,d,e,f gives rows {a,b,c} and
					// {d,e,f}; fewer tokens than count times three throws and goes to the catch
					// below.
					table = new String[total][3];
					for (int i = 0; i < total; i++) {
						pt++;
						table[i][0] = (String) tokens.elementAt(pt);
						pt++;
						table[i][1] = (String) tokens.elementAt(pt);
						pt++;
						table[i][2] = (String) tokens.elementAt(pt);
					}
				} catch (Exception e) {
					// A malformed table is still reported with sent and ok true, a null table and
					// the exception message.
					this.listener.onTable(true, true, null, e.getMessage());
					return;
				}
				this.listener.onTable(true, true, table, null);
				return;
			} else {
				String error = parseError(resp);
				this.listener.onTable(true, false, null, error);
				return;
			}
		} catch (Exception e) {
			this.listener.onTable(false, false, null, e.getMessage());
		}
	}

	/**
	 * Tests the known error texts in a fixed order, and the first one found in the reply wins.
	 * lastError keeps the full constant and the return value drops the "GCERR:" prefix, e.g. a
	 * reply containing "GCERR:username banned" returns "username banned". No match sets lastError
	 * to "GCERR:" and returns "Unknown error".
	 */
	private String parseError(String res) {
		int at;
		// login failed
		at = res.indexOf(GC_LOGIN_FAILED, 0);
		if (-1 != at) {
			this.lastError = GC_LOGIN_FAILED;
		} else {
			at = res.indexOf(GC_NOT_LOGGED_IN, 0);
			if (-1 != at) {
				this.lastError = GC_NOT_LOGGED_IN;
			} else if ((at = res.indexOf(GC_USER_EXISTS, 0)) != -1) {
				this.lastError = GC_USER_EXISTS;
			} else if ((at = res.indexOf(GC_USER_SHORT, 0)) != -1) {
				this.lastError = GC_USER_SHORT;
			} else if ((at = res.indexOf(GC_USER_LONG, 0)) != -1) {
				this.lastError = GC_USER_LONG;
			} else if ((at = res.indexOf(GC_USER_ALPHA_NUM, 0)) != -1) {
				this.lastError = GC_USER_ALPHA_NUM;
			} else if ((at = res.indexOf(GC_USER_BANNED, 0)) != -1) {
				this.lastError = GC_USER_BANNED;
			} else if ((at = res.indexOf(GC_PSW_SHORT, 0)) != -1) {
				this.lastError = GC_PSW_SHORT;
			} else if ((at = res.indexOf(GC_PSW_ALPHA_NUM, 0)) != -1) {
				this.lastError = GC_PSW_ALPHA_NUM;
			} else if ((at = res.indexOf(GC_EMAIL_INVALID, 0)) != -1) {
				this.lastError = GC_EMAIL_INVALID;
			} else if ((at = res.indexOf(GC_MOBILE_INVALID, 0)) != -1) {
				this.lastError = GC_MOBILE_INVALID;
			} else if ((at = res.indexOf(GC_REQUIRE, 0)) != -1) {
				this.lastError = GC_REQUIRE;
			} else if ((at = res.indexOf(GC_GAMEID_INVALID, 0)) != -1) {
				this.lastError = GC_GAMEID_INVALID;
			} else if ((at = res.indexOf(GC_USER_INVALID, 0)) != -1) {
				this.lastError = GC_USER_INVALID;
			} else if ((at = res.indexOf(GC_SCORE_INVALID, 0)) != -1) {
				this.lastError = GC_SCORE_INVALID;
			} else {
				this.lastError = GCERR;
				return "Unknown error";
			}
		}
		return this.lastError.substring(GCERR.length());
	}
}
