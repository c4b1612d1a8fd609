/*
 * Works on the shared Position in place. searchMain tries bookMove first, then clears the tables
 * and calls searchFull with a full window at depths 1, 2, 3 and so on. searchFull and searchQuiesc
 * recurse through makeMove and undoMakeMove, so pos is restored whenever a call returns. The
 * root's best move lands in mvResult. Once timeOut sets stop, every level returns 0 and that
 * iteration is dropped.
 */
package com.symerix.engine;

import java.util.Arrays;
import java.util.Random;

/**
 * The engine: a book move where the position is in the book, else iterative deepening alpha-beta
 * with a transposition table, the history heuristic and quiescence.
 */
public class Search {
	private static final int LIMIT_DEPTH = 64;
	/**
	 * ALPHA marks an upper bound (no move beat alpha), BETA a lower bound from a cutoff, and PV an
	 * exact score.
	 */
	private static final int HASH_ALPHA = 1;
	private static final int HASH_BETA = 2;
	private static final int HASH_PV = 3;
	// 吃子排序用的子力价值
	private static final int[] MVV_LVA = { 5, 1, 1, 3, 4, 3, 2 };

	private final Position pos;
	private final HashItem[] hashTable;
	private final int hashMask;
	/**
	 * Indexed by the move itself: MOVE packs two squares below 256 into 16 bits.
	 */
	private final int[] historyTable = new int[65536];
	private final Random random = new Random();
	private int mvResult;
	private int rootDepth;
	private int nodes;
	private long deadline;
	private boolean stop;

	public Search(Position pos, int hashLevel) {
		this.pos = pos;
		hashMask = (1 << hashLevel) - 1;
		hashTable = new HashItem[hashMask + 1];
		for (int i = 0; i <= hashMask; i++) {
			hashTable[i] = new HashItem();
		}
	}

	/** The best move for the side to move, found within about millis ms. */
	public int searchMain(int millis) {
		int mv = bookMove();
		if (mv > 0) {
			return mv;
		}
		for (HashItem hsh : hashTable) {
			hsh.zobristLock = hsh.mv = hsh.flag = hsh.depth = 0;
		}
		Arrays.fill(historyTable, 0);
		pos.distance = 0;
		mvResult = 0;
		long start = System.currentTimeMillis();
		deadline = start + millis;
		stop = false;
		for (rootDepth = 1; rootDepth <= LIMIT_DEPTH; rootDepth++) {
			int vl = searchFull(-Position.MATE_VALUE, Position.MATE_VALUE, rootDepth);
			// Depth 1 cannot time out, so mv always comes from a finished iteration; it stays 0
			// when no move is legal.
			if (stop) {
				break;
			}
			mv = mvResult;
			// Deepening ends on any mate score, or once past half the budget: with millis 1000, a
			// depth finished at 600 ms is the last.
			if (vl > Position.WIN_VALUE || vl < -Position.WIN_VALUE
					|| System.currentTimeMillis() - start > millis / 2) {
				break;
			}
		}
		return mv;
	}

	/**
	 * Draws uniformly among the matching entries whose move is playable. A move listed by several
	 * book lines is collected once per line, so it is drawn more often.
	 */
	private int bookMove() {
		int[] mvs = new int[Position.MAX_GEN_MOVES];
		int n = 0;
		for (int[] entry : Position.book) {
			if (entry[0] == pos.zobristKey && entry[1] == pos.zobristLock && pos.legalMove(entry[2])
					&& pos.makeMove(entry[2])) {
				pos.undoMakeMove();
				mvs[n++] = entry[2];
			}
		}
		return n == 0 ? 0 : mvs[random.nextInt(n)];
	}

	/** Time runs out only from depth 2 on, so depth 1 always gives a move. */
	private boolean timeOut() {
		if (rootDepth > 1 && (++nodes & 1023) == 0 && System.currentTimeMillis() > deadline) {
			stop = true;
		}
		return stop;
	}

	/**
	 * Answers -MATE_VALUE for a miss or an unusable entry, yet copies the move out whenever the
	 * lock matches, so it can still order the moves.
	 */
	private int probeHash(int vlAlpha, int vlBeta, int depth, int[] mvHash) {
		HashItem hsh = hashTable[pos.zobristKey & hashMask];
		if (hsh.zobristLock != pos.zobristLock) {
			return -Position.MATE_VALUE;
		}
		mvHash[0] = hsh.mv;
		int vl = hsh.vl;
		boolean mate = vl > Position.WIN_VALUE || vl < -Position.WIN_VALUE;
		// Mate scores are stored relative to the node: 9995 recorded at distance 2 is stored as
		// 9997 and read at distance 4 as 9993, mate three plies on either way.
		vl += vl > Position.WIN_VALUE ? -pos.distance : (vl < -Position.WIN_VALUE ? pos.distance : 0);
		// A shallower entry serves only with a mate score. A lower bound serves only if it reaches
		// beta, and an upper bound only if it stays at or under alpha.
		if (hsh.depth < depth && !mate || hsh.flag == HASH_BETA && vl < vlBeta
				|| hsh.flag == HASH_ALPHA && vl > vlAlpha) {
			return -Position.MATE_VALUE;
		}
		return vl;
	}

	private void recordHash(int flag, int vl, int depth, int mv) {
		if (vl > Position.WIN_VALUE && vl <= Position.BAN_VALUE || vl < -Position.WIN_VALUE && vl >= -Position.BAN_VALUE) {
			return; // 长打的分值与路径有关, 不记录
		}
		HashItem hsh = hashTable[pos.zobristKey & hashMask];
		if (hsh.depth > depth) {
			return;
		}
		hsh.flag = (byte) flag;
		hsh.depth = (byte) depth;
		hsh.vl = (short) (vl + (vl > Position.WIN_VALUE ? pos.distance : (vl < -Position.WIN_VALUE ? -pos.distance : 0)));
		hsh.mv = mv;
		hsh.zobristLock = pos.zobristLock;
	}

