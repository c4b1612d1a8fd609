/*
 * End-to-end Robolectric tests that reach ChessActivity through the menu and drive ChessboardView
 * with synthetic touches. Board points and toolbar buttons are given in a 320x480 reference layout
 * and scaled to the view's size, and private fields are read by reflection. After each input the
 * helpers join the board's tempThread and idle the main looper, so an engine reply and its posted
 * UI work are done before any assertion. Outcomes are read from the board's Position, its message
 * text, played sounds, dialogs, saved preferences and the database.
 */
package com.symerix.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.symerix.Booth;
import com.symerix.ChessActivity;
import com.symerix.GameActivity;
import com.symerix.GameSet;
import com.symerix.R;
import com.symerix.data.DbHelper;
import com.symerix.engine.Position;
import com.symerix.engine.PositionTest;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The board's jobs, each started from the menu as a user starts it. */
@RunWith(RobolectricTestRunner.class)
public class ChessboardViewTest {
	private static final String START = "rnbakabnr/9/1c5c1/p1p1p1p1p/9/9/P1P1P1P1P/1C5C1/9/RNBAKABNR w";

	/**
	 * getDeclaredField looks only at the runtime class itself, so a field declared in a superclass
	 * is not found.
	 */
	static Object field(Object obj, String name) throws Exception {
		java.lang.reflect.Field f = obj.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(obj);
	}

