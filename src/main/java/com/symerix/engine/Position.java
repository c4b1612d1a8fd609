package com.symerix.engine;

import android.content.res.Resources;

import com.symerix.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The xiangqi board. squares holds 16x16 bytes; the 9x10 board stands at files 3 to 11 and ranks 3
 * to 12, black at the top. A piece code is its side tag (8 red, 16 black) plus its kind.
 */
public class Position {
	public static final int MATE_VALUE = 10000;
	public static final int BAN_VALUE = MATE_VALUE - 100; // 长打判负的分值
	public static final int WIN_VALUE = MATE_VALUE - 200; // 高于此值为赢棋
	public static final int DRAW_VALUE = 20;
	public static final int ADVANCED_VALUE = 3; // 先行权
	public static final int MAX_GEN_MOVES = 128;
	public static final int MAX_MOVE_NUM = 1024;

	public static final int PIECE_KING = 0;
	public static final int PIECE_ADVISOR = 1;
	public static final int PIECE_BISHOP = 2;
	public static final int PIECE_KNIGHT = 3;
	public static final int PIECE_ROOK = 4;
	public static final int PIECE_CANNON = 5;
	public static final int PIECE_PAWN = 6;

	/** The normal start, then the computer (black) giving its left knight, both knights, its left rook. */
	public static final String[] STARTUP_FEN = {
		"rnbakabnr/9/1c5c1/p1p1p1p1p/9/9/P1P1P1P1P/1C5C1/9/RNBAKABNR w",
		"rnbakab1r/9/1c5c1/p1p1p1p1p/9/9/P1P1P1P1P/1C5C1/9/RNBAKABNR w",
		"r1bakab1r/9/1c5c1/p1p1p1p1p/9/9/P1P1P1P1P/1C5C1/9/RNBAKABNR w",
		"rnbakabn1/9/1c5c1/p1p1p1p1p/9/9/P1P1P1P1P/1C5C1/9/RNBAKABNR w"
	};

	private static final int[] KING_DELTA = { -16, -1, 1, 16 };
	private static final int[] ADVISOR_DELTA = { -17, -15, 15, 17 };
	private static final int[] BISHOP_DELTA = { -34, -30, 30, 34 };
	private static final int[] KNIGHT_DELTA = { -33, -31, -18, -14, 14, 18, 31, 33 };
	private static final int[][] PIECE_DELTA = { KING_DELTA, ADVISOR_DELTA, BISHOP_DELTA, KNIGHT_DELTA,
			KING_DELTA, KING_DELTA, KING_DELTA };

	// 子力位置价值, 以红方视角
	private static final int[][] PIECE_VALUE = new int[7][256];
	// Zobrist 键值和校验锁: [side][kind][square]
	private static final int[][][] KEY_TABLE = new int[2][7][256];
	private static final int[][][] LOCK_TABLE = new int[2][7][256];
	private static final int KEY_PLAYER, LOCK_PLAYER;

	/** Opening book entries {zobristKey, zobristLock, mv}, read by myInt. */
	static final List<int[]> book = new ArrayList<int[]>();
	public static Resources myRes;

	static {
		for (int sq = 0; sq < 256; sq++) {
			if (!IN_BOARD(sq)) {
				continue;
			}
			int x = FILE_X(sq) - 3, y = 12 - RANK_Y(sq), center = 4 - Math.abs(x - 4);
			PIECE_VALUE[PIECE_ADVISOR][sq] = 20;
			PIECE_VALUE[PIECE_BISHOP][sq] = 20;
			PIECE_VALUE[PIECE_KNIGHT][sq] = 88 + 2 * center + (y >= 3 && y <= 7 ? 4 : 0);
			PIECE_VALUE[PIECE_ROOK][sq] = 200 + center + (y >= 5 ? 4 : 0);
			PIECE_VALUE[PIECE_CANNON][sq] = 96 + (x == 4 ? 4 : 0) + (y == 2 ? 2 : 0);
			PIECE_VALUE[PIECE_PAWN][sq] = y < 5 ? 9 : (y == 9 ? 12 : 18 + 3 * center);
		}
		Random random = new Random(0x5eed);
		for (int sd = 0; sd < 2; sd++) {
			for (int pt = 0; pt < 7; pt++) {
				for (int sq = 0; sq < 256; sq++) {
					KEY_TABLE[sd][pt][sq] = random.nextInt();
					LOCK_TABLE[sd][pt][sq] = random.nextInt();
				}
			}
		}
		KEY_PLAYER = random.nextInt();
		LOCK_PLAYER = random.nextInt();
	}

	public static boolean IN_BOARD(int sq) {
		int x = FILE_X(sq), y = RANK_Y(sq);
		return x >= 3 && x <= 11 && y >= 3 && y <= 12;
	}