	/** Orders mvs: the hash move first, then captures by victim and attacker, then by history. */
	private void sortMoves(int[] mvs, int n, int mvHash) {
		int[] vls = new int[n];
		for (int i = 0; i < n; i++) {
			int mv = mvs[i];
			int pcDst = pos.squares[Position.DST(mv)], pcSrc = pos.squares[Position.SRC(mv)];
			// pc & 7 is the kind, since the side tags are 8 and 16. A pawn taking a rook keys
			// 1048606 and a rook taking a pawn 1048588; the hash move goes above all.
			vls[i] = mv == mvHash ? Integer.MAX_VALUE : pcDst > 0
					? (1 << 20) + MVV_LVA[pcDst & 7] * 8 - MVV_LVA[pcSrc & 7] : historyTable[mv];
		}
		for (int i = 1; i < n; i++) {
			int mv = mvs[i], vl = vls[i], j = i;
			for (; j > 0 && vls[j - 1] < vl; j--) {
				mvs[j] = mvs[j - 1];
				vls[j] = vls[j - 1];
			}
			mvs[j] = mv;
			vls[j] = vl;
		}
	}

	/** The score of a node the search goes no deeper from: a repetition, or the depth limit; else -MATE_VALUE. */
	private int endValue() {
		int vlRep = pos.repStatus(1);
		if (vlRep > 0) {
			return pos.repValue(vlRep);
		}
		return pos.distance >= LIMIT_DEPTH ? pos.evaluate() : -Position.MATE_VALUE;
	}

	private int searchQuiesc(int vlAlpha, int vlBeta) {
		int vlBest = endValue();
		if (vlBest > -Position.MATE_VALUE) {
			return vlBest;
		}
		if (timeOut()) {
			return 0;
		}
		boolean inCheck = pos.inCheck();
		// When not in check, the static score is a floor. In check, all moves are generated, since
		// the check must be answered.
		if (!inCheck) {
			vlBest = pos.evaluate();
			if (vlBest >= vlBeta) {
				return vlBest;
			}
			vlAlpha = Math.max(vlAlpha, vlBest);
		}
		int[] mvs = new int[Position.MAX_GEN_MOVES];
		int n = pos.generateMoves(mvs, !inCheck);
		sortMoves(mvs, n, 0);
		for (int i = 0; i < n; i++) {
			if (!pos.makeMove(mvs[i])) {
				continue;
			}
			int vl = -searchQuiesc(-vlBeta, -vlAlpha);
			pos.undoMakeMove();
			if (stop) {
				return 0;
			}
			if (vl > vlBest) {
				vlBest = vl;
				if (vl >= vlBeta) {
					return vl;
				}
				vlAlpha = Math.max(vlAlpha, vl);
			}
		}
		// Still -MATE_VALUE only when in check with no legal move. That is mate, scored e.g. -9997
		// at distance 3.
		return vlBest == -Position.MATE_VALUE ? pos.distance - Position.MATE_VALUE : vlBest;
	}

	private int searchFull(int vlAlpha, int vlBeta, int depth) {
		if (depth <= 0) {
			return searchQuiesc(vlAlpha, vlBeta);
		}
		// The root skips endValue and hash cutoffs, so it always searches and sets mvResult, yet
		// it still tries the hash move first.
		boolean root = pos.distance == 0;
		int vl = root ? -Position.MATE_VALUE : endValue();
		if (vl > -Position.MATE_VALUE) {
			return vl;
		}
		if (timeOut()) {
			return 0;
		}
		int[] mvHash = new int[1];
		vl = probeHash(vlAlpha, vlBeta, depth, mvHash);
		if (!root && vl > -Position.MATE_VALUE) {
			return vl;
		}
		int[] mvs = new int[Position.MAX_GEN_MOVES];
		int n = pos.generateMoves(mvs, false);
		sortMoves(mvs, n, mvHash[0]);
		int flag = HASH_ALPHA, vlBest = -Position.MATE_VALUE, mvBest = 0;
		for (int i = 0; i < n; i++) {
			int mv = mvs[i];
			if (!pos.makeMove(mv)) {
				continue;
			}
			int newDepth = pos.inCheck() ? depth : depth - 1;
			// Later moves get a null window at alpha and a full re-search only when they land
			// strictly between alpha and beta; a checking move keeps the depth.
			if (vlBest == -Position.MATE_VALUE) {
				vl = -searchFull(-vlBeta, -vlAlpha, newDepth);
			} else {
				vl = -searchFull(-vlAlpha - 1, -vlAlpha, newDepth);
				if (vl > vlAlpha && vl < vlBeta) {
					vl = -searchFull(-vlBeta, -vlAlpha, newDepth);
				}
			}
			pos.undoMakeMove();
			if (stop) {
				return 0;
			}
			if (vl > vlBest) {
				vlBest = vl;
				if (root) {
					mvResult = mv;
				}
				if (vl >= vlBeta) {
					flag = HASH_BETA;
					mvBest = mv;
					break;
				}
				if (vl > vlAlpha) {
					flag = HASH_PV;
					mvBest = mv;
					vlAlpha = vl;
				}
			}
		}
		if (vlBest == -Position.MATE_VALUE) {
			return pos.distance - Position.MATE_VALUE;
		}
		recordHash(flag, vlBest, depth, mvBest);
		if (mvBest > 0) {
			// The best move gains depth squared, e.g. 16 at depth 4.
			historyTable[mvBest] += depth * depth;
		}
		return vlBest;
	}
}
