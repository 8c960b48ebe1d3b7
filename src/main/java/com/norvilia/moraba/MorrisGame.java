/*
 * Runs a Morris-style game between the player and a computer opponent, on a 24-spot board stored
 * as board[position][level]: 8 positions around each of 3 nested squares, where 0 is empty, 1 to
 * 40 is a player piece and above 40 is an AI piece. The state field drives everything. keyPressed
 * moves the cursor and starts player plays, tick runs the AI whenever no animation is playing, and
 * paint draws the current screen. Each play (placing, taking or moving) starts a 1000 ms
 * animation. When the animation's time is used up, paint runs the pending action object and
 * recomputes selectionActive. When the player completes a mill, a three-answer quiz appears, and
 * only a right answer leads to taking an AI piece. The static methods at the end read and write
 * the private fields of a given game from outside the instance.
 */
package com.norvilia.moraba;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.BitmapFont;
import unnamed.GameScreen;
import unnamed.KeyMapper;
import unnamed.Label;
import unnamed.Ninegrid;
import unnamed.Painter;
import unnamed.Point;
import unnamed.SoundPlayer;
import unnamed.Utils;

/**
 * Only one game exists at a time, held in instance. create replaces it and release drops it.
 */
public final class MorrisGame implements Painter {

   /**
    * Consulted by updateSelection for player placements and moves, and by tryFormMill and
    * tryBuildLine before each planned AI placement.
    */
   private TurnRing turns;
   /**
    * While true, tick returns before any game logic, so the AI, the animation countdown and the
    * layout all stand still.
    */
   protected boolean paused;
   /**
    * Only one of the Nal and The image pairs is loaded, chosen by SaveData difficulty in the
    * constructor. paint makes the same test, so the pair it reads is always the loaded one.
    */
   private Image wrongImageThe;
   private Image wrongImageNal;
   private Image rightImageThe;
   private Image rightImageNal;
   /**
    * The single live game. It is set by create and cleared by release or by a failed create.
    */
   protected static MorrisGame instance;
   /**
    * Bit 0x20 is the pause request from keyPressed. tick clears every bit on each tick it does not
    * pause, so a request is acted on at most once.
    */
   private int inputFlags;
   /**
    * Gets the same pause bit but is cleared only when tick acts on a pause.
    */
   private int pressedFlags;
   
   private BitmapFont font;
/**
 * Values of state. 0 to 4 are the player's turns and the player's win, 5 to 9 are the AI's, and 10
 * to 12 are the quiz screens shown after a player mill.
 */
static final byte STATE_PLAYER_PUT = 0;
static final byte STATE_PLAYER_TAKE = 1;
static final byte STATE_PLAYER_SELECT_PIECE = 2;
static final byte STATE_PLAYER_SELECT_SPOT = 3;
static final byte STATE_PLAYER_WIN = 4;
static final byte STATE_AI_PUT = 5;
static final byte STATE_AI_TAKE = 6;
static final byte STATE_AI_SELECT_PIECE = 7;
static final byte STATE_AI_SELECT_SPOT = 8;
static final byte STATE_AI_WIN = 9;
static final byte STATE_MENU = 10;
static final byte STATE_RIGHT_ANSWER = 11;
static final byte STATE_WRONG_ANSWER = 12;
      /**
       * The source spot for an AI move from anywhere. findMove writes it when it returns 4 for
       * side 2, and tryMove case 4 reads it, so findMove must have run for the same destination
       * first. canMoveAny also rewrites it as it scans.
       */
      private int targetPos = -1;
      private int targetLevel = -1;
      /**
       * Position 0 to 7 runs clockwise from the top-left corner; even positions are corners and
       * odd ones midpoints. Level 0 is the outer square and level 2 the inner one.
       */
      private final int[][] board;
      private Image whitePieceImage;
      private Image blackPieceImage;
      private Image selectorImage;
      private Image selectorInactiveImage;
      private Image handImage;
      private Image handInactiveImage;
      /**
       * Whether confirming at the cursor acts in the current state. It is set by updateSelection
       * and keyPressed, and paint also uses it to choose the active or inactive cursor image.
       */
      private boolean selectionActive;
      /**
       * The width of the piece image, used by handPosition to centre the hand rows on their line.
       */
      private int pieceSize;
      /**
       * Top-left corner of the 180 by 180 pixel playing grid, recomputed on every tick from the
       * screen size.
       */
      private Point boardOrigin;
   /**
    * Cell on a 7 by 7 grid for each [position][level], with x as the column and y as the row.
    * Example: position 3 is the right midpoint, so level 0 is cell (6, 3) and level 2 is cell (4,
    * 3). spotPosition and paint multiply these by 30 pixels.
    */
   private final Point[][] spotCoords = new Point[][] {
      new Point[] {
      new Point( 0, 0 ), new Point( 1, 1 ),
      new Point( 2, 2 ) },
      new Point[] {
      new Point( 3, 0 ), new Point( 3, 1 ),
      new Point( 3, 2 ) },
      new Point[] {
      new Point( 6, 0 ), new Point( 5, 1 ),
      new Point( 4, 2 ) },
      new Point[] {
      new Point( 6, 3 ), new Point( 5, 3 ),
      new Point( 4, 3 ) },
      new Point[] {
      new Point( 6, 6 ), new Point( 5, 5 ),
      new Point( 4, 4 ) },
      new Point[] {
      new Point( 3, 6 ), new Point( 3, 5 ),
      new Point( 3, 4 ) },
      new Point[] {
      new Point( 0, 6 ), new Point( 1, 5 ),
      new Point( 2, 4 ) },
      new Point[] {
      new Point( 0, 3 ), new Point( 1, 3 ),
      new Point( 2, 3 ) }
   };
      /**
       * moveTable[direction][position][level] gives the spot the cursor moves to, as a Point whose
       * x is the position and y the level. Directions 0 to 3 go up, down, left and right, wrapping
       * at the edges. Directions 4 to 7 are diagonals and exist only for the two corner positions
       * on that diagonal; the other entries are null. Example: direction 0 from position 7, level
       * 0 (cell (0, 3)) gives position 0, level 0 (cell (0, 0)). From position 1, level 0, at the
       * top, it wraps to position 5, level 0, at the bottom.
       */
      private Point[][][] moveTable = {
{{new Point(6,0),new Point(6,1),new Point(6,2)},
 {new Point(5,0),new Point(1,0),new Point(1,1)},
 {new Point(4,0),new Point(4,1),new Point(4,2)},
 {new Point(2,0),new Point(2,1),new Point(2,2)},
 {new Point(3,0),new Point(3,1),new Point(3,2)},
 {new Point(5,1),new Point(5,2),new Point(1,2)},
 {new Point(7,0),new Point(7,1),new Point(7,2)},
 {new Point(0,0),new Point(0,1),new Point(0,2)}},
{{new Point(7,0),new Point(7,1),new Point(7,2)},
 {new Point(1,1),new Point(1,2),new Point(5,2)},
 {new Point(3,0),new Point(3,1),new Point(3,2)},
 {new Point(4,0),new Point(4,1),new Point(4,2)},
 {new Point(2,0),new Point(2,1),new Point(2,2)},
 {new Point(1,0),new Point(5,0),new Point(5,1)},
 {new Point(0,0),new Point(0,1),new Point(0,2)},
 {new Point(6,0),new Point(6,1),new Point(6,2)}},
{{new Point(2,0),new Point(2,1),new Point(2,2)},
 {new Point(0,0),new Point(0,1),new Point(0,2)},
 {new Point(1,0),new Point(1,1),new Point(1,2)},
 {new Point(3,1),new Point(3,2),new Point(7,2)},
 {new Point(5,0),new Point(5,1),new Point(5,2)},
 {new Point(6,0),new Point(6,1),new Point(6,2)},
 {new Point(4,0),new Point(4,1),new Point(4,2)},
 {new Point(3,0),new Point(7,0),new Point(7,1)}},
{{new Point(1,0),new Point(1,1),new Point(1,2)},
 {new Point(2,0),new Point(2,1),new Point(2,2)},
 {new Point(0,0),new Point(0,1),new Point(0,2)},
 {new Point(7,0),new Point(3,0),new Point(3,1)},
 {new Point(6,0),new Point(6,1),new Point(6,2)},
 {new Point(4,0),new Point(4,1),new Point(4,2)},
 {new Point(5,0),new Point(5,1),new Point(5,2)},
 {new Point(7,1),new Point(7,2),new Point(3,2)}},
{{new Point(4,0),new Point(0,0),new Point(0,1)},
 null,
 null,
 null,
 {new Point(4,1),new Point(4,2),new Point(0,2)},
 null,
 null,
 null},
{null,
 null,
 {new Point(2,1),new Point(2,2),new Point(6,2)},
 null,
 null,
 null,
 {new Point(2,0),new Point(6,0),new Point(6,1)},
 null},
{{new Point(0,1),new Point(0,2),new Point(4,2)},
 null,
 null,
 null,
 {new Point(0,0),new Point(4,0),new Point(4,1)},
 null,
 null,
 null},
{null,
 null,
 {new Point(6,0),new Point(2,0),new Point(2,1)},
 null,
 null,
 null,
 {new Point(6,1),new Point(6,2),new Point(2,2)},
 null}
      };
      /**
       * Holds one of the STATE_ values. tick, keyPressed, paint and updateSelection all branch on
       * it.
       */
      private int state;
      /**
       * playerInHand and aiInHand count pieces not yet placed. Both start at 12 in reset, and
       * paint draws them first in each side's row.
       */
      private int playerInHand;
      private int aiInHand;
      /**
       * aiPlaced and playerPlaced count the other side's pieces that have been captured. paint
       * draws them after the hand pieces in the capturing side's row. At 9, the other side has 3
       * pieces left and may move from anywhere. At 10 or more, nextPlayerState or nextAiState ends
       * the game.
       */
      private int aiPlaced;
      private int playerPlaced;
      /**
       * Changed only through moveTable, so the cursor always names a valid spot.
       */
      private int cursorPos;
      private int cursorLevel;
      /**
       * The spot of the last AI placement, move destination or take. chooseNextState tests it for
       * a new AI mill.
       */
      private int lastMovePos;
      private int lastMoveLevel;
      /**
       * The source spot chosen in STATE_PLAYER_SELECT_PIECE, read when the destination is
       * confirmed.
       */
      private int selectedPos;
      private int selectedLevel;
      /**
       * The source of the player's last move. It is -1 after reset.
       */
      private int lastFromPos;
      private int lastFromLevel;
      /**
       * Both flags are cleared in reset and are otherwise changed only through the static
       * accessors.
       */
      private boolean millFormed;
      private boolean pendingTake;
      /**
       * Milliseconds left in the running animation. It is set to 1000 when a play starts and
       * lowered by tick. paint ends the animation once the value reaches 0 or less.
       */
      private int animTimer;
      /**
       * While true, keyPressed ignores keys and tick skips the AI, so only one play is in flight
       * at a time.
       */
      private boolean animating;
      private Point animFrom;
      private Point animTo;
   /**
    * The action paint runs once the animation ends. Each play builds a new one that holds this
    * game and the data it needs.
    */
   private Task animation;
      private Image animImage;
      /**
       * The highlighted quiz answer, 0 to 2. keyPressed wraps it at both ends, and initMenu does
       * not reset it between quizzes.
       */
      private byte selectedOption;
      private ShuffledOptions quizQuestion;
      private Label headerBar;
      private Label[] menuButtons;
      private Label footerBar;
      private Ninegrid buttonNormal;
      private Ninegrid buttonHighlight;
   private Random random;
      /**
       * Square grid of background tiles from loadImages, drawn at boardPos.
       */
      private Image[][] tileImages;
      /**
       * Top-left corner of a 240 by 320 area centred on the screen, used for the background tiles
       * and the score.
       */
      private Point boardPos;
      private Point boardSize;