	static boolean IN_FORT(int sq) {
		int x = FILE_X(sq), y = RANK_Y(sq);
		return x >= 6 && x <= 8 && (y >= 3 && y <= 5 || y >= 10 && y <= 12);
	}

	public static int FILE_X(int sq) {
		return sq & 15;
	}

	public static int RANK_Y(int sq) {
		return sq >> 4;
	}

	public static int COORD_XY(int x, int y) {
		return x + (y << 4);
	}

	public static int SQUARE_FLIP(int sq) {
		return 254 - sq;
	}

	static int SQUARE_FORWARD(int sq, int sd) {
		return sq - 16 + (sd << 5);
	}

	/** Whether sq stands on side sd's own half, short of the river. */
	static boolean HOME_HALF(int sq, int sd) {
		return (sq & 0x80) != (sd << 7);
	}

	public static int SIDE_TAG(int sd) {
		return 8 + (sd << 3);
	}

	public static int OPP_SIDE_TAG(int sd) {
		return 16 - (sd << 3);
	}

	public static int SRC(int mv) {
		return mv & 255;
	}

	public static int DST(int mv) {
		return mv >> 8;
	}

	public static int MOVE(int sqSrc, int sqDst) {
		return sqSrc + (sqDst << 8);
	}

	/** The point a knight's leg stands on, going from sqSrc to sqDst. */
	static int KNIGHT_PIN(int sqSrc, int sqDst) {
		int dy = RANK_Y(sqDst) - RANK_Y(sqSrc);
		return Math.abs(dy) == 2 ? sqSrc + dy / 2 * 16 : sqSrc + (FILE_X(sqDst) - FILE_X(sqSrc)) / 2;
	}

	/** ICCS notation such as "h2e2": files a to i from red's left, ranks 0 to 9 from red's side. */
	static int ICCS_MOVE(String s) {
		int sqSrc = COORD_XY(s.charAt(0) - 'a' + 3, 12 - (s.charAt(1) - '0'));
		int sqDst = COORD_XY(s.charAt(2) - 'a' + 3, 12 - (s.charAt(3) - '0'));
		return MOVE(sqSrc, sqDst);
	}

