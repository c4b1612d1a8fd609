/*
 * Runs a Chinese-chess game on a View: it draws the board, handles taps and runs the engine's
 * replies on a background thread. A tap either hits a toolbar rectangle, which sets nButton and
 * after 100 ms runs its action through RefreshHandler2 and UpData2, or lands on a board cell for
 * clickSquare. clickSquare selects a piece, or plays a move with addMove and then starts run() on
 * a new Thread, where responseMove asks Search for a reply and plays it. After each change QPArray
 * is rebuilt, and onDraw paints from it. rsData holds a flag byte and a copy of pos.squares in
 * bytes 256-511, and undoAry keeps a six-slot ring of earlier rsData copies for retract. onDraw
 * relies on the pos, search and bitmaps that SetWH2 builds from onSizeChanged.
 */
package com.symerix.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.symerix.ChessActivity;
import com.symerix.R;
import com.symerix.engine.Position;
import com.symerix.engine.Search;
import com.symerix.tools.Util;

public class ChessboardView extends View implements Runnable,MediaPlayer.OnCompletionListener{

	/**
	 * Size of rsData and of each undo slot. Byte 0 flags a saved position, bytes 17 and 18 hold
	 * handicap and level, and bytes 256-511 mirror pos.squares.
	 */
	static final int RS_DATA_LEN = 512;
	/**
	 * Sound cue codes for myPlaySound and getResult. The ...2 variants are used for moves played
	 * in responseMove and in the who==3 branch of clickSquare.
	 */
	private static final int RESP_CLICK = 0;
	private static final int RESP_ILLEGAL = 1;
	private static final int RESP_MOVE = 2;
	private static final int RESP_MOVE2 = 3;
	private static final int RESP_CAPTURE =4;
	private static final int RESP_CAPTURE2 = 5;	
	private static final int RESP_CHECK = 6;
	private static final int RESP_CHECK2 = 7;
	private static final int RESP_WIN = 8;
	private static final int RESP_DRAW = 9;
	private static final int RESP_LOSS = 10;
	private static final int RESP_HELP = 11;
	/**
	 * Only PHASE_THINKING is ever tested: it blocks touches and keeps the dot animation in UpData
	 * running.
	 */
	private static final int PHASE_LOADING = 0;
	private static final int PHASE_WAITING = 1;
	private static final int PHASE_THINKING = 2;
	/**
	 * Cell size in the 320x480 reference layout, scaled by width/320 and height/480. On a 480x800
	 * screen a cell is 35*480/320=52 px wide and 35*800/480=58 px tall.
	 */
	private static final int THH = 35;