   /**
    * Builds a new game for level lvl, replacing any current one, and calls CcMIDlet.playSound. Any
    * exception leaves instance null and makes this return null; that includes an IOException from
    * image loading and an index outside LevelData.imageSets. The level check runs after the
    * constructor, so an ID outside 0 to 3 also yields null even when image data exists for it.
    */
   public static MorrisGame create(int lvl) {
      release();
      try {
         SoundPlayer.release( 0 );
         instance = new MorrisGame( lvl );
         switch (lvl) {
         case 0:
         case 1:
         case 2:
         case 3:
            CcMIDlet.playSound( 1, 0, true );
            break;
         default:
            throw new RuntimeException( "Invalid level ID" );
         }
      } catch (Exception e) {
         instance = null;
      }
      return instance;
   }

   /**
    * Drops the game so its images can be collected. System.gc is requested only when there was a
    * game.
    */
   public static void release() {
      if (instance != null) {
         instance = null;
         System.gc();
      }
   }

   /**
    * Loads every image up front, so a missing resource throws IOException out to create. board is
    * allocated before reset because reset writes every spot and also calls
    * Quiz.instance.resetScore.
    */
   private MorrisGame(int lvl) throws IOException {
      turns = new TurnRing();
      selectorImage = Image.createImage("/selector.png");
      selectorInactiveImage = Image.createImage("/selector_inactive.png");
      handImage = Image.createImage("/hand.png");
      handInactiveImage = Image.createImage("/hand_inactive.png");
      whitePieceImage = Image.createImage("/white_piece.png");
      blackPieceImage = Image.createImage("/black_piece.png");
      // Difficulty 1 selects the Nal answer images; any other value selects the The images.
      if (SaveData.instance.difficulty == 1) {
         wrongImageNal = Image.createImage("/NalWrong.png");
         rightImageNal = Image.createImage("/NalRight.png");
         wrongImageThe = null;
         rightImageThe = null;
      } else {
         wrongImageThe = Image.createImage("/TheWrong.png");
         rightImageThe = Image.createImage("/TheRight.png");
         wrongImageNal = null;
         rightImageNal = null;
      }
      pieceSize = whitePieceImage.getWidth();
      pressedFlags = 0x00000000;
      inputFlags = 0x00000000;
      font = CcMIDlet.instance.largeFont;
      selectedOption = 0;
      buttonNormal = new Ninegrid(Image.createImage("/button.png"), new Point(0, 0),
        new Point(7, 7), new Point(15, 15),
        new Point(22, 22), true);
      buttonHighlight = new Ninegrid(Image.createImage("/button_highlight.png"),
        new Point(0, 0), new Point(7, 7),
        new Point(15, 15), new Point(22, 22), true);
      paused = false;
      loadImages( LevelData.imageSets[lvl] );
      boardPos = new Point();
      boardOrigin = new Point();
      boardSize = new Point();
      // Assumes every tile has the size of the first one.
      boardSize.x = tileImages[ 0 ][ 0 ].getWidth() * tileImages[ 0 ].length;
      boardSize.y = tileImages[ 0 ][ 0 ].getHeight() * tileImages.length;
      random = new Random();
      board = new int[8][3];
      reset();
   }

   /**
    * Fills an n by n grid in row-major order, where n is Utils.sqrt of the number of names.
    * Example: 9 names give a 3 by 3 grid, with names 0 to 2 forming row 0. fileNameCount starts at
    * -1 because it is pre-incremented before each use.
    */
   private void loadImages(final String[] fileNames) throws IOException {
      final int n = Utils.sqrt( fileNames.length );
      tileImages = new Image[ n ][ n ];
      int fileNameCount = -1;
      for (int r = 0; r < n; ++r) {
         for (int c = 0; c < n; ++c)
            tileImages[ r ][ c ] = Image.createImage( fileNames[ ++fileNameCount ] );
      }
   }

