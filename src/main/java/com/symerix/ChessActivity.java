/*
 * Hosts the chess board view and manages its settings, its move list and the exit flow across the
 * activity lifecycle. onCreate sets the layout, adding a banner ad unless the stored bADCancel
 * flag is set. It then resets the board's rsData, copies stored settings into the board's public
 * fields and keeps any core string from the launching intent. Request 1 results carry settings,
 * which are applied and saved; request 2 results carry a puzzle core string. On destroy, the
 * board's move list is written to the local database table "data".
 */
package com.symerix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.appx.BDBannerAd;
import com.symerix.data.DbHelper;
import com.symerix.view.ChessboardView;

/**
 * Settings live in the preference file "com.symerix.ChessActivity". GameActivity also writes "who" to
 * this file before launching.
 */
public class ChessActivity extends Activity{

  LinearLayout linearlayout;
  private ChessboardView myView;
  
  /**
   * Copies the stored settings into the board. fVol is derived as nVol/100, so the default 10
   * gives 0.1. who and nTotalSpend are read here, but SavePara leaves them untouched.
   */
  private void GetPara() {
    SharedPreferences info = getSharedPreferences("com.symerix.ChessActivity", MODE_PRIVATE);
    myView.nRZ = info.getInt("nRZ", 0);
    myView.nDJ = info.getInt("nDJ", 0);
    myView.nVol = info.getInt("nVol", 10);
    myView.nMidiVol = info.getInt("nMidiVol", 30);
    myView.nMidi = info.getInt("nMidi", 9);
    myView.nGrd = info.getInt("nGrd", 0);
    myView.nZipic = info.getInt("nZipic", 0);
    myView.bMidiRnd = info.getBoolean("bMidiRnd", true);
    myView.fVol = myView.nVol / 100f;
    myView.nTotalSpend = info.getInt("nTotalSpend", 0);
    myView.who = info.getInt("who", 0);
  }
  private void SavePara() {
    SharedPreferences info = getSharedPreferences("com.symerix.ChessActivity", MODE_PRIVATE);
    SharedPreferences.Editor spEditor = info.edit();
    spEditor.putInt("nRZ", myView.nRZ);
    spEditor.putInt("nDJ", myView.nDJ);
    spEditor.putInt("nVol", myView.nVol);
    spEditor.putInt("nMidiVol", myView.nMidiVol);
    spEditor.putInt("nMidi", myView.nMidi);
    spEditor.putInt("nGrd", myView.nGrd);
    spEditor.putInt("nZipic", myView.nZipic);
    spEditor.putBoolean("bMidiRnd", myView.bMidiRnd);
    spEditor.commit();
  }
  /**
   * Sets bInited in the preference file on the first call; later calls change nothing.
   */
  private void ScoreInit(int nScore) {
    SharedPreferences info = getSharedPreferences("com.symerix.ChessActivity", MODE_PRIVATE);
    boolean bInited = info.getBoolean("bInited", false);
    if (!bInited) {
      SharedPreferences.Editor spEditor = info.edit();
      spEditor.putBoolean("bInited", true);
      spEditor.commit();
    }
  }
  protected void onActivityResult(int requestCode,int resultCode,Intent intent)  
  {  
      boolean bChanged=false;
      if(requestCode==1){
    	  // A missing result intent still resumes the board before returning.
    	  if(intent==null){
    		  myView.UnPause();
    		  return;
    	  }
    	  int x=intent.getIntExtra("nRZ", 0);
    	  if(myView.nRZ!=x){
    		  myView.nRZ=x;
    		  bChanged=true;
    	  }
    	  x=intent.getIntExtra("nDJ", 0);
    	  if(myView.nDJ!=x){
    		  myView.nDJ=x;
    		  bChanged=true;
    	  }
    	  // bRed true means an unflipped board, so bRed equal to flipped means they disagree.
    	  // Example: bRed true with flipped true sets flipped to false.
    	  boolean flip=intent.getBooleanExtra("bRed", true);
    	  if(flip==myView.flipped){
    		  myView.flipped=!flip;
    		  bChanged=true;
    	  }
    	  // SetDJ runs once for any change to nRZ, nDJ or side; the flag is then reused to decide
    	  // whether a redraw is needed.
    	  if(bChanged)myView.SetDJ();
    	  bChanged=false;
    	  x=intent.getIntExtra("nVol", 30);
    	  myView.nVol=x;
    	  // The percentage is scaled to a fraction: 30 gives 0.3.
    	  myView.fVol=x/100f;
    	  x=intent.getIntExtra("nMidiVol", 30);
    	  myView.nMidiVol=x;
    	  myView.SetMidiVol();
    	  x=intent.getIntExtra("nMidi", 0);
    	  // 17 selects random music
    	  if(x==17){
    		  // Random mode is switched on and music reloaded only when it was off; if it is
    		  // already on, nothing changes.
    		  if(!myView.bMidiRnd){
    			  myView.bMidiRnd=true;
    			  myView.GetRndMidi();
    			  myView.LoadMusic();
    		  }
    	  }else if(myView.nMidi!=x){
    		   myView.nMidi=x;
    		   myView.bMidiRnd=false;
    		   myView.LoadMusic();
    	  }
    	  x=intent.getIntExtra("nGrd", 0);
    	  // A new nGrd reloads through LoadQP and needs a redraw; a new nZipic needs only the
    	  // redraw.
    	  if(myView.nGrd!=x){
    		  myView.nGrd=x; 
    		  myView.LoadQP();
    		  bChanged=true;
    	  }
    	  x=intent.getIntExtra("nZipic", 0);
    	  if(myView.nZipic!=x){
    		  myView.nZipic=x;
    		  bChanged=true;
    	  }
    	  // Every settings result is saved, whether or not anything changed.
    	  this.SavePara();
    	  if(bChanged)myView.invalidate();
    	  myView.UnPause();
      }else if(requestCode==2){
      	String str=intent.getStringExtra("strCore");
      	// Strings under five characters are ignored, so Booth's Back result "s" loads nothing.
      	if(str!=null&&str.length()>=5){
      		myView.loadCore(str);
      	}
      }
  }    

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    // The title feature has to be requested before setContentView, which follows.
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    SharedPreferences screenInfo = getSharedPreferences("com.symerix.ChessActivity", MODE_PRIVATE);
    boolean bADCancel = screenInfo.getBoolean("bADCancel", false);
    if(bADCancel){
    	setContentView(R.layout.main);
    }else{
    	setContentView(R.layout.main);
    	BDBannerAd bannerAdView = new BDBannerAd(this, "YOUR_APPX_APP_KEY", "YOUR_APPX_BANNER_AD_ID");
    	bannerAdView.setAdListener(new BDBannerAd.BannerAdListener() {
    		String TAG = "AppX_BannerAd";

    		@Override
    		public void onAdvertisementDataDidLoadFailure() {
    			Log.e(TAG, "load failure");
    		}

    		@Override
    		public void onAdvertisementDataDidLoadSuccess() {
    			Log.e(TAG, "load success");
    		}

    		@Override
    		public void onAdvertisementViewDidClick() {
    			Log.e(TAG, "on click");
    		}

    		@Override
    		public void onAdvertisementViewDidShow() {
    			Log.e(TAG, "on show");
    		}

    		@Override
    		public void onAdvertisementViewWillStartNewIntent() {
    			Log.e(TAG, "leave app");
    		}
    	});
    	RelativeLayout appxBannerContainer = (RelativeLayout) findViewById(R.id.bbm2);
    	appxBannerContainer.addView(bannerAdView);
    }
    