	/** Reads R.raw.book through myRes: each line is an opening, as moves from the start position. */
	public static void myInt() {
		book.clear();
		Position pos = new Position();
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(myRes.openRawResource(R.raw.book),
					StandardCharsets.UTF_8));
			String line;
			while ((line = in.readLine()) != null) {
				pos.fromFen(STARTUP_FEN[0]);
				for (String s : line.trim().split("\\s+")) {
					if (s.length() != 4) {
						break;
					}
					int mv = ICCS_MOVE(s);
					int[] entry = { pos.zobristKey, pos.zobristLock, mv };
					if (!pos.legalMove(mv) || !pos.makeMove(mv)) {
						break;
					}
					book.add(entry);
				}
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public int sdPlayer;
	public byte[] squares = new byte[256];
	public int zobristKey, zobristLock;
	public int vlRed, vlBlack;
	public int distance, moveNum;
	public int[] mvList = new int[MAX_MOVE_NUM];
	public int[] pcList = new int[MAX_MOVE_NUM];
	public int[] keyList = new int[MAX_MOVE_NUM];
	public boolean[] chkList = new boolean[MAX_MOVE_NUM];

	public void clearBoard() {
		sdPlayer = 0;
		for (int sq = 0; sq < 256; sq++) {
			squares[sq] = 0;
		}
		zobristKey = zobristLock = 0;
		vlRed = vlBlack = 0;
		setIrrev();
	}

	/** Starts the history again: mvList[0] is a placeholder and moveNum counts from 1. */
	public void setIrrev() {
		mvList[0] = pcList[0] = 0;
		chkList[0] = checked();
		moveNum = 1;
		distance = 0;
	}

	private void updatePiece(int sq, int pc, boolean del) {
		squares[sq] = (byte) (del ? 0 : pc);
		int sd = pc < 16 ? 0 : 1, pt = pc - SIDE_TAG(sd);
		int vl = PIECE_VALUE[pt][sd == 0 ? sq : SQUARE_FLIP(sq)] * (del ? -1 : 1);
		if (sd == 0) {
			vlRed += vl;
		} else {
			vlBlack += vl;
		}
		zobristKey ^= KEY_TABLE[sd][pt][sq];
		zobristLock ^= LOCK_TABLE[sd][pt][sq];
	}

	public void addPiece(int sq, int pc) {
		updatePiece(sq, pc, false);
	}

	public void changeSide() {
		sdPlayer = 1 - sdPlayer;
		zobristKey ^= KEY_PLAYER;
		zobristLock ^= LOCK_PLAYER;
	}

	public void fromFen(String fen) {
		clearBoard();
		int x = 3, y = 3, i = 0;
		for (; i < fen.length() && fen.charAt(i) != ' '; i++) {
			char c = fen.charAt(i);
			if (c == '/') {
				x = 3;
				y++;
			} else if (c >= '1' && c <= '9') {
				x += c - '0';
			} else {
				int pt = "KABNRCP".indexOf(Character.toUpperCase(c));
				if (pt < 0) {
					pt = "--EH".indexOf(Character.toUpperCase(c));
				}
				if (pt >= 0 && x <= 11 && y <= 12) {
					addPiece(COORD_XY(x, y), pt + (Character.isUpperCase(c) ? 8 : 16));
				}
				x++;
			}
		}
		if (i + 1 < fen.length() && fen.charAt(i + 1) == 'b') {
			changeSide();
		}
		setIrrev();
	}

	private int movePiece(int mv) {
		int sqSrc = SRC(mv), sqDst = DST(mv);
		int pcCaptured = squares[sqDst];
		if (pcCaptured > 0) {
			updatePiece(sqDst, pcCaptured, true);
		}
		int pc = squares[sqSrc];
		updatePiece(sqSrc, pc, true);
		addPiece(sqDst, pc);
		return pcCaptured;
	}

	private void undoMovePiece(int mv, int pcCaptured) {
		int sqSrc = SRC(mv), sqDst = DST(mv);
		int pc = squares[sqDst];
		updatePiece(sqDst, pc, true);
		addPiece(sqSrc, pc);
		if (pcCaptured > 0) {
			addPiece(sqDst, pcCaptured);
		}
	}

	/** Plays mv; takes it back and answers false when it leaves the mover's own general in check. */
	public boolean makeMove(int mv) {
		int key = zobristKey;
		int pcCaptured = movePiece(mv);
		if (checked()) {
			undoMovePiece(mv, pcCaptured);
			return false;
		}
		changeSide();
		keyList[moveNum] = key;
		mvList[moveNum] = mv;
		pcList[moveNum] = pcCaptured;
		chkList[moveNum] = checked();
		moveNum++;
		distance++;
		return true;
	}

	public void undoMakeMove() {
		moveNum--;
		distance--;
		changeSide();
		undoMovePiece(mvList[moveNum], pcList[moveNum]);
	}

	/** Whether the mover's piece may move so by the rules; whether it leaves its general in check is makeMove's. */
	public boolean legalMove(int mv) {
		int sqSrc = SRC(mv), sqDst = DST(mv);
		int pcSelfSide = SIDE_TAG(sdPlayer);
		int pcSrc = squares[sqSrc], pcDst = squares[sqDst];
		if ((pcSrc & pcSelfSide) == 0 || (pcDst & pcSelfSide) != 0 || !IN_BOARD(sqDst)) {
			return false;
		}
		int dx = FILE_X(sqDst) - FILE_X(sqSrc), dy = RANK_Y(sqDst) - RANK_Y(sqSrc);
		int ax = Math.abs(dx), ay = Math.abs(dy);
		switch (pcSrc - pcSelfSide) {
		case PIECE_KING:
			return IN_FORT(sqDst) && ax + ay == 1;
		case PIECE_ADVISOR:
			return IN_FORT(sqDst) && ax == 1 && ay == 1;
		case PIECE_BISHOP:
			return ax == 2 && ay == 2 && HOME_HALF(sqDst, sdPlayer) && squares[(sqSrc + sqDst) >> 1] == 0;
		case PIECE_KNIGHT:
			return ax * ay == 2 && squares[KNIGHT_PIN(sqSrc, sqDst)] == 0;
		case PIECE_ROOK:
		case PIECE_CANNON:
			if (dx != 0 && dy != 0) {
				return false;
			}
			int delta = dx == 0 ? (dy > 0 ? 16 : -16) : (dx > 0 ? 1 : -1);
			int screens = 0;
			for (int sq = sqSrc + delta; sq != sqDst; sq += delta) {
				if (squares[sq] != 0) {
					screens++;
				}
			}
			return pcSrc - pcSelfSide == PIECE_ROOK || pcDst == 0 ? screens == 0 : screens == 1;
		case PIECE_PAWN:
			return sqDst == SQUARE_FORWARD(sqSrc, sdPlayer) || !HOME_HALF(sqSrc, sdPlayer) && ay == 0 && ax == 1;
		}
		return false;
	}

	/** Fills mvs with the mover's moves by the rules (only captures when capturesOnly), answers their count. */
	public int generateMoves(int[] mvs, boolean capturesOnly) {
		int n = 0;
		int pcSelfSide = SIDE_TAG(sdPlayer), pcOppSide = OPP_SIDE_TAG(sdPlayer);
		for (int sqSrc = 0; sqSrc < 256; sqSrc++) {
			int pcSrc = squares[sqSrc];
			if ((pcSrc & pcSelfSide) == 0) {
				continue;
			}
			int pt = pcSrc - pcSelfSide;
			if (pt == PIECE_ROOK || pt == PIECE_CANNON) {
				for (int delta : KING_DELTA) {
					int sqDst = sqSrc + delta;
					for (; IN_BOARD(sqDst) && squares[sqDst] == 0; sqDst += delta) {
						if (!capturesOnly) {
							mvs[n++] = MOVE(sqSrc, sqDst);
						}
					}
					if (pt == PIECE_CANNON && IN_BOARD(sqDst)) {
						sqDst = nextPiece(sqDst, delta);
					}
					if (IN_BOARD(sqDst) && (squares[sqDst] & pcOppSide) != 0) {
						mvs[n++] = MOVE(sqSrc, sqDst);
					}
				}
				continue;
			}
			for (int delta : PIECE_DELTA[pt]) {
				int mv = MOVE(sqSrc, sqSrc + delta);
				if ((!capturesOnly || squares[sqSrc + delta] != 0) && legalMove(mv)) {
					mvs[n++] = mv;
				}
			}
		}
		return n;
	}

	/** The first point past sq along delta that holds a piece or is off the board. */
	private int nextPiece(int sq, int delta) {
		sq += delta;
		while (IN_BOARD(sq) && squares[sq] == 0) {
			sq += delta;
		}
		return sq;
	}

	/** Whether the side to move's general is attacked, generals facing on an open file counted. */
	public boolean checked() {
		int pcSelfSide = SIDE_TAG(sdPlayer), pcOppSide = OPP_SIDE_TAG(sdPlayer);
		for (int sq = 0; sq < 256; sq++) {
			if (squares[sq] != pcSelfSide + PIECE_KING) {
				continue;
			}
			if (squares[SQUARE_FORWARD(sq, sdPlayer)] == pcOppSide + PIECE_PAWN
					|| squares[sq - 1] == pcOppSide + PIECE_PAWN || squares[sq + 1] == pcOppSide + PIECE_PAWN) {
				return true;
			}
			for (int delta : KNIGHT_DELTA) {
				if (squares[sq + delta] == pcOppSide + PIECE_KNIGHT && squares[KNIGHT_PIN(sq + delta, sq)] == 0) {
					return true;
				}
			}
			for (int delta : KING_DELTA) {
				int sqDst = nextPiece(sq, delta);
				if (!IN_BOARD(sqDst)) {
					continue;
				}
				int pc = squares[sqDst];
				if (pc == pcOppSide + PIECE_ROOK || pc == pcOppSide + PIECE_KING) {
					return true;
				}
				sqDst = nextPiece(sqDst, delta);
				if (IN_BOARD(sqDst) && squares[sqDst] == pcOppSide + PIECE_CANNON) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	/** The side to move has no legal move, which loses in xiangqi. */
	public boolean isMate() {
		int[] mvs = new int[MAX_GEN_MOVES];
		int n = generateMoves(mvs, false);
		for (int i = 0; i < n; i++) {
			if (makeMove(mvs[i])) {
				undoMakeMove();
				return false;
			}
		}
		return true;
	}

	public boolean inCheck() {
		return chkList[moveNum - 1];
	}

	public boolean captured() {
		return pcList[moveNum - 1] > 0;
	}

	public int evaluate() {
		return (sdPlayer == 0 ? vlRed - vlBlack : vlBlack - vlRed) + ADVANCED_VALUE;
	}

	public int drawValue() {
		return (distance & 1) == 0 ? -DRAW_VALUE : DRAW_VALUE;
	}

	/**
	 * Non-zero once the current position has come back recur times since setIrrev: 1, plus 2 when
	 * the side to move checked with every move of the cycle, plus 4 when the other side did.
	 */
	public int repStatus(int recur) {
		boolean selfSide = false, perpCheck = true, oppPerpCheck = true;
		for (int index = moveNum - 1; mvList[index] > 0 && pcList[index] == 0; index--) {
			if (selfSide) {
				perpCheck = perpCheck && chkList[index];
				if (keyList[index] == zobristKey && --recur == 0) {
					return 1 + (perpCheck ? 2 : 0) + (oppPerpCheck ? 4 : 0);
				}
			} else {
				oppPerpCheck = oppPerpCheck && chkList[index];
			}
			selfSide = !selfSide;
		}
		return 0;
	}

	/** The repetition's score for the side to move: the side that alone kept checking loses. */
	public int repValue(int status) {
		int vl = ((status & 2) == 0 ? 0 : -BAN_VALUE) + ((status & 4) == 0 ? 0 : BAN_VALUE);
		return vl == 0 ? drawValue() : vl;
	}
}