   /**
    * Advances the quiz and builds the labels for the quiz screens. The header shows the question,
    * the footer (shown after answering) shows the explanation, and there is one button per answer.
    * Exactly three answers are read, so each question needs at least three.
    */
   private void initMenu() {
      Quiz.nextQuestion();
      quizQuestion = Quiz.getCurrent();
      headerBar = new Label( font, quizQuestion.question, buttonNormal, buttonNormal, buttonNormal );
      headerBar.setAlignment( Graphics.TOP | Graphics.HCENTER );
      footerBar = new Label( font, quizQuestion.explanation, buttonNormal, buttonNormal, buttonNormal );
      footerBar.setAlignment( Graphics.TOP | Graphics.HCENTER );
      menuButtons = new Label[ 3 ];
      for (int i = 0; i < 3; ++i) {
         menuButtons[ i ] = new Label( font, quizQuestion.answers[ i ], buttonNormal, buttonHighlight, buttonHighlight );
         menuButtons[ i ].setAlignment( Graphics.TOP | Graphics.HCENTER );
         menuButtons[ i ].fixedHeight = true;
      }
   }

   /**
    * Advances time by millis and runs one AI step when no animation is playing. It always returns
    * true.
    */
   public final boolean tick(final long millis) {
      // Bit 0x20 is set by the pause keys in keyPressed and read here on the next tick. Both flag
      // sets are cleared so the key is not seen again on resume.
      if (32 == (inputFlags & 0x00000020)) {
         paused = true;

         inputFlags = 0x00000000;
         pressedFlags = 0x00000000;

         GameScene.instance.setState( GameScene.STATE_PAUSED );
         GameScreen.instance.setScreen( GameScene.instance, 0x00888888 );
      }
      if (paused)
         return true;
      // Cleared on every unpaused tick, so a pause request is seen at most once.
      inputFlags = 0x00000000;

      // tick only counts down; paint decides when the animation is over.
      animTimer -= millis;

      final Point screenSize = GameScreen.instance.getSize();
      // Centres the 240 by 320 background and the 180 by 180 grid, with the grid shifted 20 pixels
      // down. Example: a 240 by 320 screen gives boardPos (0, 0) and boardOrigin (30, 90).
      boardPos.x = ( screenSize.x - 240 ) / 2;
      boardPos.y = ( screenSize.y - 320 ) / 2;
      boardOrigin.x = ( screenSize.x - 180 ) / 2;
      boardOrigin.y = ( screenSize.y - 180 ) / 2 + 20;

      // Each AI step starts an animation, and this test blocks the next step until paint finishes
      // it, so the AI acts once per play.
      if (!animating) {
         switch (state) {
         // Placement priority: complete an AI mill, block a player mill, start a line of its own,
         // block a line the player is building, then pick a random empty spot.
         case STATE_AI_PUT:
            {
               // When tryFormMill returns true without placing, state stays STATE_AI_PUT and no
               // animation starts, so the next tick tries again.
               if (tryFormMill( 2 ))
                  break;
               if (tryFormMill( 1 ))
                  break;

               if (tryBuildLine( 2 ))
                  break;
               if (tryBuildLine( 1 ))
                  break;

               {
                  // Five random probes come first, then the first empty spot in scan order
                  // (position, then level). If the board is full, nothing is placed.
                  boolean placed = false;
                  int randomX;
                  int randomY;
                  for (int i = 0; i < 5; ++i) {
                     randomX = random.nextInt( 8 );
                     randomY = random.nextInt( 3 );
                     if (0 == board[ randomX ][ randomY ]) {
                        placeAiPiece( randomX, randomY );
                        placed = true;
                        break;
                     }
                  }

                  if (!placed) {
                     _loop:
                     for (int i = 0; i < 8; ++i) {
                        for (int j = 0; j < 3; ++j) {
                           if (0 == board[ i ][ j ]) {
                              placeAiPiece( i, j );
                              break _loop;
                           }
                        }
                     }
                  }
               }
            }
            break;

         // Takes a player piece through startTake, trying the tiers in order and stopping at the
         // first match in scan order (position, then level).
         case STATE_AI_TAKE:
            {
               boolean taken = false;
               _loop:
               for (int i = 0; i < 8; ++i) {
                  for (int j = 0; j < 3; ++j) {
                     if (isOwnedBy( board[ i ][ j ], 1 ) && !isInMill( 1, i, j ) && wouldFormMill( 1, i, j )) {
                        taken = true;
                        startTake( i, j );
                        break _loop;
                     }
                  }
               }
               // Fallback: the first player piece that is not part of a mill.
               if (!taken) {
                  _loop:
                  for (int i = 0; i < 8; ++i) {
                     for (int j = 0; j < 3; ++j) {
                        if (isOwnedBy( board[ i ][ j ], 1 ) && !isInMill( 1, i, j )) {
                           taken = true;
                           startTake( i, j );
                           break _loop;
                        }
                     }
                  }
                  if (!taken) {
                     _loop:
                     for (int i = 0; i < 8; ++i) {
                        for (int j = 0; j < 3; ++j) {
                           if (isOwnedBy( board[ i ][ j ], 1 ) && wouldFormMill( 1, i, j )) {
                              taken = true;
                              startTake( i, j );
                              break _loop;
                           }
                        }
                     }
                     // Last resort: any player piece. It is reached only when no earlier tier
                     // matched, so every player piece on the board is in a mill.
                     if (!taken) {
                        _loop:
                        for (int i = 0; i < 8; ++i) {
                           for (int j = 0; j < 3; ++j) {
                              if (isOwnedBy( board[ i ][ j ], 1 )) {
                                 taken = true;
                                 startTake( i, j );
                                 break _loop;
                              }
                           }
                        }
                     }
                  }
               }
            }
            break;

         // Moves an AI piece. The first choice is a move that completes an AI mill. The second
         // fills a spot where the player could complete a mill by moving. The last is the first
         // reachable spot in scan order.
         case STATE_AI_SELECT_SPOT:
            {
               if (!tryMoveAny( 2 )) {
                  if (!tryMoveAny( 1 )) {
                     _loop:
                     for (int i = 0; i < 8; ++i) {
                        for (int j = 0; j < 3; ++j) {
                           // tryMove returns false for -1, so the scan passes over spots no AI
                           // piece can reach. For code 4, findMove has just set targetPos for this
                           // same spot.
                           if (tryMove( findMove( 2, i, j ), i, j )) {
                              break _loop;
                           }
                        }
                     }
                  }
               }

               // chooseNextState reads lastMovePos, which startMove has just set to the
               // destination.
               state = chooseNextState();

               updateSelection();
            }
            break;
         }
      }
      return true;
   }

   /**
    * Removes the player piece at once and animates it into the AI's row; AdvanceAction runs when
    * it lands. paused is always false here because tick returns early while paused, so
    * handPosition gives the AI row.
    */
   private void startTake(final int pos, final int level) {
      animating = true;
      animTimer = 1000;
      board[ pos ][ level ] = 0;
      animFrom = spotPosition( pos, level );
      animTo = handPosition( aiInHand + aiPlaced + 1, paused );
      lastMovePos = pos;
      lastMoveLevel = level;
      animImage = whitePieceImage;
      animation = new AdvanceAction(this);
   }

   /**
    * Picks the state after a player turn. While the AI still holds pieces it keeps placing.
    * Otherwise the player wins at 10 captures, or when no AI piece can move. The hand is checked
    * first, so the capture count is never tested during placement.
    */
   private int nextPlayerState() {
      if (hasPiecesInHand( 2 ))
         return STATE_AI_PUT;
      if (playerPlaced >= 10)
         return STATE_PLAYER_WIN;
      if (canMoveAny( 2 ))
         return STATE_AI_SELECT_SPOT;
      return STATE_PLAYER_WIN;
   }

