/*
 * Main menu that starts a game in one of three modes or exits. Each mode button first commits a
 * who value (0, 3 or 2) to ChessActivity's preference file, and the board reads it in onCreate.
 * The computer and human buttons open the board directly. The third opens Booth for result 2, and
 * a returned core string of five or more characters is forwarded to a new board. toStart may show
 * an interstitial ad, gated by AdsManager and the online config value "ad".
 */
package com.symerix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.baidu.appx.BDInterstitialAd;
import com.symerix.ad.AdsManager;
import com.umeng.analytics.MobclickAgent;

public class GameActivity extends Activity {
	private Button vs_computer=null;
	private Button vs_human=null;
	private Button vs_canju=null;
	private Button quit=null;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
	        
             // onResume calls this again, so a fresh start reaches it twice, the first time before
             // the layout is set.
             toStart();
		setContentView(R.layout.game);
		vs_computer = (Button) this.findViewById(R.id.vs_computer);
		vs_computer.setBackgroundResource(R.drawable.button_game);
		vs_computer.setOnClickListener(vsComputerListener);
		vs_human = (Button) this.findViewById(R.id.vs_human);
		vs_human.setBackgroundResource(R.drawable.button_game);
		vs_human.setOnClickListener(vsHumanListener);
		vs_canju = (Button) this.findViewById(R.id.vs_canju);
		vs_canju.setBackgroundResource(R.drawable.button_game);
		vs_canju.setOnClickListener(vsCanjuListener);
		quit = (Button) this.findViewById(R.id.quit);
		quit.setBackgroundResource(R.drawable.button_game);
		quit.setOnClickListener(quitListener);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
        
	private OnClickListener vsComputerListener = new OnClickListener(){
		public void onClick(View v){
		SharedPreferences shareprefer = getSharedPreferences("com.symerix.ChessActivity", MODE_PRIVATE);
		SharedPreferences.Editor shaPrf = shareprefer.edit();
		shaPrf.putInt("who", 0);
		// commit writes synchronously, so who is stored before ChessActivity starts and reads it.
		shaPrf.commit();
		Intent intent = new Intent(GameActivity.this,ChessActivity.class);
	    
		startActivity(intent);
		}
	};
	
	private OnClickListener vsHumanListener = new OnClickListener(){
		public void onClick(View v){
		SharedPreferences shareprefer = getSharedPreferences("com.symerix.ChessActivity", MODE_PRIVATE);
		
		SharedPreferences.Editor shaPrf = shareprefer.edit();
		shaPrf.putInt("who", 3);
		shaPrf.commit();
		 Intent intent = new Intent(GameActivity.this,ChessActivity.class);
		 startActivity(intent);	
		}
	};
	private OnClickListener vsCanjuListener = new OnClickListener(){
		public void onClick(View v){
		SharedPreferences shareprefer = getSharedPreferences("com.symerix.ChessActivity", MODE_PRIVATE);
		SharedPreferences.Editor shaPrf = shareprefer.edit();
		shaPrf.putInt("who", 2);
		shaPrf.commit();
        Intent intent = new Intent(GameActivity.this,Booth.class);
		// Request code 2 is the one onActivityResult checks to forward the chosen puzzle.
		startActivityForResult(intent, 2);
		
		}
	};
	private OnClickListener quitListener = new OnClickListener(){
		public void onClick(View v){
			exit();

		}
	};

	
	private void showED (){
	}
	
	private void  exit(){
	 AlertDialog.Builder builder =new AlertDialog.Builder(this);
	  // Not cancelable, so the dialog closes only through one of its two buttons.
	  builder.setMessage("你真的要退出吗?")
	  .setCancelable(false)
	  .setPositiveButton("退出", new DialogInterface.OnClickListener(){

		@Override
		public void onClick(DialogInterface dialog, int id) {
		   GameActivity.this.finish();
		   dialog.cancel();
		}
		 
	 })
	 .setNegativeButton("取消", new DialogInterface.OnClickListener(){
		@Override
		public void onClick(DialogInterface dialog, int id) {
			dialog.cancel();
			
		}
	  });
	  AlertDialog menuDialog=builder.create();
      menuDialog.show();
      // the ad is only created when pushing is enabled
      if(appxInterstitialAdView != null && appxInterstitialAdView.isLoaded()) {
          appxInterstitialAdView.showAd();
      }
	  
	 
	}
	
	
	@Override  	 
	public boolean onKeyDown(int keyCode,KeyEvent event){  	  
		// Back always opens the exit dialog and is reported as handled, so it never closes the
		// menu by itself.
		boolean bRes=true;
		if(keyCode==KeyEvent.KEYCODE_BACK){   
			this.exit();

		}else 
			bRes=super.onKeyDown(keyCode,event);    
		return bRes;  	
	}

 	protected void onActivityResult(int requestCode,int resultCode,Intent data) {
		if(requestCode==2){
			// Booth's Back result "s" fails the length check, so no board starts.
			String str=data.getStringExtra("strCore");
			if(str!=null&&str.length()>=5){
                Intent intent = new Intent(GameActivity.this,ChessActivity.class);
                intent.putExtra("strCore", str);
	            startActivity(intent);	
			}
		}
			
	}

 	@Override
	protected void onPause() {
		super.onPause();
		 MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();	
		 MobclickAgent.onResume(this);
		 this.toStart();
	}

    BDInterstitialAd appxInterstitialAdView;
	public void toStart(){
		// Both gates must pass: AdsManager must allow pushing, and the config value "ad", trimmed,
		// must be exactly "1". Any other value returns without creating an ad.
		if(!AdsManager.checkCanPush()) return;
		MobclickAgent.updateOnlineConfig(this);
		String b = MobclickAgent.getConfigParams(this, "ad");
		boolean push = false;
		if (b.trim().equals("1")) {
			push = true;
		}
		if (!push) {
			return;
		}
		
        // Each call makes a new ad object, replacing the one that exit() checks.
        appxInterstitialAdView = new BDInterstitialAd(this, "YOUR_APPX_APP_KEY", "YOUR_APPX_INTERSTITIAL_AD_ID");
        appxInterstitialAdView.loadAd();
        if(appxInterstitialAdView.isLoaded()) {
            appxInterstitialAdView.showAd();
        } else {
            Log.i("AppX_Interstitial", "AppX Interstitial Ad is not ready");
            appxInterstitialAdView.loadAd();
            appxInterstitialAdView.showAd();
        }
	}
	
}
