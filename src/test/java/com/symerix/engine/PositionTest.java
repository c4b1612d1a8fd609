package com.symerix.engine;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PositionTest {

	public static Position fen(String fen) {
		Position pos = new Position();
		pos.fromFen(fen);
		return pos;
	}

	static boolean legal(Position pos, String iccs) {
		return pos.legalMove(Position.ICCS_MOVE(iccs));
	}

	static void play(Position pos, String... moves) {
		for (String mv : moves) {
			assertTrue(mv, legal(pos, mv) && pos.makeMove(Position.ICCS_MOVE(mv)));
		}
	}

	static int perft(Position pos, int depth) {
		if (depth == 0) {
			return 1;
		}
		int[] mvs = new int[Position.MAX_GEN_MOVES];
		int n = pos.generateMoves(mvs, false), count = 0;
		for (int i = 0; i < n; i++) {
			if (pos.makeMove(mvs[i])) {
				count += perft(pos, depth - 1);
				pos.undoMakeMove();
			}
		}
		return count;
	}

	@Test
	public void fenReadsPiecesAndSide() {
		Position pos = fen("4k4/9/9/9/9/9/9/9/5A3/3K5 b");
		assertEquals(1, pos.sdPlayer);
		assertEquals(16 + Position.PIECE_KING, pos.squares[Position.COORD_XY(7, 3)]);
		assertEquals(8 + Position.PIECE_ADVISOR, pos.squares[Position.COORD_XY(8, 11)]);
		assertEquals(8 + Position.PIECE_KING, pos.squares[Position.COORD_XY(6, 12)]);
		pos = fen(Position.STARTUP_FEN[0]);
		assertEquals(0, pos.sdPlayer);
		assertEquals(8 + Position.PIECE_ROOK, pos.squares[Position.COORD_XY(3, 12)]);
		assertEquals(16 + Position.PIECE_CANNON, pos.squares[Position.COORD_XY(4, 5)]);
	}

	@Test
	public void eachPieceMovesByItsRules() {
		Position pos = fen("4k4/9/9/p8/9/9/9/1C7/1N3A3/R2K2B2 w");
		assertTrue(legal(pos, "d0d1") && legal(pos, "d0e0"));    // king: a step in the palace
		assertFalse(legal(pos, "d0c0") || legal(pos, "d0e1"));   // not out of it, nor aslant
		assertTrue(legal(pos, "f1e2") && legal(pos, "f1e0"));    // advisor: aslant in the palace
		assertFalse(legal(pos, "f1f2") || legal(pos, "f1g2"));
		assertTrue(legal(pos, "g0i2"));                          // elephant
		assertFalse(legal(pos, "g0e2"));                         // its eye f1 is blocked
		assertTrue(legal(pos, "b1d2"));                          // knight
		assertFalse(legal(pos, "b1c3") || legal(pos, "b1a3"));   // its leg b2 is blocked
		assertTrue(legal(pos, "a0a5") && legal(pos, "a0a6") && legal(pos, "a0c0")); // rook
		assertFalse(legal(pos, "a0a7") || legal(pos, "a0d0") || legal(pos, "a0b1"));
		assertTrue(legal(pos, "b2b9"));                          // cannon on a free line
		pos = fen("3k5/9/4n4/4p4/6P2/2B6/P8/4C4/9/4K4 w");
		assertTrue(legal(pos, "e2e5") && legal(pos, "e2e7"));    // cannon: to e5, or over the screen e6 onto e7
		assertFalse(legal(pos, "e2e6") || legal(pos, "e2e8"));   // no capture without a screen, no jump without one
		assertTrue(legal(pos, "a3a4"));                          // pawn: forward
		assertFalse(legal(pos, "a3b3") || legal(pos, "a3a2"));   // no side step before the river, never back
		assertTrue(legal(pos, "g5f5") && legal(pos, "g5g6"));    // over the river it may step aside
		assertFalse(legal(pos, "g5g4"));
		assertTrue(legal(pos, "c4a2"));
		assertFalse(legal(pos, "c4a6") || legal(pos, "c4e6"));   // no elephant across the river
		assertFalse(legal(pos, "d9d8"));                         // only the mover's pieces
		pos = fen(Position.STARTUP_FEN[0]);
		assertEquals(44, perft(pos, 1));
		assertEquals(1920, perft(pos, 2));
		assertEquals(79666, perft(pos, 3));
	}

	@Test
	public void checkAndFacingGenerals() {
		assertTrue(fen("4k4/9/3N5/9/9/9/9/9/9/3K5 b").inCheck());          // knight
		assertFalse(fen("4k4/3P5/3N5/9/9/9/9/9/9/3K5 b").inCheck());       // its leg is blocked
		assertTrue(fen("4k4/9/9/9/4p4/9/9/9/9/3KC4 b").inCheck());         // cannon over a screen
		assertTrue(fen("4k4/4P4/9/9/9/9/9/9/9/3K5 b").inCheck());          // pawn
		assertTrue(fen("3Pk4/9/9/9/9/9/9/9/9/3K5 b").inCheck());
		assertTrue(fen("4k4/9/9/9/9/9/9/9/9/4K4 b").inCheck());            // generals facing
		Position pos = fen("4k4/9/9/9/9/9/9/9/4R4/4K4 w");
		byte[] before = pos.squares.clone();
		assertTrue(legal(pos, "e1a1"));
		assertFalse(pos.makeMove(Position.ICCS_MOVE("e1a1")));             // it would leave the generals facing
		assertArrayEquals(before, pos.squares);
		assertEquals(0, pos.sdPlayer);
		play(pos, "e1e8");
		assertTrue(pos.inCheck());
		assertFalse(pos.captured());
	}

	@Test
	public void mate() {
		assertTrue(fen("R3k4/R8/9/9/9/9/9/9/9/3K5 b").isMate());
		assertFalse(fen("R3k4/9/9/9/9/9/9/9/9/3K5 b").isMate());
		assertFalse(fen(Position.STARTUP_FEN[0]).isMate());
	}

	@Test
	public void repetitionScoresTheSideThatKeptChecking() {
		Position pos = fen("4k4/R8/9/9/9/9/9/9/9/3K5 w");
		for (int i = 0; i < 3; i++) {
			assertEquals(0, pos.repStatus(3));
			play(pos, "a8a9", "e9e8", "a9a8", "e8e9");
		}
		assertTrue(pos.repValue(pos.repStatus(3)) < -9800);                // red, to move, checked each time
		play(pos, "a8a9");
		assertTrue(pos.repValue(pos.repStatus(3)) > 9800);                 // black, to move, was checked each time
		pos = fen("4k4/9/9/9/9/9/9/9/9/3K5 w");
		for (int i = 0; i < 3; i++) {
			play(pos, "d0d1", "e9e8", "d1d0", "e8e9");
		}
		int vl = pos.repValue(pos.repStatus(3));
		assertTrue(vl > -9800 && vl < 9800);                              // no one checked: a draw
	}

	@Test
	public void engineMatesInOne() {
		Position pos = fen("4k4/R8/9/9/9/9/9/9/9/3K4R w");
		int mv = new Search(pos, 12).searchMain(1000);
		assertTrue(pos.makeMove(mv));
		assertTrue(pos.isMate());
	}

	@Test
	public void engineAnswersABookMoveFromTheStart() {
		Position.myRes = RuntimeEnvironment.getApplication().getResources();
		Position.myInt();
		Position pos = fen(Position.STARTUP_FEN[0]);
		int mv = new Search(pos, 12).searchMain(1000);
		assertTrue(Arrays.asList("h2e2", "c3c4", "c0e2", "b0c2").contains(iccs(mv)));
		play(pos, "h2e2");
		assertTrue(Arrays.asList("h9g7", "h7e7", "b9c7").contains(iccs(new Search(pos, 12).searchMain(1000))));
	}

	static String iccs(int mv) {
		return "" + (char) ('a' + Position.FILE_X(Position.SRC(mv)) - 3) + (12 - Position.RANK_Y(Position.SRC(mv)))
				+ (char) ('a' + Position.FILE_X(Position.DST(mv)) - 3) + (12 - Position.RANK_Y(Position.DST(mv)));
	}
}