   /**
    * Mirror of nextPlayerState for the turn after the AI. The player places while holding pieces;
    * otherwise the AI wins at 10 captures or when the player cannot move.
    */
   private int nextAiState() {
      if (hasPiecesInHand( 1 ))
         return STATE_PLAYER_PUT;
      if (aiPlaced >= 10)
         return STATE_AI_WIN;
      if (canMoveAny( 1 ))
         return STATE_PLAYER_SELECT_PIECE;
      return STATE_AI_WIN;
   }

   /**
    * A new AI mill at the last spot it played gives the AI a take before the turn passes.
    */
   private int chooseNextState() {
      if (isInMill( 2, lastMovePos, lastMoveLevel ))
         return STATE_AI_TAKE;

      return nextAiState();
   }

   // side 1 is the player (values 1..40), side 2 is the AI (values above 40)
   private static boolean isOwnedBy(int tile, int side) {
      if (2 == side) {
         if (tile > 40)
            return true;
         return false;
      }
      if (1 == side) {
         if (0 < tile && tile <= 40)
            return true;
         return false;
      }
      return false;
   }

   /**
    * True when placing a piece of side on this empty spot would complete a line of three. An
    * occupied spot always gives false. Because the spot itself is empty, a count of 2 means the
    * other two spots of the line are owned.
    */
   private boolean wouldFormMill(int side, int pos, int level) {
      if (0 != board[ pos ][ level ])
         return false;

            // First line checked: the same position on all three levels.
            int count = 0;
      for (int a = 0; a < 3; ++a) {
         if (isOwnedBy( board[ pos ][ a ], side ))
            ++count;
      }
      if (2 == count)
         return true;

         // i is the corner at or before pos; the side from i covers positions i, i+1 and i+2.
         // Example: pos 3 gives i = 2 and checks positions 2, 3 and 4; pos 0 gives i = 0 and
         // checks 0, 1 and 2.
         final int i = pos - pos % 2;
      count = 0;
      for (int a = 0; a < 3; ++a) {
         if (isOwnedBy( board[ ( i + a ) % 8 ][ level ], side ))
            ++count;
      }
      if (2 == count)
         return true;

      // Only a corner lies on two sides of the square. Its second side is (i+6, i+7, i); for pos 0
      // that is positions 6, 7 and 0.
      if (0 == pos % 2) {
         count = 0;
         for (int a = 0; a < 3; ++a) {
            if (isOwnedBy( board[ ( i + 6 + a ) % 8 ][ level ], side ))
               ++count;
         }
         if (2 == count)
            return true;
      }

      return false;
   }

   /**
    * True when the owned spot is part of a complete line for side, testing the same lines as
    * wouldFormMill. The ring checks are nested under the test of corner i, which is the spot
    * itself when pos is even.
    */
   private boolean isInMill(int side, int pos, int level) {
      if (!isOwnedBy( board[ pos ][ level ], side )) {
         System.out.println( "FALSE!" );
         return false;
      }

      if (isOwnedBy( board[ pos ][ 0 ], side )) {

         if (isOwnedBy( board[ pos ][ 1 ], side )) {

            if (isOwnedBy( board[ pos ][ 2 ], side ))
               return true;
         }
      }

      final int i = pos - pos % 2;
      if (isOwnedBy( board[ i ][ level ], side )) {

         if (isOwnedBy( board[ i + 1 ][ level ], side )) {

            if (isOwnedBy( board[ ( i + 2 ) % 8 ][ level ], side )) {
               System.out.println( "M" + i + " " + ( i + 1 ) + " " + ( i + 2 ) % 8 );
               return true;
            }
         }

         if (0 == pos % 2) {
            if (isOwnedBy( board[ ( i + 6 ) % 8 ][ level ], side )) {

               if (isOwnedBy( board[ ( i + 7 ) % 8 ][ level ], side )) {

                  if (isOwnedBy( board[ i ][ level ], side )) {
                     System.out.println( "M" + i + " " + ( i + 1 ) + " " + ( i + 2 ) % 8 );
                     return true;
                  }
               }
            }
         }
      }

      return false;
   }

   /**
    * Any side other than 1 is treated as the AI.
    */
   private boolean hasPiecesInHand(int side) {
      if (1 == side) {
         if (playerInHand > 0)
            return true;
         return false;
      }
      if (aiInHand > 0)
         return true;
      return false;
   }

   /**
    * True if some empty spot can receive a piece of side. findMove runs twice per spot, and for
    * side 2 it may rewrite targetPos each time.
    */
   private boolean canMoveAny(int side) {
      for (int i = 0; i < 8; ++i) {
         for (int j = 0; j < 3; ++j) {
            System.out.println( "can be moved" + findMove( side, i, j ) );
            if (-1 != findMove( side, i, j ))
               return true;
         }
      }
      return false;
   }

   // Returns the direction a piece of the side can come from into the empty spot (see tryMove), or -1
   private int findMove(int toSide, int pos, int level) {
      // e is the previous position, with wrap: pos 0 gives 7.
      final int e = (pos - 1 + 8) % 8;
      if (0 != board[ pos ][ level ])
         return -1;

      // A side down to 3 pieces (the other holds 9) may move from anywhere (code 4). For the AI,
      // the first other AI piece in scan order is stored in targetPos/targetLevel for tryMove case
      // 4. For the player, no source is stored.
      if (2 == toSide) {
         if (playerPlaced == 9) {
            for (int i = 0; i < 8; ++i) {
               for (int j = 0; j < 3; ++j) {
                  if (board[ i ][ j ] > 40) {
                     if (!( i == pos && j == level )) {
                        targetPos = i;
                        targetLevel = j;
                        return 4;
                     }
                  }
               }
            }
         }
      } else {
         if (aiPlaced == 9)
            return 4;
      }

      // Checks run in the order previous, next, below, above. The first owned neighbour decides
      // the code, so only one source is reported.
      if (isOwnedBy( board[ e ][ level ], toSide ))
         return 2;

      final int d = (pos + 1) % 8;
      if (isOwnedBy( board[ d ][ level ], toSide ))
         return 3;

      int b = level - 1;
      if (b >= 0) {
         if (isOwnedBy( board[ pos ][ b ], toSide ))
            return 0;
      }

      int f = level + 1;
      if (f < 3) {
         if (isOwnedBy( board[ pos ][ f ], toSide ))
            return 1;
      }

      return -1;
   }

   // Like findMove, but skips sources whose piece would leave its own line behind
   private int findSafeMove(int toSide, int pos, int level) {
      // Unlike findMove, there is no move-from-anywhere case (code 4).
      final int e = (pos - 1 + 8) % 8;
      // ne is the third spot on the side shared by pos and e. Example: pos 4 gives e = 3 and ne =
      // 2; pos 5 gives e = 4 and ne = 6.
      final int ne = (pos % 2) == 0 ? ((pos - 2 + 8) % 8) : ((pos + 1) % 8);

      final int d = (pos + 1) % 8;
      // nd plays the same role for the next neighbour d. Example: pos 4 gives d = 5 and nd = 6;
      // pos 5 gives d = 6 and nd = 4.
      final int nd = (pos % 2) == 0 ? ((pos + 1 + 1) % 8) : e;

      if (0 != board[ pos ][ level ])
         return -1;

      // A neighbour is passed over when the third spot of its line is also owned. Moving it would
      // take a piece out of the pair the empty spot needs for a mill.
      if (isOwnedBy( board[ e ][ level ], toSide )) {
         if (!isOwnedBy( board[ ne ][ level ], toSide ))
            return 2;
      }

      if (isOwnedBy( board[ d ][ level ], toSide )) {
         if (!isOwnedBy( board[ nd ][ level ], toSide ))
            return 3;
      }

      int b = level - 1;
      // nb is the third spot of the column: level 1 gives b 0 and nb 2, level 2 gives b 1 and
      // nb 0.
      int nb = (b + 2) % 3;
      if (b >= 0) {
         if (isOwnedBy( board[ pos ][ b ], toSide )) {
            if (!isOwnedBy( board[ pos ][ nb ], toSide ))
               return 0;
         }
      }

      int f = level + 1;
      // nf is the third column spot: level 0 gives f = 1 and nf = 2, and level 1 gives f = 2 and
      // nf = 0.
      int nf = (f + 1) % 3;
      if (f < 3) {
         if (isOwnedBy( board[ pos ][ f ], toSide )) {
            if (!isOwnedBy( board[ pos ][ nf ], toSide ))
               return 1;
         }
      }
      return -1;
   }

