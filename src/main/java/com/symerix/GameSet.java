/*
 * A full-screen settings screen that hands values back and forth with the activity that launches
 * it, through Intent extras under fixed keys. onCreate builds the layout, fills three spinners
 * from array resources, then sets every control from the incoming extras. Pressing Back reads the
 * same controls and returns them under the same keys with RESULT_OK. A caller only gets them back
 * if it starts this screen for a result.
 */
package com.symerix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;

public class GameSet extends Activity  {
	private RadioGroup myGroup0;
	private Spinner spinnerColors,spinnerGrd,spinnerZipic,spinner_level,spinner_handicap;
	private SeekBar myVol,myMidi;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must come before setContentView; Android throws if a window feature
		// is requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myset);
		
		myGroup0 = (RadioGroup) findViewById(R.id.rg11);
		spinner_level = (Spinner) this.findViewById(R.id.id_spinner_level);
		spinner_handicap = (Spinner) this.findViewById(R.id.spinner_handicap);
		myVol = (SeekBar)findViewById(R.id.myprog1);
		myMidi = (SeekBar)findViewById(R.id.myprog2);

		// The three adapters are attached before any setSelection below, so those selections index
		// into filled lists.
		spinnerColors = (Spinner) findViewById(R.id.spinner1);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
		        R.array.colors, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerColors.setAdapter(adapter);
		
		spinnerGrd = (Spinner) findViewById(R.id.spinner2);
		ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(this,
		        R.array.grd, android.R.layout.simple_spinner_item);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerGrd.setAdapter(adapter2);
		
		spinnerZipic = (Spinner) findViewById(R.id.spinner3);
		ArrayAdapter<CharSequence> adapter3 = ArrayAdapter.createFromResource(this,
		        R.array.zipic, android.R.layout.simple_spinner_item);
		adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerZipic.setAdapter(adapter3);
				
		// Missing extras fall back to defaults: both seek bars start at 30, bRed is true (flip0
		// checked), and every spinner index is 0.
		Intent itn = this.getIntent();
		int nDJ=itn.getIntExtra("nDJ", 0);
		int nRZ=itn.getIntExtra("nRZ",0);
		int nVol=itn.getIntExtra("nVol", 30);
		int nMidi=itn.getIntExtra("nMidi", 0);
		int nGrd=itn.getIntExtra("nGrd", 0);
		int nZipic=itn.getIntExtra("nZipic", 0);
		int nMidiVol=itn.getIntExtra("nMidiVol", 30);
		boolean bRed = itn.getBooleanExtra("bRed", true);
		// Clearing first ensures exactly one of flip0 or flip1 ends up checked.
		myGroup0.clearCheck();
		if (bRed) {
			myGroup0.check(R.id.flip0);
		} else {
			myGroup0.check(R.id.flip1);
		}
		spinner_level.setSelection(nDJ);
		spinner_handicap.setSelection(nRZ);
		myVol.setProgress(nVol);
		myMidi.setProgress(nMidiVol);
		// The "nMidi" extra selects the position in spinnerColors, not a seek bar; onKeyDown
		// writes the same pairing back.
		spinnerColors.setSelection(nMidi);
		spinnerGrd.setSelection(nGrd);
		spinnerZipic.setSelection(nZipic);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// bRed is true only when flip0 is checked; if nothing is checked, the id is -1 and
			// bRed is false.
			boolean bRed = myGroup0.getCheckedRadioButtonId()==R.id.flip0;
			int nDJ= spinner_level.getSelectedItemPosition();
			int nvol= myVol.getProgress();
			int nMidivol= myMidi.getProgress();
			int nRZ= spinner_handicap.getSelectedItemPosition();
			int nMD = spinnerColors.getSelectedItemPosition();
			int nGrd = spinnerGrd.getSelectedItemPosition();
			int nZipic = spinnerZipic.getSelectedItemPosition();
			Intent intent = new Intent();
			intent.putExtra("nDJ", nDJ);
			intent.putExtra("nVol", nvol);
			intent.putExtra("nMidiVol", nMidivol);
			intent.putExtra("nRZ", nRZ);
			intent.putExtra("nMidi", nMD);
			intent.putExtra("nGrd", nGrd);
			intent.putExtra("nZipic", nZipic);
			intent.putExtra("bRed", bRed);
			// Back always saves and returns; there is no cancel path. The result carries every key
			// read in onCreate, so the caller can pass it straight back next time.
			this.setResult(RESULT_OK, intent);
			finish();
			return true;
		}
		// Keys other than Back keep the Activity's default handling.
		return super.onKeyDown(keyCode, event);
	}
}