	/**
	 * Maps a piece code from pos.squares to a column of the 14-column qzBit sprite strip; onDraw
	 * multiplies the column by m_nQZWidth.
	 */
	private static final int[] qzIndex = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 1,
	2, 3, 4, 5, 6, 0, 7, 8, 9, 10, 11, 12, 13, 0	};
	/**
	 * Game mode. 3 means both sides are moved by touch with no engine reply; any other value makes
	 * the engine answer each move.
	 */
	public int	who;
	private int m_nScreenwidth;
	private int m_nScreenHeight;
	private Bitmap BackBit;
	/**
	 * Pressed toolbar button: 1 opens the new-game dialog, 2 asks for a hint, 3 retracts, 4 opens
	 * settings, 5 shows the closing dialog (11 and 12 are only highlighted). onDraw highlights the
	 * button and UpData2 resets the value to 0.
	 */
	private int nButton;
	/**
	 * Stays true after a new game until the engine has made its first reply; run() uses it to
	 * choose how to restore the board after a hint.
	 */
	private boolean bFirst;
	private boolean bHelp;
	/**
	 * When true, onDraw draws the hint line between the two HelpRC points; the next accepted tap
	 * clears it.
	 */
	private boolean bHelpOK;
		
	private int dotNum;
	/**
	 * cursorX and cursorY are board cells 0-8 and 0-9. sqSelected 0 means nothing is selected.
	 * sqSrc and sqDst are taken from mvLast in GetQPArray.
	 */
	private int cursorX, cursorY, mvLast, sqSelected, sqSrc, sqDst;
	private int m_nQPleft;
	private int m_nQPtop;
	private int m_nQZWidth;
	private int m_nQZHeigh;
	
	/**
	 * Ten rows by nine columns of piece codes as shown on screen, already flipped, with -1 for
	 * empty cells.
	 */
	private int[][] QPArray;
	/**
	 * Pixel centres, as [y, x], of the two cells a hint move changes; they are the ends of the
	 * line onDraw draws.
	 */
	private int[][] HelpRC;
	private Position	pos;
	private Search		search;
	private Bitmap qpBit;
	private Bitmap qzBit;
	private Bitmap selBit;
	private Paint linePaint;
	
	/**
	 * myTimer drives the thinking dots (message 1), myTimerMus starts the first music load
	 * (message 1000) and myTimer2 runs toolbar actions.
	 */
	private RefreshHandler myTimer = new RefreshHandler();
	private RefreshHandler myTimerMus = new RefreshHandler();
	private RefreshHandler2 myTimer2 = new RefreshHandler2();

	/**
	 * Shuffled play order of the 17 tracks; nRndIndex is the next position to play.
	 */
	private int[] nMidiAry;
	private int nRndIndex;
	private boolean bCore;
	public String m_strCore;
	public float	fVol;
	public float	fVolMidi;
	public int	nVol;
	public int	nMidiVol;
		
	public boolean flipped;
	public int handicap;
	public int level;
	public byte[] rsData;
	/**
	 * Ring of six rsData snapshots. undoIndex is the next slot to write and undoLen counts valid
	 * entries, up to 6.
	 */
	private byte[][] undoAry;
	private int undoIndex;
	private int undoLen;
	/**
	 * Volatile because run() writes it on the search thread while onTouchEvent and UpData read it
	 * on the UI thread.
	 */
	private volatile int phase;
	private String message;

	private int nQPy;

	private int msgX;
	private int msgY;
	private boolean g_bLoading;
	private ChessActivity myProc;
	private Rect rstNew;
	private Rect rstHelp;
	private Rect rstRetract;
	private Rect rstSet;
	private Rect rstExit;
	private Rect rstSel1;
	private Rect rstSel2;
	public int nZipic;
	public int nRZ;
	public int nTotalSpend;
	public int nDJ;
	public int nGrd;
	public int nMidi;
	public boolean bMidiRnd;
	private int nNewSelx;
	private int nNewSely;
	private Paint myPaint;
	
	private AlertDialog.Builder menuDlgBuilder;
	private AlertDialog.Builder newDlgBuilder;
	private AlertDialog menuDlg;
	private AlertDialog newDlg;
	
	private SoundPool mySound;
	private MediaPlayer myPlayer;
	private Rect rstNoAD;
	
	
	private int sndClick ;
	private int sndIllegal ;
	private int sndLoss ;
	private int sndWin ;
	private int sndMove ;
	private int sndMove2 ;
	private int sndCapture ;
	private int sndCapture2 ;	
	private int sndCheck ;
	private int sndCheck2;
	private int sndDraw ;
	private int sndHelp ;
	
	private boolean bPause;
	private boolean bMusicOK;
	private boolean bNewSel;
		
	public boolean bUndoCore;
	public boolean bADCancel;
			
	Thread tempThread;

	/**
	 * Only sets up reference-layout geometry, sounds and dialogs; pos and search do not exist
	 * until SetWH2 runs.
	 */
	public ChessboardView(Context context, AttributeSet attribute) {
		super(context, attribute);
		
		who = 0;
		QPArray = new int[10][9];
		HelpRC=new int[2][2];
		nMidiAry = new int[17];
		// These rectangles are in 320x480 reference coordinates and are scaled in place, once, by
		// SetWH2.
		rstNew = new Rect(5, 426, 55, 476);
		rstHelp= new Rect(69, 426, 119, 476);
		rstRetract =new Rect(134, 426, 184, 476);
		rstSet =new Rect(199, 426, 249, 476);
		rstExit =new Rect(265, 426, 315, 476);
		rstSel1 =new Rect(61, 244, 151, 277);
		rstSel2 =new Rect(171, 244, 261, 277);
		rstNoAD=new Rect(5, 7, 57, 59);	
		myPaint=new Paint();
		linePaint=new Paint();
		rsData=new byte[RS_DATA_LEN];
		undoAry=new byte[6][RS_DATA_LEN];
		phase = PHASE_LOADING;

		msgX= 75;
		msgY=  40;
		nQPy = 63;
		nNewSelx= 40;
		nNewSely=  182;
		myPlayer=null;

		// Allows up to five sound streams at once; each load returns the sample id that
		// myPlaySound passes to play.
		mySound=new SoundPool(5,AudioManager.STREAM_MUSIC, 0);
		sndClick = mySound.load(context, R.raw.click, 3);
		sndIllegal = mySound.load(context, R.raw.illegal, 3);
		sndLoss = mySound.load(context, R.raw.loss, 3);
		sndWin = mySound.load(context, R.raw.win, 3);
		sndMove = mySound.load(context, R.raw.move, 3);
		sndMove2 = mySound.load(context, R.raw.move2, 3);
		sndCapture = mySound.load(context, R.raw.capture, 3);
		sndCapture2 = mySound.load(context, R.raw.capture2, 3);	
		sndCheck = mySound.load(context, R.raw.check, 3);
		sndCheck2= mySound.load(context, R.raw.check2, 3);
		sndDraw = mySound.load(context, R.raw.draw, 3);
		sndHelp = mySound.load(context, R.raw.rhelp, 3);
	

		GetRndMidi();
		
		bPause=false;
		bMusicOK=false;
		bNewSel=false;
		bCore=false;
		bUndoCore=false;
		bADCancel=false;

	     menuDlgBuilder = new AlertDialog.Builder(context);	        

        menuDlgBuilder.setMessage("你真的要退出吗?")
               .setCancelable(false)
               .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                        myExit();	
		                  dialog.cancel();
                   }
               })
               .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
		        	        dialog.cancel();
                   }
               });
        menuDlg = menuDlgBuilder.create();


	     newDlgBuilder = new AlertDialog.Builder(context);	        

        newDlgBuilder.setMessage("重新开局?")
               .setCancelable(false)
               .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                   		NextGame();
		                  dialog.cancel();
                   }
               });
        newDlgBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
		        	        dialog.cancel();
                   }
               });
        newDlg = newDlgBuilder.create();
					
		// Lets the next SetWH2 call do its one-time setup.
		g_bLoading = true;
	}

	/**
	 * Rebuilds the display grid from pos. Each on-board square with a positive piece code goes to
	 * its file and rank minus 3, after flipping when the board is shown from the other side, so a
	 * piece at file 3, rank 3 lands in QPArray[0][0]. Also takes sqSrc and sqDst from mvLast so
	 * onDraw can mark the last move.
	 */
	private void GetQPArray(){
		for (int i = 0; i < 10; i++) {
			for (int j = 0; j < 9; j++) {
				QPArray[i][j] = -1;
			}
		}
		for (int sq = 0; sq < 256; sq++) {
			if (!Position.IN_BOARD(sq)) {
				continue;
			}
	 		byte pc = pos.squares[sq];
			if (pc <= 0) {
				continue;
			}

			int sqView = sq;
			if (flipped) {
				sqView = Position.SQUARE_FLIP(sq);
			}
			int x = Position.FILE_X(sqView) - 3;
			int y = Position.RANK_Y(sqView) - 3;
			QPArray[y][x] = pc;
		}


	 	if(mvLast> 0)
	 	{
	 		sqSrc=Position.SRC(mvLast);
	 		sqDst=Position.DST(mvLast);
	 	}


	}

	/**
	 * Builds the grid for the position after the hint move and compares it with QPArray, which
	 * still holds the grid from before the move. The first two cells that differ, in row-major
	 * order, become pixel centres in HelpRC. A plain move changes exactly two cells, its source
	 * and destination.
	 */
	private void GetQPArray2(){
		int[][] NewQPArray = new int[10][9];
		for (int i = 0; i < 10; i++) {
			for (int j = 0; j < 9; j++) {
				NewQPArray[i][j] = -1;
			}
		}
		for (int sq = 0; sq < 256; sq++) {
			if (!Position.IN_BOARD(sq)) {
				continue;
			}
			
	 		byte pc = pos.squares[sq];
			if (pc <= 0) {
				continue;
			}
	
			int sqView = sq;
			if (flipped) {
				sqView = Position.SQUARE_FLIP(sq);
			}
			int x = Position.FILE_X(sqView) - 3;
			int y = Position.RANK_Y(sqView) - 3;
			NewQPArray[y][x] = pc;
		}
		
		int iCount=0;
		for (int i = 0; i < 10; i++) {
			for (int j = 0; j < 9; j++) {
				if(QPArray[i][j]!=NewQPArray[i][j])
				{
					// A cell centre is row times cell height plus the board top plus half a cell.
					// Row 2 with 35 px cells and top 65 gives 2*35+65+17=152.
					HelpRC[iCount][0]=i*m_nQZHeigh+m_nQPtop+m_nQZHeigh/2;
					HelpRC[iCount++][1]=j*m_nQZWidth+m_nQPleft+m_nQZWidth/2;
					// Stops after the second hit, so the two rows of HelpRC are never overrun.
					if(iCount>1)
					return;
				}
			}
		}
		

	}

	// Let the engine think for the player and show its suggested move
	private void Helpme(){
			bHelp=true;
			bHelpOK=false;
			phase = PHASE_THINKING;
			message = "我正在思考，请勿打扰.";
			// run() sees bHelp and puts pos back after the search, so the engine's move only
			// appears as a line.
			tempThread = new Thread(this);
			tempThread.start();		 
			dotNum=1;
			// Starts the dot animation; UpData reschedules itself every 500 ms while phase stays
			// PHASE_THINKING.
			myTimer.sleep(500,1);
	}

	/**
	 * Plays a user move on pos. A move that fails legalMove is dropped silently, while one that
	 * makeMove rejects plays the illegal cue. The check cue takes priority over the capture cue.
	 */
	private boolean addMove(int mv) {
		if (!pos.legalMove(mv)) {
			return false;
		}
		if (!pos.makeMove(mv)) {
			myPlaySound(RESP_ILLEGAL);
			return false;
		}
		if (pos.inCheck()) {
			myPlaySound(RESP_CHECK);
		} else if (pos.captured()) {
			myPlaySound(RESP_CAPTURE);
		} else {
			myPlaySound(RESP_MOVE);
		}
		if (pos.captured()) {
			pos.setIrrev();
		}
		sqSelected = 0;
		mvLast = mv;
		
		return true;
	}

	/**
	 * Turns the tapped cell into a board square, adding the offset of 3 and flipping when needed.
	 * Tapping a piece of the side to move selects it; tapping anywhere else with a selection tries
	 * the move. Against the engine, a played move switches phase to PHASE_THINKING and starts
	 * run(); in mode 3 the result is checked here.
	 */
	private void clickSquare() {
		int pcSelfSide;
		int sq = Position.COORD_XY(cursorX + 3, cursorY
				+ 3);
		if (flipped) {
			sq = Position.SQUARE_FLIP(sq);
		}
		
		Log.v("xxx",""+pos.squares[sq]+" i=before---"+Position.SIDE_TAG(pos.sdPlayer));
		
		if(who!= 3)
		{
			pcSelfSide = Position.SIDE_TAG(pos.sdPlayer);	
			// SIDE_TAG gives a bit mask, and any overlap with the piece code means the piece
			// belongs to the side to move.
			if ((pos.squares[sq] & pcSelfSide) != 0) {
		
				// Clearing mvLast makes onDraw show the selection mark instead of the last-move
				// marks.
				mvLast = 0;
				sqSelected = sq;
				GetQPArray();
				myPlaySound(RESP_CLICK);
				invalidate();
				return;
			}

			// With sqSelected 0, a tap on an empty or enemy square does nothing.
			if (sqSelected > 0 && addMove(Position.MOVE(sqSelected, sq))) {
				GetQPArray();
				phase = PHASE_THINKING;
				message = "我正在思考，请勿打扰.";
				invalidate();
				tempThread = new Thread(this);
				tempThread.start();		 
				dotNum=1;
				myTimer.sleep(500,1);
				
			} 
							
			return;
		}
	
		pcSelfSide = Position.SIDE_TAG(pos.sdPlayer);	
		if ((pos.squares[sq] & pcSelfSide) != 0) {
			mvLast = 0;
			sqSelected = sq;
			GetQPArray();
			myPlaySound(RESP_CLICK);
			invalidate();
			return;
		}
		if (sqSelected > 0 && addMove(Position.MOVE(sqSelected, sq))) {
			GetQPArray();
			int resp2=RESP_CHECK2;
		
			if(!pos.inCheck())
			{
				if (pos.captured()) {
				resp2= RESP_CAPTURE2;
				} else {
				  resp2= RESP_MOVE2;
				}
			}

			// sdPlayer now names the side to move after this move.
			if ( pos.sdPlayer==1) {
				message = "轮到黑方走棋";
			} else {
				message = "轮到红方走棋";
			}
	 	
			
			invalidate();
			
			// When side 1 is to move, getResult(-1) reports a mate as a win and takes no undo
			// snapshot. Otherwise resp2 is passed, so the cue plays and, if the game goes on, the
			// position is pushed to the undo ring.
			if (pos.sdPlayer == 1) {  //黑
				getResult(-1);
			} else {
				getResult(resp2); 
			}
			
		}

		
 		
	}

	/**
	 * Places the selection overlay on a square's cell. The flip and scaling match the piece
	 * placement in onDraw, so the marks sit on the pieces.
	 */
	private void drawSquare(Canvas canvas, int sq) {

		if (flipped) {
			sq = Position.SQUARE_FLIP(sq);
		}
		int x = (Position.FILE_X(sq) - 3) * THH *m_nScreenwidth/320+ m_nQPleft;
		int y = (Position.RANK_Y(sq) - 3) * THH *m_nScreenHeight/480+ m_nQPtop;
		canvas.drawBitmap(selBit, x,y,null);
		
	}

	private boolean getResult() {
		return getResult(-1);
	}

	/**
	 * Returns true when the game is over, after setting message and a sound. resp<0 checks before
	 * the engine moves, so a mate means the human won. resp>=0 checks after an engine move, so a
	 * mate means a loss; in that case resp is also the cue to play if the game goes on.
	 */
	private boolean getResult(int resp) {
		int vlRep;
		
		String msgx="";
		
		if(pos.isMate()) {
			if (resp <0 ) {
					msgx="你好强哦，祝你取得胜利！";
					myPlaySound(RESP_WIN);	
			} else {
					msgx="你输了，请你继续努力！";
					myPlaySound(RESP_LOSS);	
			}
			message = msgx;
			return true;
		}

		// A positive repStatus means the position has repeated.
		vlRep = pos.repStatus(3);
		
		
		// The sign is flipped per mover, so above WIN_VALUE is the player's loss by perpetual, below
		// -WIN_VALUE the player's win, and anything else a repetition draw.
		if (vlRep > 0) {
			// The value is negated when checked after an engine move, so in both cases above
			// WIN_VALUE is judged as the user's loss.
			if (resp < 0) {
					vlRep = pos.repValue(vlRep);
			} else {
					vlRep = -pos.repValue(vlRep);
			}


			if (vlRep > Position.WIN_VALUE) {
					msgx="长打判你负，请不要气馁！";
					myPlaySound(RESP_LOSS);
			} else if (vlRep < -Position.WIN_VALUE) {
					msgx="我长打作负，祝贺你取得胜利！";
					myPlaySound(RESP_WIN);
			} else  {
					msgx="双方不变作和，辛苦了！";
					myPlaySound(RESP_DRAW);
			} 
		
			message = msgx;
			return true;
		} 
		
		// Once pos.moveNum passes 100, the game is drawn.
		if(pos.moveNum>100)
		{
			msgx="超过自然限着作和，你辛苦了！";
			message = msgx;
			myPlaySound(RESP_DRAW);
			return true;
		}
		

		
		// A continuing game after a real engine move (not a hint) plays the cue, pushes the
		// current rsData into the undo ring and then saves the new board. With undoIndex 5 the
		// copy goes to slot 5 and undoIndex wraps to 0. undoLen stops at 6, so only six snapshots
		// are kept.
		if(resp>=0)
		{
			if(!bHelp)
			{
				myPlaySound(resp);
				
				System.arraycopy(rsData, 0, undoAry[undoIndex], 0, RS_DATA_LEN);
				undoIndex++;
				undoIndex=undoIndex%6;
				if(undoLen<6)
					undoLen++;

				// Flag 1 tells load() to rebuild from bytes 256-511 instead of starting a new
				// game.
				rsData[0]=1;
				System.arraycopy(pos.squares,0,rsData,256,256);  		
	
				return false;
			}
		
		}
		


	
		return false;
		
	}

	/**
	 * Plays the sample for a RESP code at volume fVol on both channels, with priority 3, no loop
	 * and normal rate. Nothing plays while paused, and unknown codes are ignored.
	 */
	private void myPlaySound(int nIndex)
	{
		if(bPause) return;
		if(nIndex==RESP_CLICK)mySound.play(sndClick,fVol,fVol, 3, 0, 1);
		else if(nIndex==RESP_HELP)mySound.play(sndHelp,fVol,fVol, 3, 0, 1);
		else if(nIndex==RESP_MOVE)mySound.play(sndMove,fVol,fVol, 3, 0, 1);
		else if(nIndex==RESP_MOVE2)mySound.play(sndMove2,fVol,fVol, 3, 0, 1);
		else if(nIndex==RESP_CAPTURE)mySound.play(sndCapture,fVol,fVol, 3, 0, 1);
		else if(nIndex==RESP_CAPTURE2)mySound.play(sndCapture2,fVol,fVol, 3, 0, 1);
		else if(nIndex==RESP_ILLEGAL)mySound.play(sndIllegal,fVol,fVol, 3, 0, 1);
		else if(nIndex==RESP_LOSS)mySound.play(sndLoss,fVol,fVol, 3, 0, 1);
		else if(nIndex==RESP_WIN)mySound.play(sndWin,fVol,fVol, 3, 0, 1);
		else if(nIndex==RESP_CHECK)mySound.play(sndCheck,fVol,fVol, 3, 0, 1);
		else if(nIndex==RESP_CHECK2)mySound.play(sndCheck2,fVol,fVol, 3, 0, 1);
		else if(nIndex==RESP_DRAW)mySound.play(sndDraw,fVol,fVol, 3, 0, 1);
		
	}
	
	public void DoMenu()
	{
		 menuDlg.show();

	}
	
	/**
	 * Shuffles the numbers 0-16 by swapping each slot, from 16 down to 2, with a random lower
	 * slot, then restarts the play position.
	 */
	public void GetRndMidi()
	{
		for(int i=0;i<17;i++)nMidiAry[i]=i;
		for(int i=16;i>1;i--)
		{	
			int nIndex=(int)(Math.random() * i);
			int nTemp=nMidiAry[i];
			nMidiAry[i]=nMidiAry[nIndex];
			nMidiAry[nIndex]=nTemp;
		}

		nRndIndex=0;
		
	}
	

	
	/**
	 * Releases any current player and creates one for track nMidi, or for the next shuffled track
	 * when bMidiRnd is set. In random mode the track plays once and onCompletion calls back here;
	 * otherwise it loops. An nMidi outside 0-16 leaves myPlayer null, so no music plays.
	 */
	public void LoadMusic()
	{
			// Set first, so UpData's message 1000 does not load music again.
			bMusicOK=true;
		if(myPlayer!=null)
		{
				myPlayer.stop();
				myPlayer.release();
				myPlayer=null;
		}
		
		
	
		if(bMidiRnd)
		{
			nMidi=nMidiAry[nRndIndex];
					
			nRndIndex++;
			// Wraps after all 17 tracks and repeats the same order, unless GetRndMidi runs again.
			nRndIndex=nRndIndex%17;
		}
		
		switch(nMidi)
		{
			case 0:myPlayer = MediaPlayer.create(getContext(), R.raw.c0);break;
			case 1:myPlayer = MediaPlayer.create(getContext(), R.raw.c1);break;
			case 2:myPlayer = MediaPlayer.create(getContext(), R.raw.c2);break;
			case 3:myPlayer = MediaPlayer.create(getContext(), R.raw.c3);break;
			case 4:myPlayer = MediaPlayer.create(getContext(), R.raw.c4);break;
			case 5:myPlayer = MediaPlayer.create(getContext(), R.raw.c5);break;
			case 6:myPlayer = MediaPlayer.create(getContext(), R.raw.c6);break;
			case 7:myPlayer = MediaPlayer.create(getContext(), R.raw.c7);break;
			case 8:myPlayer = MediaPlayer.create(getContext(), R.raw.c8);break;
			case 9:myPlayer = MediaPlayer.create(getContext(), R.raw.c9);break;
			case 10:myPlayer = MediaPlayer.create(getContext(), R.raw.c10);break;
			case 11:myPlayer = MediaPlayer.create(getContext(), R.raw.c11);break;
			case 12:myPlayer = MediaPlayer.create(getContext(), R.raw.c12);break;
			case 13:myPlayer = MediaPlayer.create(getContext(), R.raw.c13);break;
			case 14:myPlayer = MediaPlayer.create(getContext(), R.raw.c14);break;
			case 15:myPlayer = MediaPlayer.create(getContext(), R.raw.c15);break;
			case 16:myPlayer = MediaPlayer.create(getContext(), R.raw.c16);break;
			default:{}
		}
		
	
		
		
		SetMidiVol(); 
		if(myPlayer!=null)
		{
				if(bMidiRnd)
				{
					myPlayer.setLooping(false);
					myPlayer.setOnCompletionListener(this);
				}
				else
				{
					myPlayer.setOnCompletionListener(null);
					myPlayer.setLooping(true);
				}
				myPlayer.start();
		}

	}
	
	
	/**
	 * Renders the board image chosen by nGrd (0-4, anything else uses the sixth image) into a new
	 * bitmap 354/480 of the screen height. On a 480-tall screen that is 354 px, on an 800-tall one
	 * 590 px. onDraw draws it at nQPy.
	 */
	public void LoadQP(){
	
		Resources resources = getContext().getResources();

		Drawable resDrawable;
	
		
		if(qpBit!=null){
			qpBit.recycle();
			qpBit=null;
		}	
		int nWidth=m_nScreenwidth;
		int nHeight=354*m_nScreenHeight/480;
		qpBit=Bitmap.createBitmap(nWidth, nHeight,Bitmap.Config.RGB_565);	
		Canvas qpCanvas = new Canvas(qpBit);
		if(nGrd==0)resDrawable= resources.getDrawable(R.drawable.qp1);
		else if(nGrd==1)resDrawable= resources.getDrawable(R.drawable.qp2);
		else if(nGrd==2)resDrawable= resources.getDrawable(R.drawable.qp3);
		else if(nGrd==3)resDrawable= resources.getDrawable(R.drawable.qp4);
		else if(nGrd==4)resDrawable= resources.getDrawable(R.drawable.qp5);
		else resDrawable= resources.getDrawable(R.drawable.qp6);
		resDrawable.setBounds(0, 0, nWidth, nHeight);	
		resDrawable.draw(qpCanvas);	


	}




	public void NextGame()
	{
		// Ignored while the search thread still uses pos.
		if (tempThread != null && tempThread.isAlive()) return;
		// Clearing the flag makes load() start a fresh game instead of restoring the snapshot.
		rsData[0]=0;	
		load();
		invalidate();
	}

	/**
	 * Stores nRZ and nDJ in rsData bytes 17 and 18, clamps them into handicap 0-3 and level 0-2,
	 * and restarts the game; nDJ 5 gives level 2.
	 */
	public void SetDJ() {
		rsData[0]=0;
		rsData[17]=(byte)nRZ;
		rsData[18]=(byte)nDJ;
		handicap = Util.MIN_MAX(0, rsData[17], 3);
		level = Util.MIN_MAX(0, rsData[18], 2);
		load();
		invalidate();
	}
	 
	public void SetMidiVol() {
		if(myPlayer!=null)
		{
			// nMidiVol is a percentage, so 50 gives 0.5.
			fVolMidi = nMidiVol / 100f;
			myPlayer.setVolume(fVolMidi,fVolMidi);
		}
	}
	

	/**
	 * Keeps the activity for later startActivityForResult and finish calls, and schedules the
	 * first music load for 3 s later through message 1000.
	 */
	public void SetWH(int width, int height,ChessActivity cnxq){

		myTimerMus.sleep(3000,1000);
		myProc=cnxq;
		g_bLoading = true;
	}
	
	/**
	 * One-time setup from the first measured size. It creates pos and search, scales the reference
	 * layout to the screen and prerenders the background, the sprite strip and the selection
	 * overlay. g_bLoading stops a second run, because the rectangles are scaled in place and would
	 * otherwise be scaled twice.
	 */
	public void SetWH2(int width, int height,ChessActivity cnxq){
		if(!g_bLoading)return;
	
		
		Resources res = getContext().getResources();
		 
		Position.myRes=res;
		Position.myInt();

		pos = new Position();
		search = new Search(pos, 12);

		
		m_nScreenwidth=width;
		m_nScreenHeight=height;

	
		linePaint.setARGB(255, 0, 0, 255); 
		linePaint.setStrokeWidth(5);
		linePaint.setAntiAlias(true);
		
		
		myPaint.setARGB(255, 255, 255, 255);
		myPaint.setAntiAlias(true);
		myPaint.setTextSize(16*m_nScreenHeight/480);
		
		// Reference coordinates scale by width/320 and height/480, so msgX 75 becomes
		// 75*480/320=112 on a 480-wide screen.
		msgX= msgX*m_nScreenwidth/320;
		msgY=  msgY*m_nScreenHeight/480;

		m_nQPleft=3*m_nScreenwidth/320;
		m_nQPtop=65*m_nScreenHeight/480;
		nQPy=63*m_nScreenHeight/480;

		nNewSelx= nNewSelx*m_nScreenwidth/320;
		nNewSely=  nNewSely*m_nScreenHeight/480;
		
		// On a 480-wide screen rstNew's left and right go from 5 and 55 to 7 and 82.
		rstNew.left=rstNew.left*m_nScreenwidth/320;
		rstNew.right=rstNew.right*m_nScreenwidth/320;
		rstNew.top=rstNew.top*m_nScreenHeight/480;
		rstNew.bottom=rstNew.bottom*m_nScreenHeight/480;
		
		rstRetract.left=rstRetract.left*m_nScreenwidth/320;
		rstRetract.right=rstRetract.right*m_nScreenwidth/320;
		rstRetract.top=rstRetract.top*m_nScreenHeight/480;
		rstRetract.bottom=rstRetract.bottom*m_nScreenHeight/480;
				
		rstSet.left=rstSet.left*m_nScreenwidth/320;
		rstSet.right=rstSet.right*m_nScreenwidth/320;
		rstSet.top=rstSet.top*m_nScreenHeight/480;
		rstSet.bottom=rstSet.bottom*m_nScreenHeight/480;
	
		rstExit.left=rstExit.left*m_nScreenwidth/320;
		rstExit.right=rstExit.right*m_nScreenwidth/320;
		rstExit.top=rstExit.top*m_nScreenHeight/480;
		rstExit.bottom=rstExit.bottom*m_nScreenHeight/480;
	
		rstHelp.left=rstHelp.left*m_nScreenwidth/320;
		rstHelp.right=rstHelp.right*m_nScreenwidth/320;
		rstHelp.top=rstHelp.top*m_nScreenHeight/480;
		rstHelp.bottom=rstHelp.bottom*m_nScreenHeight/480;
	
		rstSel1.left=rstSel1.left*m_nScreenwidth/320;
		rstSel1.right=rstSel1.right*m_nScreenwidth/320;
		rstSel1.top=rstSel1.top*m_nScreenHeight/480;
		rstSel1.bottom=rstSel1.bottom*m_nScreenHeight/480;
	
		rstSel2.left=rstSel2.left*m_nScreenwidth/320;
		rstSel2.right=rstSel2.right*m_nScreenwidth/320;
		rstSel2.top=rstSel2.top*m_nScreenHeight/480;
		rstSel2.bottom=rstSel2.bottom*m_nScreenHeight/480;

		rstNoAD.left=rstNoAD.left*m_nScreenwidth/320;
		rstNoAD.right=rstNoAD.right*m_nScreenwidth/320;
		rstNoAD.top=rstNoAD.top*m_nScreenHeight/480;
		rstNoAD.bottom=rstNoAD.bottom*m_nScreenHeight/480;
		
		BackBit=Bitmap.createBitmap(m_nScreenwidth, m_nScreenHeight,Bitmap.Config.RGB_565);	
		Canvas backCanvasad = new Canvas(BackBit);

		Drawable ncDrawable = res.getDrawable(R.drawable.back);
		ncDrawable.setBounds(0, 0, m_nScreenwidth, m_nScreenHeight);
		ncDrawable.draw(backCanvasad);
		
		// The badge is drawn at rstNoAD's size into a scratch bitmap and then copied onto the
		// background at rstNoAD's corner; bADCancel picks which of the two images is used.
		Bitmap noadBit=Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_4444);
		Canvas noadCanvas = new Canvas(noadBit);
		Drawable resDrawable;
		if(bADCancel)resDrawable = res.getDrawable(R.drawable.nad0);
		else resDrawable = res.getDrawable(R.drawable.nad1);
		resDrawable.setBounds(0, 0, rstNoAD.width(), rstNoAD.height());
		resDrawable.draw(noadCanvas);
		backCanvasad.drawBitmap(noadBit,  rstNoAD.left, rstNoAD.top, null);
		
		// Exactly 35x35 on a 320x480 screen.
		m_nQZWidth=m_nScreenwidth*THH/320;
		m_nQZHeigh=m_nScreenHeight*THH/480;
		
		// Sprite strip of 14 piece columns and 3 rows; onDraw picks the row with nZipic.
		int nWidth=m_nQZWidth*14;
		int nHeight=m_nQZHeigh*3;
	
		
		qzBit=Bitmap.createBitmap(nWidth, nHeight,Bitmap.Config.ARGB_4444);
		Canvas qzCanvas = new Canvas(qzBit);
		Drawable qzDrawable = res.getDrawable(R.drawable.qz);
		qzDrawable.setBounds(0, 0, nWidth, nHeight);
		qzDrawable.draw(qzCanvas);
		
		nWidth=m_nQZWidth;
		nHeight=m_nQZHeigh;
		selBit=Bitmap.createBitmap(nWidth, nHeight,Bitmap.Config.ARGB_4444);
		Canvas selCanvas = new Canvas(selBit);
		Drawable selDrawable = res.getDrawable(R.drawable.sel);
		selDrawable.setBounds(0, 0, nWidth, nHeight);
		selDrawable.draw(selCanvas);
		
		
		LoadQP();

		// SetDJ loads the first game, which needs pos and the cell sizes set above.
		SetDJ();
		g_bLoading = false;
	}



	/**
	 * onTouchEvent calls this on the first tap after a pause and spends that tap on resuming.
	 */
	public void UnPause() {
		bPause = false;
		if (myPlayer != null) {
			myPlayer.start();
		}
}



	/**
	 * Timer callback on the UI thread. Message 1 cycles the dots after the thinking text through 2
	 * to 6 and back to 1, and reschedules itself every 500 ms until phase changes. Message 1000
	 * loads music unless it is already loaded.
	 */
	public void UpData(final int arg ){
			if(arg==1)
			{
				if( phase == PHASE_THINKING)
				{
					dotNum++;
					if(dotNum>6)
						dotNum=1;
					message = "我正在思考，请勿打扰";
					for(int d = 0; d < dotNum; d++){
						message += ".";
					}
					invalidate();
					myTimer.sleep(500,1);
				}		  
			}
			else if(arg==1000)
			{
				if(!bMusicOK)LoadMusic();
			}
	}

	public void newGame() {
	}

	/**
	 * Runs the action for nButton 100 ms after the press, so the highlight drawn by onDraw shows
	 * first. Each branch resets nButton, which removes the highlight on the next draw.
	 */
	public void UpData2(final int arg ){
		if( nButton==1)
		{
        nButton=0;
        bNewSel=false;
       	newDlg.show();
	 
        invalidate();					
		}
		else if( nButton==2)
		{
        nButton=0;
        if(who!= 3)	
        {
       	// A hint needs either a fresh game or a saved position.
       	if(bFirst||rsData[0]!=0)
          Helpme();
        } 
        invalidate();					
		}
		else if( nButton==3)
		{
        nButton=0;
        Log.v("xxx","悔棋");
        Log.v("xxx", rsData[0]+"  "+undoLen);
         invalidate();
        // Retract needs a saved position and at least one snapshot.
        if(rsData[0]==0||undoLen<=0)return;
        
        // Steps back one slot in the ring, adding 6 so that 0 becomes 5 rather than -1. If the
        // restored snapshot has flag 0, load() starts a new game, so bUndoCore makes it reload the
        // custom position when one is in use.
        undoLen--;
        undoIndex--;
        undoIndex+=6;
        undoIndex%=6;
        System.arraycopy(undoAry[undoIndex],0,rsData,0,RS_DATA_LEN);
        if(bCore)
        	bUndoCore=true;
        else
        	bUndoCore=false;
 				load();
		}
		else if( nButton==4)
		{
       nButton=0;
       Intent intent = new Intent();  

		
	
	    // Opens the settings screen with the current values. nMidi 17 marks random music, and bRed
	    // is true when the board is not flipped. The result returns to the activity under request
	    // code 1.
	    intent.setClassName("com.symerix", "com.symerix.GameSet");
	    intent.putExtra("nRZ",nRZ);
	    intent.putExtra("nVol",nVol);
	    intent.putExtra("nMidiVol",nMidiVol);
	    intent.putExtra("nDJ",nDJ);
	    if(bMidiRnd)
	    	intent.putExtra("nMidi",17);
	    else	
	    	intent.putExtra("nMidi",nMidi);
	    intent.putExtra("nGrd",nGrd);
	    intent.putExtra("nZipic",nZipic);
	    boolean bRed;
	    if(flipped)bRed=false;
	    else bRed=true;
	
	    intent.putExtra("bRed",bRed);
	    myProc.startActivityForResult(intent, 1);  
		}
		else if( nButton==5)
		{
        nButton=0;

		 AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
       builder.setMessage("感谢您的使用！！！！")
                .setCancelable(true)
                .setPositiveButton("确定",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialoginterface, int i) {
 						dialoginterface.cancel();
 					}
				});
		AlertDialog alertdialog = builder.create();
		alertdialog.show();
								
        invalidate();					
		}
	}

	/**
	 * Resets cursor and selection. When byte 0 is set, it rebuilds pos from rsData bytes 256-511;
	 * otherwise it starts a new game from the handicap FEN, or from the custom FEN when bUndoCore
	 * is set. A new game seeds the undo ring, and when the board is flipped against the engine,
	 * the engine moves first.
	 */
	public void load() {
		cursorY = 7;
		cursorX = 7;
		mvLast = 0;
		sqSelected = 0;
		Log.v("xxx","rsData[0]="+rsData[0]);
		if (rsData[0]!=0) {

 			Log.v("xxx","悔棋操作重新布局");
			pos.clearBoard();
			for(int sq=0;sq< 256;sq++){
				 byte pc=rsData[sq+256];
				 if (pc > 0) {
		   			pos.addPiece(sq, pc);
				 }
			}
			// The same rebuild steps run() uses after a hint: every positive piece code is added,
			// changeSide is applied when flipped, then setIrrev.
			if (flipped) {
				pos.changeSide();
			}
			pos.setIrrev();
			// getMoveList gives null for fewer than two entries; otherwise its last move becomes
			// mvLast.
			int[] num = getMoveList();
			Log.v("yyy",""+num);
			if (num != null) {
				mvLast = num[num.length - 1];
				Log.v("yyy",""+mvLast);
			}
			GetQPArray();
			postInvalidate();
		} else {
			if(bUndoCore)					
			{
					loadCore(m_strCore);
					return;
			}
			bCore=false;	

			pos.fromFen(Position.STARTUP_FEN[handicap]);
			message = "现在请你走棋！";

			undoIndex=0;
			undoLen=0;
			
			// The first ring slot holds rsData with flag 0, so retracting all the way back
			// restarts the game.
			System.arraycopy(rsData, 0, undoAry[undoIndex], 0, RS_DATA_LEN);
			System.arraycopy(pos.squares,0,rsData,256,256); 
			undoIndex++;
			undoLen++;
					
						
			if(flipped)
			{
				if(who!= 3)
				{
				
					phase = PHASE_THINKING;	
					message = "我正在思考，请勿打扰.";
					tempThread = new Thread(this);
					tempThread.start();		 
					dotNum=1;
					myTimer.sleep(500,1);
				}
			}
		
			bFirst=true;
			bHelp=false;
			GetQPArray();
		}
	}

	


	/**
	 * Starts a game from the given FEN, always unflipped, and keeps the FEN so a retract to the
	 * start or a hint on the first move can rebuild from it. Like load(), it seeds the undo ring
	 * with a flag-0 copy of rsData.
	 */
	public void loadCore(String strCore) {
		cursorY = 7;
		cursorX = 7;
		mvLast = 0;
		sqSelected = 0;
		rsData[0]=0;
		flipped=false;
		
		m_strCore=strCore;
		Log.v("xxx",m_strCore);
		pos.fromFen(m_strCore);
		message = "现在请你走棋！";
		
		undoIndex=0;
		undoLen=0;		
		System.arraycopy(rsData, 0, undoAry[undoIndex], 0, RS_DATA_LEN);
		undoIndex++;
		undoLen++;
		
		System.arraycopy(pos.squares,0,rsData,256,256); 
		bCore=true;
		bFirst=true;
		bHelp=false;
		GetQPArray();

		invalidate();
		
	}

	/**
	 * Releases the music player and the sound pool; neither can be used afterwards.
	 */
	public void myDes() {
		if(myPlayer!=null)
		{
		myPlayer.stop();
		myPlayer.release();
	  }
		mySound.release();
	}

	public void myExit() {
		myProc.finish();
		
}
	
	/**
	 * Pauses the music; with bPause set, cues stay silent and the next tap only resumes.
	 */
	public void myPause() {
		if(myPlayer!=null)
		{
			myPlayer.pause();
		}
		bPause = true;
		
		
}

	/**
	 * Only set as a listener in random mode by LoadMusic; it moves on to the next track.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
	  LoadMusic();
	}

	
	
		 /**
		  * Paints, in layer order: background, board, status line, pieces, last-move or selection
		  * marks, hint line and the pressed-button highlight. The status line gets a level prefix
		  * chosen by nDJ, but none in mode 3, and no text is drawn for an nDJ outside 0-6.
		  */
		 @Override
		 public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.drawBitmap(BackBit,  0, 0, null);			

		canvas.drawBitmap(qpBit, 0, nQPy, null);

		if(who!=3){
		if( nDJ==0)canvas.drawText("菜鸟:"+message, msgX, msgY,  myPaint);
		else if( nDJ==1)canvas.drawText("新手:"+message, msgX, msgY,  myPaint);
		else if( nDJ==2)canvas.drawText("入门:"+message, msgX, msgY,  myPaint);
		else if( nDJ==3)canvas.drawText("业余:"+message, msgX, msgY,  myPaint);
		else if( nDJ==4)canvas.drawText("专业:"+message, msgX, msgY,  myPaint);
		else if( nDJ==5)canvas.drawText("大师:"+message, msgX, msgY,  myPaint);
		else if( nDJ==6)canvas.drawText("特级大师:"+message, msgX, msgY,  myPaint);
		}else
		{
			canvas.drawText(message, msgX, msgY,  myPaint);
		}
		
		Rect dst=new Rect();
		Rect src=new Rect();
	
		for (int i = 0; i < 10; i++) {
			for (int j = 0; j < 9; j++) {
	      if(QPArray[i][j]!=-1)
	      {
	      			// Column j sits at j*35*width/320 plus the left margin, so j=4 on a 320-wide
	      			// screen is 140+3=143.
	      			dst.left=j*THH*m_nScreenwidth/320+m_nQPleft;
	      			dst.top=i*THH*m_nScreenHeight/480+m_nQPtop;
	      			dst.bottom=dst.top+m_nQZHeigh;
	      			dst.right=dst.left+m_nQZWidth;
						dst.bottom=dst.top+m_nQZHeigh;
								
	     			// The source rectangle takes its column from qzIndex and its row from nZipic.
	     			src.left=qzIndex[QPArray[i][j]]*m_nQZWidth;
	     			src.right=src.left+m_nQZWidth;
	     			src.top=nZipic*m_nQZHeigh;
	     			src.bottom=src.top+m_nQZHeigh;
	     		     			
	      			canvas.drawBitmap(qzBit, src, dst, null);  
	       }
	       	}
	       }

		// mvLast>0 marks both squares of the last move; otherwise only a selected square is
		// marked.
		if(mvLast>0)
		{
				drawSquare(canvas, sqSrc);
				drawSquare(canvas, sqDst);
		}
		else if (sqSelected > 0) {
				drawSquare(canvas, sqSelected);
		}
		
		if(bHelpOK)
		{
				// HelpRC stores [y, x] pairs, so the x coordinates come from column 1.
				canvas.drawLine(HelpRC[0][1], HelpRC[0][0], HelpRC[1][1], HelpRC[1][0],linePaint);
		}
		if( nButton==1)canvas.drawRect(rstNew,myPaint);
		else if( nButton==2)canvas.drawRect(rstHelp,myPaint);
		else if( nButton==3)canvas.drawRect(rstRetract,myPaint);
		else if( nButton==4)canvas.drawRect(rstSet,myPaint);
		else if( nButton==5)canvas.drawRect(rstExit,myPaint);
		else if( nButton==11)canvas.drawRect(rstSel1,myPaint);
		else if( nButton==12)canvas.drawRect(rstSel2,myPaint);
	
	
	}

	
		@Override
		public void onSizeChanged(int width, int height, int oldw, int oldh) {
		super.onSizeChanged(width, height, oldw, oldh);	
		Log.v("xxx","width="+width+" height="+height);
		// SetWH2 acts only on the first call while g_bLoading is set.
		SetWH2(width,height,null);	 
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {

		int action=event.getAction();

		// Only presses are handled; moves and releases are consumed.
		if(action!=MotionEvent.ACTION_DOWN)return true;
		
		if(bPause){
			UnPause();
			return true;
		}

 		// Touches are ignored until the search thread ends, so pos is not changed while it uses it.
 		if(phase == PHASE_THINKING || (tempThread != null && tempThread.isAlive())){
			return true;
		}
		
	int x=(int)event.getX();
	int y=(int)event.getY();
	
	// Any accepted tap clears the hint line.
	if(bHelpOK)bHelpOK=false;
	
	// Toolbar presses only record the button and redraw; the action runs 100 ms later through
	// myTimer2.
	if( rstNew.contains(x, y))
	{
		nButton=1;
		invalidate();							
		myTimer2.sleep(100,0);
		return true;
	
	}
	if( rstHelp.contains(x, y))
	{
       invalidate();	
       // Help is ignored in mode 3.
       if(who!= 3)	
       {
			nButton=2;
			myTimer2.sleep(100,0);
       }
		return true;
	}	
	if( rstRetract.contains(x, y))
	{
	
		nButton=3;
		invalidate();							
		myTimer2.sleep(100,0);
		return true;
	
	}
	if( rstSet.contains(x, y))
	{
			nButton=4;
			invalidate();							
			myTimer2.sleep(100,0);
			return true;
	}
	if( rstExit.contains(x, y))
	{
			nButton=5;
			invalidate();							
			myTimer2.sleep(100,0);
			return true;
	}
	
		// Pixel to cell, clamped so taps off the board go to the nearest edge cell. x=100 on a
		// 320-wide screen gives (100-3)/35=2.
		cursorX = Util.MIN_MAX(0, (x - m_nQPleft) / m_nQZWidth, 8);
		cursorY = Util.MIN_MAX(0, (y - m_nQPtop) / m_nQZHeigh, 9);

		clickSquare();	
		return true;
	}

	/**
	 * Runs on the search thread. Returns false when the game is already over before the engine
	 * moves or is over after its move; otherwise returns true. searchMain's argument grows
	 * fourfold per level: 1000, 4000 or 16000 for levels 0 to 2.
	 */
	boolean responseMove() {
	
		

		if (getResult()) {
			phase =PHASE_WAITING;
			return false;
		}
		mvLast = search.searchMain(1000 << (level << 1));
		pos.makeMove(mvLast);

		int resp2=RESP_CHECK2;
		
		if(!pos.inCheck())
		{
		if (pos.captured()) {	
			resp2=RESP_CAPTURE2;
		}else 
			resp2=RESP_MOVE2;
	
		}
		
		// A capture calls setIrrev, as in addMove.
		if (pos.captured()) {
				pos.setIrrev();
		}
	

		// For a hint the status text is left alone and only the help cue plays; run() rewrites
		// message afterwards.
		if(!bHelp)
		{
			if(resp2== RESP_CHECK2)
				message="将军！请你走棋！";
			else
				message="现在请你走棋！";

		}else
		{
			myPlaySound(RESP_HELP);
		}
		
		// Leaving PHASE_THINKING here stops the dot animation at its next tick and lets touches
		// through once the thread ends.
		phase = PHASE_WAITING;

		
		if (getResult(resp2)) {
			return false;
		}
		return true;

	}

	/**
	 * Body of the search thread. Normally the engine replies, bFirst is cleared and the grid is
	 * rebuilt. For a hint it copies rsData and mvLast, lets the engine play the user's side,
	 * records the changed cells, then puts pos back and turns on the hint line.
	 */
	@Override
	public void run() {

		if(bHelp)
		{
			byte[] rsData1=new byte[RS_DATA_LEN];
			
			int nMvLast=mvLast;
			for(int i=0;i<RS_DATA_LEN;i++)
				rsData1[i]=rsData[i];
		
			if (!responseMove()) {
							rsData[0]=0;
			}
		
			GetQPArray2();
	
			// Once a move has been played, pos is rebuilt from the copied rsData; before any
			// engine reply it is reset from the start FEN or the custom FEN instead.
			if(!bFirst)
			{
			mvLast=nMvLast;
			for(int i=0;i<RS_DATA_LEN;i++)
				rsData[i]=rsData1[i];
		
			pos.clearBoard();
			for(int sq=0;sq< 256;sq++){
				 byte pc=rsData[sq+256];
				 if (pc > 0) {
		   			pos.addPiece(sq, pc);
				 }
			}
			if (flipped) {
				pos.changeSide();
			}
			pos.setIrrev();
			message="现在请你走棋！";
			bHelp=false;
			bHelpOK=true;
			postInvalidate();	
			return;
			}else
			{
			mvLast=nMvLast;
			if(bCore)					
				pos.fromFen(m_strCore);
			else
				pos.fromFen(Position.STARTUP_FEN[handicap]);
			message="现在请你走棋！";
			bHelp=false;
			bHelpOK=true;
			postInvalidate();		
		
			return;	
			}
		}else
		{
	
			if (!responseMove()) {
							rsData[0]=0;
			}
			bFirst=false;
			GetQPArray();
			postInvalidate();

	
		}
	
	}

	/**
	 * Returns mvList entries 1 to moveNum-1, skipping slot 0, or null when moveNum is below 2.
	 */
	public int[] getMoveList() {
		Log.v("yyy",""+pos.moveNum);
		if (pos.moveNum < 2) {
			return null;
		} else {
			int[] ret = new int[pos.moveNum - 1];
			System.arraycopy(pos.mvList, 1, ret, 0, ret.length);
			return ret;
		}
	}

	/** 返回对方实力等级，返回值为0～5级。 */
	private int getLevelGrade() {
		return who == 2 ? 5 : 0;
	}


/**
 * Delivers delayed messages to UpData on the UI thread. sleep first removes pending messages with
 * the same code, so at most one is queued per code.
 */
class RefreshHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {
		UpData(msg.what);
	}
	//阶段时间(msec)
	public void sleep(int delayMillis,int arg) {
		this.removeMessages(arg);
		sendMessageDelayed(obtainMessage(arg), delayMillis);
	}
};
/**
 * sleep clears pending what-0 messages before queuing; UpData2 ignores msg.what and acts on
 * nButton.
 */
class RefreshHandler2 extends Handler {

	@Override
	public void handleMessage(Message msg) {
		UpData2(msg.what);
	}
	//阶段时间(msec)
	public void sleep(int delayMillis,int arg) {
		this.removeMessages(0);
		sendMessageDelayed(obtainMessage(arg), delayMillis);
	}
};

}