   /**
    * Takes a piece from the AI hand and animates it from the slot it frees to the spot. With 12 in
    * hand, slot 11 is freed. The board is not written here; HintAction runs when the animation
    * ends.
    */
   private void placeAiPiece(int pos, int level) {
      animating = true;
      animTimer = 1000;
      animImage = blackPieceImage;
      animFrom = handPosition( --aiInHand, false );
      animTo = spotPosition( pos, level );
      lastMovePos = pos;
      lastMoveLevel = level;
      animation = new HintAction(this, pos, level);
   }

   /**
    * toSide 2 looks for a spot that completes an AI mill; toSide 1 looks for one that completes a
    * player mill, which the AI then fills. Five random probes come before the ordered scan so the
    * choice varies. Placement also needs turns.isBlocked(STATE_AI_PUT, ...) to agree.
    */
   private boolean tryFormMill(int toSide) {
      int i = 0;
      int randomX;
      int randomY;
      for (i = 0; i < 5; ++i) {
         randomX = random.nextInt( 8 );
         randomY = random.nextInt( 3 );
         if (wouldFormMill( toSide, randomX, randomY )) {
            // A random hit returns true even when isBlocked refuses, leaving nothing placed.
            if (turns.isBlocked( STATE_AI_PUT, 2 == toSide )) {
               placeAiPiece( randomX, randomY );
            }
            return true;
         }
      }
      // In this scan j is the position and i the level.
      for (int j = 0; j < 8; ++j) {
         for (i = 0; i < 3; ++i) {
            if (wouldFormMill( toSide, j, i ) && turns.isBlocked( STATE_AI_PUT, 2 == toSide )) {
               placeAiPiece( j, i );
               return true;
            }
         }
      }
      return false;
   }

   /**
    * Looks for empty spots next to two pieces of toSide. First, one neighbour on the ring and one
    * on the adjacent level. Then, at corners, the far corners of both its sides; at midpoints, the
    * two corners flanking it. The flag given to turns.isBlocked always tests an AI mill at the
    * spot, whatever toSide is.
    */
   private boolean tryBuildLine(int toSide) {
      for (int i = 0; i < 8; ++i) {
         // Only levels 0 and 1 here, so j + 1 stays in range; the next loop covers levels 1 and 2
         // with j - 1.
         for (int j = 0; j < 2; ++j) {
            // Example: spot (0, 0) qualifies when toSide owns position 1, level 0 and position 0,
            // level 1.
            if (board[ i ][ j ] == 0 && isOwnedBy( board[ (i + 1) % 8 ][ j ], toSide ) && isOwnedBy( board[ i ][ j + 1 ], toSide )) {
               if (turns.isBlocked( STATE_AI_PUT, wouldFormMill( 2, i, j ) )) {
                  placeAiPiece( i, j );
                  return true;
               }
            }
            if (board[ i ][ j ] == 0 && isOwnedBy( board[ (i + 7) % 8 ][ j ], toSide ) && isOwnedBy( board[ i ][ j + 1 ], toSide )) {
               if (turns.isBlocked( STATE_AI_PUT, wouldFormMill( 2, i, j ) )) {
                  placeAiPiece( i, j );
                  return true;
               }
            }
         }
      }
      for (int i = 0; i < 8; ++i) {
         for (int j = 1; j < 3; ++j) {
            if (board[ i ][ j ] == 0 && isOwnedBy( board[ (i + 1) % 8 ][ j ], toSide ) && isOwnedBy( board[ i ][ j - 1 ], toSide )) {
               if (turns.isBlocked( STATE_AI_PUT, wouldFormMill( 2, i, j ) )) {
                  placeAiPiece( i, j );
                  return true;
               }
            }
            if (board[ i ][ j ] == 0 && isOwnedBy( board[ (i + 7) % 8 ][ j ], toSide ) && isOwnedBy( board[ i ][ j - 1 ], toSide )) {
               if (turns.isBlocked( STATE_AI_PUT, wouldFormMill( 2, i, j ) )) {
                  placeAiPiece( i, j );
                  return true;
               }
            }
         }
      }
      // Corners, stepping by 2; positions i+2 and i+6 are the far corners of the two sides that
      // meet at i.
      for (int i = 0; i < 8; i += 2) {
         for (int j = 0; j < 3; ++j) {
            if (board[ i ][ j ] == 0 && isOwnedBy( board[ (i + 2) % 8 ][ j ], toSide ) && isOwnedBy( board[ (i + 6) % 8 ][ j ], toSide )) {
               if (turns.isBlocked( STATE_AI_PUT, wouldFormMill( 2, i, j ) )) {
                  placeAiPiece( i, j );
                  return true;
               }
            }
         }
      }
      // Midpoints, stepping by 2 from 1; positions i+1 and i+7 are the corners at both ends of the
      // midpoint's side.
      for (int i = 1; i < 8; i += 2) {
         for (int j = 0; j < 3; ++j) {
            if (board[ i ][ j ] == 0 && isOwnedBy( board[ (i + 1) % 8 ][ j ], toSide ) && isOwnedBy( board[ (i + 7) % 8 ][ j ], toSide )) {
               if (turns.isBlocked( STATE_AI_PUT, wouldFormMill( 2, i, j ) )) {
                  placeAiPiece( i, j );
                  return true;
               }
            }
         }
      }
      return false;
   }

   /**
    * Animates an AI piece from one spot to another. ApplyAction receives the piece value and both
    * spots and runs when the piece lands.
    */
   private void startMove(int fromPos, int fromLevel, int toPos, int toLevel) {
      animating = true;
      animTimer = 1000;
      animImage = blackPieceImage;
      animFrom = spotPosition( fromPos, fromLevel );
      animTo = spotPosition( toPos, toLevel );
      final int piece = board[ fromPos ][ fromLevel ];
      // The source is emptied at once, and its value is kept in piece for the action. The
      // destination spot is not written here.
      board[ fromPos ][ fromLevel ] = 0;
      lastMovePos = toPos;
      lastMoveLevel = toLevel;
      animation = new ApplyAction(this, piece, toPos, toLevel, fromPos, fromLevel);
   }

   // pickType: 0 from the level below, 1 from the level above, 2 from the previous position,
   // 3 from the next position, 4 from the remembered target spot
   private boolean tryMove(int pickType, int pos, int level) {
      switch (pickType) {
      case 0:
         startMove( pos, level - 1, pos, level );
         return true;
      case 1:
         startMove( pos, level + 1, pos, level );
         return true;
      case 2:
         startMove( (pos - 1 + 8) % 8, level, pos, level );
         return true;
      case 3:
         startMove( (pos + 1) % 8, level, pos, level );
         return true;
      case 4:
         startMove( targetPos, targetLevel, pos, level );
         return true;
      }
      // Any other code, including -1 from findMove, starts nothing.
      return false;
   }

   /**
    * Looks for an empty spot that side can reach and that would complete a mill for side, then
    * moves an AI piece there using findSafeMove for side 2. For side 1 this blocks the player. If
    * no AI piece can reach the spot, tryMove gets -1 and returns false, and the scan goes on.
    */
   private boolean tryMoveAny(int side) {
      for (int i = 0; i < 8; ++i) {
         for (int j = 0; j < 3; ++j) {
            if (-1 != findSafeMove( side, i, j )) {
               if (wouldFormMill( side, i, j )) {
                  if (tryMove( findSafeMove( 2, i, j ), i, j )) {
                     return true;
                  }
               }
            }
         }
      }
      return false;
   }