	/** Opens the board as the menu's button does. */
	static ActivityController<ChessActivity> open(int button) {
		GameActivity menu = Robolectric.setupActivity(GameActivity.class);
		menu.findViewById(button).performClick();
		// The board is built from the intent the menu button actually started, so whatever the
		// menu puts in it reaches ChessActivity.
		return Robolectric.buildActivity(ChessActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
	}

	static ChessboardView board(Activity chess) {
		return chess.findViewById(R.id.my);
	}

	static Position pos(ChessboardView board) throws Exception {
		// The board's own Position, so moves made by touch show in it.
		return (Position) field(board, "pos");
	}

	/** Touches a point of the board, column 0 to 8 from the left, row 0 to 9 from the top. */
	static void touch(ChessboardView board, int col, int row) {
		int w = board.getWidth(), h = board.getHeight();
		// The board's origin is (3, 65) with 35-unit squares in the reference layout, plus half a
		// square to reach the point's centre. On a 320x480 view, column 4 gives x = 3 + 140 + 17 =
		// 160, and row 9 gives y = 65 + 315 + 17 = 397.
		board.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
				3 * w / 320 + col * (w * 35 / 320) + w * 35 / 640, 65 * h / 480 + row * (h * 35 / 480) + h * 35 / 960, 0));
	}

	/** Moves by touch, then waits for the engine's reply, if any. */
	static void move(ChessboardView board, int col, int row, int col2, int row2) throws Exception {
		touch(board, col, row);
		touch(board, col2, row2);
		// tempThread is null when no engine reply was started, as after a refused touch or in
		// two-player play.
		if (board.tempThread != null) {
			board.tempThread.join();
		}
		idle(0);
	}

	/** Presses a toolbar button, given by a point of it in the 320x480 reference layout. */
	static void press(ChessboardView board, int x) throws Exception {
		// All toolbar buttons sit at y = 450 of 480; only x tells them apart.
		board.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x * board.getWidth() / 320,
				450 * board.getHeight() / 480, 0));
		idle(100);
		if (board.tempThread != null) {
			board.tempThread.join();
		}
		idle(0);
	}

	static void idle(int millis) {
		// Advances the looper's clock by millis and runs the tasks due by then; idle(0) runs only
		// those already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static void back(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle(0);
	}

	static AlertDialog dialog(String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	@Test
	public void playAgainstTheEngine() throws Exception {
		ChessboardView board = board(open(R.id.vs_computer).get());
		Position pos = pos(board);
		SoundPool sound = (SoundPool) field(board, "mySound");
		move(board, 7, 7, 6, 5);                              // the cannon can't go aslant
		// moveNum 1 is the empty history: the refused touch recorded nothing and started no engine
		// thread.
		assertEquals(1, pos.moveNum);
		assertNull(board.tempThread);
		move(board, 7, 7, 4, 7);                              // 炮二平五, and the engine replies
		// moveNum 3 counts the placeholder plus two moves, and red is to move again.
		assertEquals(3, pos.moveNum);
		assertEquals(0, pos.sdPlayer);
		assertEquals("现在请你走棋！", field(board, "message"));
		assertTrue(shadowOf(sound).wasResourcePlayed(R.raw.move));
		assertTrue(shadowOf(sound).wasResourcePlayed(R.raw.move2));

		board.loadCore("4k4/R8/9/9/9/9/9/9/9/3K4R w");        // the player mates
		// The rook on i0 goes to i9, mating the black general.
		move(board, 8, 9, 8, 0);
		assertTrue(shadowOf(sound).wasResourcePlayed(R.raw.check));
		assertEquals("你好强哦，祝你取得胜利！", field(board, "message"));
		assertTrue(shadowOf(sound).wasResourcePlayed(R.raw.win));

		board.loadCore("3k5/9/9/9/8r/9/2P6/9/r8/4K4 w");      // the engine mates
		// The pawn steps from c3 to c4; the engine's answer must then leave red with no legal
		// move.
		move(board, 2, 6, 2, 5);
		assertTrue(pos.isMate());
		assertEquals("你输了，请你继续努力！", field(board, "message"));
		assertTrue(shadowOf(sound).wasResourcePlayed(R.raw.loss));
	}

	@Test
	public void twoPlayersMoveByTouch() throws Exception {
		ChessboardView board = board(open(R.id.vs_human).get());
		Position pos = pos(board);
		move(board, 7, 7, 4, 7);
		assertNull(board.tempThread);
		assertEquals(1, pos.sdPlayer);
		assertEquals("轮到黑方走棋", field(board, "message"));
		// Black's knight goes from b9 to c7; the board switches turns in two-player play.
		move(board, 1, 0, 2, 2);
		assertEquals("轮到红方走棋", field(board, "message"));
		assertEquals(3, pos.moveNum);

		board.loadCore("4k4/R8/9/9/9/9/9/9/9/3K5 w");         // red keeps checking: red loses
		for (int i = 0; i < 3; i++) {
			// Each cycle the red rook checks from a9 and then from a8 while the black general
			// steps from e9 to e8 and back. The same positions recur, with red checking every
			// time.
			move(board, 0, 1, 0, 0);
			move(board, 4, 0, 4, 1);
			move(board, 0, 0, 0, 1);
			move(board, 4, 1, 4, 0);
		}
		assertEquals("长打判你负，请不要气馁！", field(board, "message"));

		board.loadCore("4k4/4a4/9/r8/9/9/R8/9/4A4/4K4 w");    // 100 moves, none repeated, none taking
		// The red rook walks rank 3 with period 9 and the black rook walks rank 6 with period 8.
		// Their pair of squares first repeats after 72 rounds, beyond the 50 played.
		for (int i = 0; i < 50; i++) {
			move(board, i % 9, 6, (i + 1) % 9, 6);
			move(board, i % 8, 3, (i + 1) % 8, 3);
		}
		assertEquals("超过自然限着作和，你辛苦了！", field(board, "message"));
	}

	@Test
	public void toolbarHintUndoNewGameAndExit() throws Exception {
		ChessboardView board = board(open(R.id.vs_computer).get());
		Position pos = pos(board);
		move(board, 7, 7, 4, 7);
		byte[] afterOne = pos.squares.clone();

		press(board, 94);                                     // 提示: a line, the position as it was
		assertTrue((Boolean) field(board, "bHelpOK"));
		assertArrayEquals(afterOne, pos.squares);
		assertEquals(0, pos.sdPlayer);

		// Red's knight goes from h0 to g2 and the engine answers, so the board moves off afterOne.
		move(board, 7, 9, 6, 7);
		assertFalse(java.util.Arrays.equals(afterOne, pos.squares));
		press(board, 159);                                    // 悔棋: back by one move pair
		assertArrayEquals(afterOne, pos.squares);

		press(board, 30);                                     // 新局 asks first
		// Confirming resets the board to the start with an empty history.
		dialog("重新开局?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertArrayEquals(PositionTest.fen(START).squares, pos.squares);
		assertEquals(1, pos.moveNum);

		press(board, 290);                                    // 退出
		dialog("感谢您的使用！！！！");
	}

	@Test
	public void settingsAreAppliedSavedAndReadBack() throws Exception {
		// Gives every media source default info, so the shadow MediaPlayer can prepare and play
		// without real audio.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
		ChessActivity chess = open(R.id.vs_computer).get();
		ChessboardView board = board(chess);
		// The settings button opens GameSet for a result.
		press(board, 224);
		// The same intent is handed back in receiveResult, so the result matches that request.
		Intent intent = shadowOf(chess).getNextStartedActivityForResult().intent;
		GameSet set = Robolectric.buildActivity(GameSet.class, intent).setup().get();
		assertEquals(17, ((Spinner) set.findViewById(R.id.spinner1)).getSelectedItemPosition());
		// flip1 chooses to play black.
		set.findViewById(R.id.flip1).performClick();
		((Spinner) set.findViewById(R.id.id_spinner_level)).setSelection(1);
		((Spinner) set.findViewById(R.id.spinner_handicap)).setSelection(1);
		((SeekBar) set.findViewById(R.id.myprog1)).setProgress(50);
		((SeekBar) set.findViewById(R.id.myprog2)).setProgress(60);
		((Spinner) set.findViewById(R.id.spinner1)).setSelection(4);
		((Spinner) set.findViewById(R.id.spinner2)).setSelection(2);
		((Spinner) set.findViewById(R.id.spinner3)).setSelection(1);
		// Back finishes GameSet with its result intent, which is then delivered to the chess
		// activity.
		back(set);
		assertTrue(set.isFinishing());
		shadowOf(chess).receiveResult(intent, Activity.RESULT_OK, shadowOf(set).getResultIntent());
		board.tempThread.join();                              // 执黑: the engine moves first
		idle(0);
		Position pos = pos(board);
		assertTrue(board.flipped);
		assertEquals(1, pos.sdPlayer);
		// moveNum 2 is the engine's one move as red, with black, the player, to move.
		assertEquals(2, pos.moveNum);
		assertEquals(0, pos.squares[Position.COORD_XY(10, 3)]); // 让左马
		assertEquals(1, board.level);
		// Seek bar progress of 50 and 60 shows as volumes 0.5f and 0.6f.
		assertEquals(0.5f, board.fVol, 0);
		MediaPlayer player = (MediaPlayer) field(board, "myPlayer");
		assertTrue(player.isPlaying() && player.isLooping());  // the chosen track loops
		assertEquals(0.6f, board.fVolMidi, 0);

		// The chosen values are stored in this preferences file, from which a fresh board reads
		// them back.
		SharedPreferences prefs = chess.getSharedPreferences("com.symerix.ChessActivity", 0);
		assertEquals(1, prefs.getInt("nRZ", 0));
		assertEquals(4, prefs.getInt("nMidi", 0));
		assertFalse(prefs.getBoolean("bMidiRnd", true));
		// A second board opened from the menu starts with the saved settings, handicap position
		// included.
		ChessboardView again = board(open(R.id.vs_computer).get());
		assertEquals(1, again.nDJ);
		assertEquals(1, again.level);
		assertEquals(50, again.nVol);
		assertEquals(60, again.nMidiVol);
		assertEquals(2, again.nGrd);
		assertEquals(1, again.nZipic);
		assertEquals(0, pos(again).squares[Position.COORD_XY(10, 3)]);
	}

	@Test
	public void musicStartsAfterThreeSecondsAndPausesWithTheScreen() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
		ActivityController<ChessActivity> controller = open(R.id.vs_computer);
		ChessboardView board = board(controller.get());
		// There is no player at 2.9 s but one playing at 3.1 s, so the music starts in between.
		idle(2900);
		assertNull(field(board, "myPlayer"));
		idle(200);
		MediaPlayer first = (MediaPlayer) field(board, "myPlayer");
		assertTrue(first.isPlaying());
		int track = board.nMidi;
		idle(1100);                                           // random: the next track when one ends
		MediaPlayer second = (MediaPlayer) field(board, "myPlayer");
		// A new MediaPlayer serves the next track rather than the first one being reused.
		assertNotSame(first, second);
		assertNotEquals(track, board.nMidi);
		// Pausing the activity stops the music; a touch on the board starts it again.
		controller.pause();
		assertFalse(second.isPlaying());
		touch(board, 0, 0);
		assertTrue(second.isPlaying());
	}

	@Test
	public void backAsksThenSavesTheMoves() throws Exception {
		ActivityController<ChessActivity> controller = open(R.id.vs_computer);
		ChessActivity chess = controller.get();
		ChessboardView board = board(chess);
		move(board, 7, 7, 4, 7);
		// The move list is taken while the game is on, to compare with what is saved.
		int[] moves = board.getMoveList();
		back(chess);
		assertFalse(chess.isFinishing());
		dialog("确定退出当前棋局吗?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(chess.isFinishing());
		// After the lifecycle runs to destroy, table data holds two rows in id order: the player's
		// move and then the engine's reply.
		controller.pause().stop().destroy();
		SQLiteDatabase db = new DbHelper(chess).getReadableDatabase();
		Cursor cursor = db.query("data", new String[] { "move" }, null, null, null, null, "id");
		assertEquals(2, cursor.getCount());
		for (int mv : moves) {
			cursor.moveToNext();
			assertEquals(mv, cursor.getInt(0));
		}
		db.close();
	}

	@Test
	public void optionsMenuStartsANewGame() throws Exception {
		ChessActivity chess = open(R.id.vs_computer).get();
		ChessboardView board = board(chess);
		move(board, 7, 7, 4, 7);
		// Options item 1 is 新局; the first use, with no search running, resets the board at once.
		Menu menu = new RoboMenu(chess);
		chess.onCreateOptionsMenu(menu);
		assertEquals("新局", menu.findItem(1).getTitle().toString());
		chess.onOptionsItemSelected(menu.findItem(1));
		assertArrayEquals(PositionTest.fen(START).squares, pos(board).squares);
		// g3g4 is not in the book, so the engine thinks; 新局 waits until it has replied.
		touch(board, 6, 6);
		// This touch starts the engine's search, and 新局 is requested while it runs.
		touch(board, 6, 5);
		chess.onOptionsItemSelected(menu.findItem(1));
		board.tempThread.join();
		// COORD_XY(9, 8) is g4: after the engine thread ends, the pawn is still there and red is
		// to move.
		assertEquals(8 + Position.PIECE_PAWN, pos(board).squares[Position.COORD_XY(9, 8)]); // g4
		assertEquals(0, pos(board).sdPlayer);
	}

	@Test
	public void puzzleFromTheMenuThroughBoothToTheBoard() throws Exception {
		GameActivity menu = Robolectric.setupActivity(GameActivity.class);
		menu.findViewById(R.id.vs_canju).performClick();
		// The puzzle button stores who = 2 in the shared preferences before opening Booth.
		assertEquals(2, menu.getSharedPreferences("com.symerix.ChessActivity", 0).getInt("who", 0));
		Intent intent = shadowOf(menu).getNextStartedActivityForResult().intent;
		Booth booth = Robolectric.buildActivity(Booth.class, intent).setup().get();
		ListView list = booth.findViewById(R.id.myList);
		// There are eight collections at first; an item click swaps the list to that collection's
		// titles.
		assertEquals(8, list.getAdapter().getCount());
		list.performItemClick(null, 1, 1);                    // collection b: its titles
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("第1局", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text)).getText());
		back(booth);                                          // Back: the collections again
		assertFalse(booth.isFinishing());
		assertEquals(8, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		// The first click opens collection a; the second picks its first puzzle and finishes Booth
		// with strCore.
		list.performItemClick(null, 0, 0);
		assertTrue(booth.isFinishing());
		String core = shadowOf(booth).getResultIntent().getStringExtra("strCore");
		assertEquals("4k4/5R3/3a1P3/9/9/9/9/9/2p6/3K2p2 w", core);
		// Given Booth's result, the menu starts ChessActivity, which loads the puzzle.
		shadowOf(menu).receiveResult(intent, Activity.RESULT_OK, shadowOf(booth).getResultIntent());
		ChessActivity chess = Robolectric.buildActivity(ChessActivity.class, shadowOf(menu).getNextStartedActivity())
				.setup().get();
		ChessboardView board = board(chess);
		Position pos = pos(board);
		assertArrayEquals(PositionTest.fen(core).squares, pos.squares);
		assertEquals(0, pos.sdPlayer);
		move(board, 5, 1, 8, 1);                              // red moves, the engine answers
		// The placeholder, red's move and the engine's reply.
		assertEquals(3, pos.moveNum);

		// Cleared so the null check below sees only what this second Booth result starts.
		shadowOf(menu).clearNextStartedActivities();
		booth = Robolectric.buildActivity(Booth.class, intent).setup().get();
		back(booth);                                          // Back on the collections: "s", no board
		assertTrue(booth.isFinishing());
		shadowOf(menu).receiveResult(intent, Activity.RESULT_OK, shadowOf(booth).getResultIntent());
		// The menu receives this result but starts nothing.
		assertNull(shadowOf(menu).getNextStartedActivity());
	}
}