    myView = (ChessboardView) findViewById(R.id.my);
    myView.bADCancel=bADCancel;
    myView.rsData[0] = 0;
    // Zeroes the first 512 entries, so rsData must hold at least that many, before three fixed
    // slots are set.
    for (int i = 0; i < 512; i++) {
      myView.rsData[i] = 0;
    }
    myView.rsData[17] = 0;
    myView.rsData[19] = 3;
    myView.rsData[20] = 2;
    GetPara();
    myView.SetWH(0, 0, this);
    ScoreInit(100);
    String str=this.getIntent().getStringExtra("strCore");
    // A launch core string is stored on the board with bUndoCore set, rather than passed to
    // loadCore as onActivityResult does.
    if(str!=null&&str.length()>=5){
    	myView.bUndoCore=true;
    	myView.m_strCore=str;

    }
  }
  
  

  @Override
  public void onDestroy() {
    super.onDestroy();
    myView.myDes();
    // clearDb runs first, so the table ends up empty even when getMoveList returns null and
    // saveGame2Db returns early.
    clearDb();
    saveGame2Db();
    System.gc();
  }

  @Override
  protected void onPause() {
    myView.myPause();
    super.onPause();
  }

  
  
  public boolean onKeyDown(int keyCode, KeyEvent event) 
  {
	  if(keyCode == KeyEvent.KEYCODE_BACK)
		    { this.getExitDialog();
		      // Back is consumed; the board closes only through the dialog's 确定.
		      return true;
	} 
      return super.onKeyDown(keyCode, event); 
  }
  protected  void getExitDialog(){
      AlertDialog.Builder builder=new AlertDialog.Builder(this);
      builder.setTitle("确定退出当前棋局吗?");
      builder.setMessage("确定退出当前棋局吗?");
      builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
			 
				finish();
				
			}
    	  
      });
      builder.setNegativeButton("取消", null);
      AlertDialog menuDialog= builder.create();
      
      menuDialog.show();
    }
  
  

  
  
    
    
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    menu.add(0, 1, 0, "新局");
    return true;
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // Returning true lets the one-item menu open every time.
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    super.onOptionsItemSelected(item);
    switch (item.getItemId()) {
    case 1: {
      myView.NextGame();
      break;
    }
    }
    return true;

  }
  
  /**
   * In one transaction, replaces the table's rows with one row per move in list order. An empty
   * list leaves the table empty, and a null list returns before the database is opened.
   */
  public void saveGame2Db() {
    int[] data = myView.getMoveList();
    if(data==null)return;
    DbHelper dbHelper = new DbHelper(this);
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    db.beginTransaction();
    db.delete("data", null, null);
    for (int mv : data) {
      ContentValues values=new ContentValues();
      values.put("move", mv);
      db.insert("data", null, values);
    }
    db.setTransactionSuccessful();
    db.endTransaction();
    db.close();
  }
  
  public void clearDb() {
      DbHelper dbHelper = new DbHelper(this);
      SQLiteDatabase db = dbHelper.getWritableDatabase();
      db.beginTransaction();
      db.delete("data", null, null);
      db.setTransactionSuccessful();
      db.endTransaction();
      db.close();
    
  }

}