   /**
    * Draws the screen for the current state and also finishes animations. Once animTimer is used
    * up, it runs the pending action and recomputes the selection. Only the default branch does
    * this, so animations complete only while the board is on screen.
    */
   public final void paint(final Graphics g, final Point size) {
      int b = 0;
      int x;
      int y;
      Image img;
      // Green for a right answer, red for a wrong one, blue otherwise.
      if (STATE_RIGHT_ANSWER == state) {
         g.setColor( 0x00329A6F );
      } else if (STATE_WRONG_ANSWER == state) {
         g.setColor( 0x00B83231 );
      } else {
         g.setColor( 0x0032659A );
      }
      g.fillRect( 0, 0, size.x, size.y );
      // Win states hand over to GameScene from paint, so the switch happens on the next painted
      // frame.
      switch (state) {
      case STATE_PLAYER_WIN:
         GameScene.instance.setState( GameScene.STATE_PLAYER_WON );
         GameScreen.instance.setScreen( GameScene.instance, 0x00888888 );
         break;
      case STATE_AI_WIN:
         GameScene.instance.setState( GameScene.STATE_AI_WON );
         GameScreen.instance.setScreen( GameScene.instance, 0x00888888 );
         break;

      case STATE_MENU:
         // The question takes the top 90 pixels, and each answer takes a 60-pixel row below it, at
         // y = 90, 150 and 210.
         headerBar.paint( g, 0, 0, size.x, 90, Graphics.TOP | Graphics.LEFT );
         for (int i = 0; i < 3; ++i) {
            menuButtons[ i ].setFocused( selectedOption == i );
            menuButtons[ i ].paint( g, 0, 90 + i * 60, size.x, 60, Graphics.TOP | Graphics.LEFT );
         }
         break;

      case STATE_RIGHT_ANSWER:
         img = ( SaveData.instance.difficulty == 1 ? rightImageNal : rightImageThe );
         g.drawImage( img, (size.x - 240) / 2, 0, Graphics.TOP | Graphics.LEFT );
         footerBar.paint( g, 0, 148, size.x, 20, Graphics.TOP );
         break;

      case STATE_WRONG_ANSWER:
         img = ( SaveData.instance.difficulty == 1 ? wrongImageNal : wrongImageThe );
         g.drawImage( img, (size.x - 240) / 2, 0, Graphics.TOP | Graphics.LEFT );
         footerBar.paint( g, 0, 148, size.x, 20, Graphics.TOP );
         break;
      default:
         Utils.drawGrid( g, tileImages, boardPos.x, boardPos.y, Graphics.TOP | Graphics.LEFT );

         for (int i = 0; i < 3; ++i) {
            for (int j = 0; j < 8; ++j) {
               final Point point = spotPosition( j, i );
               img = null;
               if (isOwnedBy( board[ j ][ i ], 2 )) {
                  img = blackPieceImage;
               }
               else if (isOwnedBy( board[ j ][ i ], 1 )) {
                  img = whitePieceImage;
               }

               if (img == null) {
                  continue;
               }
               g.drawImage( img, point.x, point.y, Graphics.TOP | Graphics.LEFT );
            }
         }

         // The hand image marks the take state and the selector marks every other state; each uses
         // its inactive image when selectionActive is false.
         if (state == STATE_PLAYER_TAKE) {
            img = handInactiveImage;
            if (selectionActive) {
               img = handImage;
            }
         } else {
            img = selectorInactiveImage;
            if (selectionActive) {
               img = selectorImage;
            }
         }
         // Centred using the selector's size even when a hand image is drawn.
         g.drawImage( img, boardOrigin.x + spotCoords[ cursorPos ][ cursorLevel ].x * 30 - selectorImage.getWidth() / 2, boardOrigin.y + spotCoords[ cursorPos ][ cursorLevel ].y * 30 - selectorImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT );

         // Each row shows that side's own colour for pieces in hand, followed by the other colour
         // for pieces it captured, filling consecutive slots.
         for (b = 0; b < playerInHand; ++b) {
            final Point point = handPosition( b, true );
            g.drawImage( whitePieceImage, point.x, point.y, Graphics.TOP | Graphics.LEFT );
         }

         for (b = playerInHand; b < playerInHand + playerPlaced; ++b) {
            final Point point = handPosition( b, true );
            g.drawImage( blackPieceImage, point.x, point.y, Graphics.TOP | Graphics.LEFT );
         }

         for (b = 0; b < aiInHand; ++b) {
            final Point point = handPosition( b, false );
            g.drawImage( blackPieceImage, point.x, point.y, Graphics.TOP | Graphics.LEFT );
         }

         for (b = aiInHand; b < aiInHand + aiPlaced; ++b) {
            final Point point = handPosition( b, false );
            g.drawImage( whitePieceImage, point.x, point.y, Graphics.TOP | Graphics.LEFT );
         }

         // f falls from 1 to 0 over the animation. Example: animTimer 250 gives f = 0.25, so the
         // piece is drawn three quarters of the way from animFrom to animTo.
         if (animating) {
            final float f = (float)animTimer / 1000.0F;

            if (f <= 0) {

               // animating is cleared before the action runs, so an action that starts a new
               // animation keeps it. updateSelection then sees whatever state the action left.
               animating = false;
               x = animTo.x;
               y = animTo.y;
               if (null != animation)
                  animation.run();
               updateSelection();
            } else {
               final float inv = 1 - f;
               x = (int) ( animFrom.x * f + animTo.x  * inv);
               y = (int) ( animFrom.y * f + animTo.y  * inv);
            }

            if (null != animImage) {
               g.drawImage( animImage, x, y, Graphics.TOP | Graphics.LEFT );
            }
         }
         font.drawString( g, "SCORE: " + Quiz.instance.getScore(), boardPos.x + 10, boardPos.y + 10, Graphics.TOP | Graphics.LEFT );
         break;
      }
   }

   private Point spotPosition(int pos, int level) {
      // Grid cells are 30 pixels apart, and 6 * 30 = 180 matches the board size centred in tick.
      // Example: position 2, level 1 is cell (5, 1), so x = boardOrigin.x + 150 minus half the
      // piece width. The anchor is TOP | LEFT, so the piece ends up centred on the cell.
      final int x = boardOrigin.x + spotCoords[ pos ][ level ].x * 30 - whitePieceImage.getWidth() / 2;
      final int y = boardOrigin.y + spotCoords[ pos ][ level ].y * 30 - whitePieceImage.getHeight() / 2;
      return new Point( x, y );
   }

   /**
    * Slot nth of a hand row. ((nth * 30 / 2) << 1) / 3 is exactly 10 * nth; for example, nth 3
    * gives 45, then 90, then 30, plus 5. The player's row sits 30 pixels above the grid and the
    * AI's row 30 pixels below its 180-pixel height, each shifted up by half a piece.
    */
   private Point handPosition(int nth, boolean isPlayerOwner) {
      final int handAreaX = boardOrigin.x;
      final int handAreaY = boardOrigin.y;

      final int x = handAreaX + ( (nth * 30 / 2) << 1 ) / 3 + 5;
      final int y = isPlayerOwner ? handAreaY - 30 - pieceSize / 2 : handAreaY + 30 + 180 - pieceSize / 2;
      return new Point( x, y );
   }

   /**
    * Resets the current game in place. create must have succeeded first, because instance is used
    * without a check.
    */
   public static void restart() {
      instance.reset();
   }

   /**
    * Both sides get 12 pieces, no captures, an empty board, and the cursor at position 0, level 0.
    * The player places first.
    */
   private void reset() {
      aiInHand = 12;
      playerInHand = 12;
      playerPlaced = 0;
      aiPlaced = 0;
      cursorPos = 0;
      cursorLevel = 0;
      lastFromPos = -1;
      lastFromLevel = -1;
      millFormed = false;
      pendingTake = false;

      // Here j runs over positions and i over levels.
      for (int i = 0; i < 3; ++i) {
         for (int j = 0; j < 8; ++j) {
            board[ j ][ i ] = 0;
         }
      }

      state = STATE_PLAYER_PUT;
      selectionActive = true;

      animating = false;

      Quiz.instance.resetScore();
   }

   /**
    * A direction whose row has no entry for the cursor's position (null) leaves the cursor where
    * it is.
    */
   private void moveCursor(final int dir) {
      if (moveTable[dir][cursorPos] != null) {
         Point point = moveTable[dir][cursorPos][cursorLevel];
         cursorPos = point.x;
         cursorLevel = point.y;
      }
   }

   public final void keyReleased(int keyCode) {
   }

   /**
    * Handles one translated key, ignoring every key while an animation runs. The quiz and win
    * states handle their own keys and return; every other state falls through to the board keys
    * below.
    */
   public final void keyPressed(int keyCode) {
      if (animating)
         return;
      final int inButton = KeyMapper.translate (keyCode);
      switch (state) {
      case STATE_MENU:
         switch (inButton) {
         // 221 steps the highlight back, wrapping from 0 to 2; 208 and 222 step it forward,
         // wrapping from 2 to 0.
         case 221:
            --selectedOption;
            if (selectedOption < 0)
               selectedOption = 2;
            break;
         case 208:
         case 222:
            ++selectedOption;
            if (selectedOption >= 3)
               selectedOption = 0;
            break;
         // 201, 202 and 203 pick an answer directly.
         case 202:
            selectedOption = 1;
            break;
         case 201:
            selectedOption = 0;
            break;
         case 203:
            selectedOption = 2;
            break;

         // 225 submits the highlighted answer, and Quiz.answer decides which result screen
         // follows.
         case 225:
            if (Quiz.answer( selectedOption )) {
               state = STATE_RIGHT_ANSWER;
            } else {
               state = STATE_WRONG_ANSWER;
            }
            break;
         }
         return;
      // Confirming the right-answer screen opens the take.
      case STATE_RIGHT_ANSWER:
         switch (inButton) {
         case 225:
            state = STATE_PLAYER_TAKE;
            break;
         }
         return;
      case STATE_WRONG_ANSWER:
         switch (inButton) {
         case 225:
            // Confirming the wrong-answer screen passes the turn without a take.
            state = nextPlayerState();
            break;
         }
         return;
      case STATE_PLAYER_WIN:
         return;
      case STATE_AI_WIN:
         return;
      }

      // Each key maps to one moveTable direction. updateSelection follows every move, so the
      // cursor image shows whether confirm would act there.
      switch (inButton) {
      case 206:
      case 224:
         moveCursor( 3 );
         updateSelection();
         break;

      case 202:
      case 221:
         moveCursor( 0 );
         updateSelection();
         break;

      case 208:
      case 222:
         moveCursor( 1 );
         updateSelection();
         break;

      case 201:
         moveCursor( 4 );
         updateSelection();
         break;

      case 209:
         moveCursor( 6 );
         updateSelection();
         break;

      case 207:
         moveCursor( 5 );
         updateSelection();
         break;

      case 203:
         moveCursor( 7 );
         updateSelection();
         break;

      case 204:
      case 223:
         moveCursor( 2 );
         updateSelection();
         break;

      case 205:
      case 225:
         if (selectionActive) {
            switch (state) {
            case STATE_PLAYER_PUT:
               // The hand count drops at once, and the piece flies from the slot it just left. The
               // board spot is not written here; NumberAction runs when the piece lands.
               animating = true;
               --playerInHand;
               animTimer = 1000;
               animFrom = handPosition( playerInHand, true );
               animTo = spotPosition( cursorPos, cursorLevel );
               animImage = whitePieceImage;
               animation = new NumberAction(this);
               break;
            case STATE_PLAYER_TAKE:
               {
                  animating = true;
                  // The AI piece leaves the board at once and flies to the first slot after the
                  // player's hand pieces.
                  board[ cursorPos ][ cursorLevel ] = 0;
                  animFrom = spotPosition( cursorPos, cursorLevel );
                  animTo = handPosition( playerInHand, true );
                  animTimer = 1000;
                  animImage = blackPieceImage;
                  animation = new RefreshAction(this);
                  selectionActive = false;
               }
               break;
            case STATE_PLAYER_SELECT_PIECE:
               // No animation here; the destination is chosen next, and updateSelection below
               // rates it.
               selectedPos = cursorPos;
               selectedLevel = cursorLevel;
               state = STATE_PLAYER_SELECT_SPOT;
               selectionActive = true;
               break;
            case STATE_PLAYER_SELECT_SPOT:
               {
                  animating = true;
                  animTimer = 1000;
                  // Same split as startMove: the source is emptied now and its value is passed to
                  // SetAction.
                  final int piece = board[ selectedPos ][ selectedLevel ];
                  board[ selectedPos ][ selectedLevel ] = 0;
                  lastFromPos = selectedPos;
                  lastFromLevel = selectedLevel;
                  animFrom = spotPosition( selectedPos, selectedLevel );
                  animTo = spotPosition( cursorPos, cursorLevel );
                  animImage = whitePieceImage;
                  animation = new SetAction(this, piece);
                  selectionActive = false;
               }
               break;

            case STATE_MENU:
               state = STATE_PLAYER_TAKE;
               break;
            }
         } else {

            System.out.println( "gameState " + state );
            // Confirming on the chosen piece itself, where nothing can be selected, cancels the
            // choice.
            if (STATE_PLAYER_SELECT_SPOT == state) {
               if (cursorPos == selectedPos && cursorLevel == selectedLevel) {
                  state = STATE_PLAYER_SELECT_PIECE;
               }
            }
         }

         updateSelection();
         break;

      // Pause request: only flags are set here, and tick acts on them.
      case -201:
      case 212:
         inputFlags |= 0x00000020;
         pressedFlags |= 0x00000020;
         break;

      // -202 cancels a chosen piece while a destination is being picked.
      case -202:
         if (STATE_PLAYER_SELECT_SPOT == state) {
            state = STATE_PLAYER_SELECT_PIECE;
            updateSelection();
         }
         break;

      default:
      }
   }

   /**
    * Sets selectionActive for the cursor spot in the current state. It runs after every cursor
    * move and confirm, after each finished animation, and after the AI's move step.
    */
   private void updateSelection() {
      switch (state) {
      case STATE_PLAYER_TAKE:
         {
            // Capture rule: AI pieces in a mill are off limits unless every AI piece is in one.
            boolean canTake = false;
            _loop:
            for (int i = 0; i < 8; ++i) {
               for (int j = 0; j < 3; ++j) {
                  if (isOwnedBy( board[ i ][ j ], 2 ))
                     if (isInMill( 2, i, j ) == false) {
                        canTake = true;
                        break _loop;
                     }
               }
            }
            if (canTake) {
               selectionActive = isOwnedBy( board[ cursorPos ][ cursorLevel ], 2 ) && (isInMill( 2, cursorPos, cursorLevel ) == false);
            } else {
               selectionActive = isOwnedBy( board[ cursorPos ][ cursorLevel ], 2 );
            }
         }
         break;
      case STATE_PLAYER_PUT:
         // An empty spot is allowed only when turns.isBlocked returns true for this placement and
         // for whether it would make a mill.
         if (board[ cursorPos ][ cursorLevel ] == 0) {
            final boolean millForm = wouldFormMill( 1, cursorPos, cursorLevel );
            selectionActive = turns.isBlocked( STATE_PLAYER_PUT, millForm );
            break;
         }
         selectionActive = false;
         break;
      case STATE_PLAYER_SELECT_PIECE:
         {
            // At aiPlaced 9, any player piece is selectable, and in STATE_PLAYER_SELECT_SPOT any
            // empty spot is accepted, with no adjacency check.
            if (aiPlaced == 9) {
               selectionActive = isOwnedBy( board[ cursorPos ][ cursorLevel ], 1 );
               break;
            } else {
               // A player piece is selectable if some adjacent empty spot (level below, level
               // above, previous, next) passes turns.matches. The mill test runs with the piece
               // still on its old spot, so it counts toward lines it would leave.
               if (isOwnedBy( board[ cursorPos ][ cursorLevel ], 1 )) {
                  if (cursorLevel != 0) {
                     if (board[ cursorPos ][ cursorLevel - 1 ] == 0) {
                        if (!turns.matches( STATE_PLAYER_SELECT_SPOT, board[ cursorPos ][ cursorLevel ], cursorLevel, wouldFormMill( 1, cursorPos, cursorLevel - 1 ) )) {
                           selectionActive = true;
                           break;
                        }
                     }

                  }
                  if (cursorLevel != 2) {
                     if (board[ cursorPos ][ cursorLevel + 1 ] == 0) {
                        if (!turns.matches( STATE_PLAYER_SELECT_SPOT, board[ cursorPos ][ cursorLevel ], cursorLevel, wouldFormMill( 1, cursorPos, cursorLevel + 1 ) )) {
                           selectionActive = true;
                           break;
                        }
                     }
                  }
                  // The previous position on the ring, with wrap: a cursor at position 0 checks
                  // position 7.
                  if (board[ (cursorPos + 7) % 8 ][ cursorLevel ] == 0) {
                     int t = (cursorPos + 8 - 1) % 8;
                     if (!turns.matches( STATE_PLAYER_SELECT_SPOT, board[ cursorPos ][ cursorLevel ], cursorLevel, wouldFormMill( 1, t, cursorLevel ) )) {
                        selectionActive = true;
                        break;
                     }
                  }
                  // This last neighbour settles the result either way.
                  if (board[ (cursorPos + 1) % 8 ][ cursorLevel ] == 0) {
                     int t = (cursorPos + 1) % 8;
                     if (!turns.matches( STATE_PLAYER_SELECT_SPOT, board[ cursorPos ][ cursorLevel ], cursorLevel, wouldFormMill( 1, t, cursorLevel ) )) {
                        selectionActive = true;
                        break;
                     } else {
                        selectionActive = false;
                        break;
                     }
                  }
                  selectionActive = false;
               } else {
                  selectionActive = false;
               }
            }
         }
         break;
      case STATE_PLAYER_SELECT_SPOT:
         if (board[ cursorPos ][ cursorLevel ] == 0) {
            if (aiPlaced == 9) {
               selectionActive = true;
               break;
            }
            selectionActive = false;
            // Example: a piece at position 0, level 0 may go to position 7 or 1 on level 0, or to
            // position 0, level 1. Position 0, level 2 is not adjacent.
            if (selectedPos == cursorPos) {
               if (selectedLevel < 2 && selectedLevel + 1 == cursorLevel) {
                  if (!turns.matches( STATE_PLAYER_SELECT_SPOT, board[ selectedPos ][ selectedLevel ], selectedLevel, wouldFormMill( 1, cursorPos, cursorLevel ) )) {
                     selectionActive = true;
                  }
               }
               if (selectedLevel > 0 && selectedLevel - 1 == cursorLevel) {
                  if (!turns.matches( STATE_PLAYER_SELECT_SPOT, board[ selectedPos ][ selectedLevel ], selectedLevel, wouldFormMill( 1, cursorPos, cursorLevel ) )) {
                     selectionActive = true;
                  }
               }
            } else if (selectedLevel == cursorLevel) {
               if ((selectedPos + 7) % 8 == cursorPos) {
                  if (!turns.matches( STATE_PLAYER_SELECT_SPOT, board[ selectedPos ][ selectedLevel ], selectedLevel, wouldFormMill( 1, cursorPos, cursorLevel ) )) {
                     selectionActive = true;
                  }
               }
               if ((selectedPos + 1) % 8 == cursorPos) {
                  if (!turns.matches( STATE_PLAYER_SELECT_SPOT, board[ selectedPos ][ selectedLevel ], selectedLevel, wouldFormMill( 1, cursorPos, cursorLevel ) )) {
                     selectionActive = true;
                  }
               }
            }
            break;
         }
         selectionActive = false;
         break;
      case STATE_AI_PUT:
      case STATE_AI_TAKE:
      case STATE_AI_SELECT_PIECE:
      case STATE_AI_SELECT_SPOT:
      case STATE_MENU:
         selectionActive = false;
         break;
      case STATE_PLAYER_WIN:
         break;
      case STATE_AI_WIN:
         break;
      case STATE_RIGHT_ANSWER:
         break;
      case STATE_WRONG_ANSWER:
         break;
      }
   }

   /**
    * Returns the count before the increment, as aiPlaced++ does.
    */
   static int postIncAiPlaced(MorrisGame game) {
      return game.aiPlaced++;
   }

   /**
    * Returns the value written, so a call can be used inside an expression.
    */
   static int setState(MorrisGame game, int value) {
      game.state = value;
      return value;
   }

   static int nextAiStateOf(MorrisGame game) {
      return game.nextAiState();
   }

   static void updateSelectionOf(MorrisGame game) {
      game.updateSelection();
   }

   static int getPlayerInHand(MorrisGame game) {
      return game.playerInHand;
   }

   static int[][] getBoard(MorrisGame game) {
      return game.board;
   }

   static int getCursorPos(MorrisGame game) {
      return game.cursorPos;
   }

   static int getCursorLevel(MorrisGame game) {
      return game.cursorLevel;
   }

   /**
    * Runs after a player piece lands at the cursor. A new player mill does not lead straight to a
    * capture. It opens the quiz menu, and only a correct answer (STATE_RIGHT_ANSWER, then confirm)
    * reaches STATE_PLAYER_TAKE. A wrong answer (STATE_WRONG_ANSWER) passes the turn through
    * nextPlayerState.
    */
   static int nextStateAfterCursor(MorrisGame game) {
      System.out.println( " " + game.cursorPos + " " + game.cursorLevel );
      if (game.isInMill( 1, game.cursorPos, game.cursorLevel )) {
         game.initMenu();
         return STATE_MENU;
      }
      return game.nextPlayerState();
   }

   static int getState(MorrisGame game) {
      return game.state;
   }

   /**
    * Returns the count before the increment, as playerPlaced++ does.
    */
   static int postIncPlayerPlaced(MorrisGame game) {
      return game.playerPlaced++;
   }

   static int nextPlayerStateOf(MorrisGame game) {
      return game.nextPlayerState();
   }

   static int getSelectedPos(MorrisGame game) {
      return game.selectedPos;
   }

   static int getSelectedLevel(MorrisGame game) {
      return game.selectedLevel;
   }

   /**
    * Returns the value written, like setState.
    */
   static boolean setPendingTake(MorrisGame game, boolean value) {
      game.pendingTake = value;
      return value;
   }

   static boolean isMillFormed(MorrisGame game) {
      return game.millFormed;
   }

   static boolean setMillFormed(MorrisGame game, boolean value) {
      game.millFormed = value;
      return value;
   }

   static int getAiInHand(MorrisGame game) {
      return game.aiInHand;
   }

   static int getLastMovePos(MorrisGame game) {
      return game.lastMovePos;
   }

   static int getLastMoveLevel(MorrisGame game) {
      return game.lastMoveLevel;
   }

   static int chooseNextStateOf(MorrisGame game) {
      return game.chooseNextState();
   }

   static TurnRing getTurns(MorrisGame game) {
      return game.turns;
   }
}
